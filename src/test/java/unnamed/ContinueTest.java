/*
 * Checks the main menu when a save exists: the cursor starts on continue, new game opens a confirm
 * page that right soft backs out of, and continue then starts play at the saved level.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest {

    /** With a saved level the cursor starts on continue; new game asks first, back returns. */
    @Test
    public void continueResumesSavedLevel() throws Exception {
        Object engine = Emulator.start();
        // The save is set while the intro is still running, before the menu page opens, and the
        // next assertion checks the cursor placement that results.
        Emulator.set(engine, "savedLevel", 3);
        Emulator.waitFor(() -> Emulator.num("introStep") == 2, 20000);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitForPage(2, 12);
        assertEquals(1, Emulator.num("menuIndex"));
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForPage(2, 28);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitForPage(2, 12);
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(() -> Emulator.num("phase") == 10, 20000);
        assertEquals(3, Emulator.num("level"));
    }
}
