package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewGameTest {

    /** Sound on plays the menu music at volume 33; new game slides in and starts level 1. */
    @Test
    public void newGameSlidesIntoPlay() throws Exception {
        Object engine = Emulator.start();
        Emulator.waitFor(() -> Emulator.num("introStep") == 2, 20000);
        Emulator.touch(10, 310);
        Emulator.waitForPage(2, 12);
        assertEquals(33, Emulator.get(Emulator.get(engine, "audioPlayer"), "volume"));
        Emulator.touch(110, 300);
        Emulator.waitForPage(2, 15);
        Emulator.waitFor(() -> Emulator.num("phase") == 10, 20000);
        assertEquals(1, Emulator.num("level"));
    }
}
