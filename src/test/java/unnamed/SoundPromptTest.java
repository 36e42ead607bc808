package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SoundPromptTest {

    /** A soft key latched in the update that brings up the sound prompt is discarded; the next press opens the menu. */
    @Test
    public void pressInTheTickThePromptAppearsIsDiscarded() throws Exception {
        Object engine = Emulator.start();
        Emulator.waitFor(() -> Emulator.num("introStep") == 1, 20000);
        Class<?> input = Class.forName("unnamed.Input", true, engine.getClass().getClassLoader());
        synchronized (engine) {
            // The next update moves frame past 80 and brings up the prompt, with left soft latched.
            Emulator.set(engine, "frame", 80);
            input.getField("keyCode").setInt(null, 131072);
        }
        Emulator.waitFor(() -> Emulator.num("introStep") == 2, 2000);
        Thread.sleep(200);
        assertEquals(1, Emulator.num("phase"));
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.waitForPage(2, 12);
    }
}
