package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    /** The splash and intro play into the sound prompt; left soft turns sound on and opens the main menu. */
    @Test
    public void splashAndSoundPromptLeadToMainMenu() throws Exception {
        Object engine = Emulator.start();
        assertEquals(1, Emulator.num("phase"));
        Emulator.waitFor(() -> Emulator.num("introStep") == 2, 20000);
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.waitForPage(2, 12);
        assertEquals(1, Emulator.get(engine, "meterLevel"));
    }
}
