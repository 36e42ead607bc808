/*
 * Tests high-score handling in the running game. Each test reaches play with Emulator.play,
 * changes score fields by reflection and ends the level by time-up or quit. It then checks the
 * entry page (24), the name form and the saved records. quit goes through the in-play menu's row 5
 * and its confirm page. nameForm fills the MIDlet's form and fires one of its commands. The arrays
 * read by reflection are the engine's own, so the game's later changes show in them directly.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** High-score entry (page 24), MainMIDlet's name form and the top-five list. */
public class HighScoreTest {

    /** Quits the level through the in-play menu and its confirm page. */
    private static void quit() throws Exception {
        key(LEFT_SOFT);
        // Row 5 is quit; FIRE on it opens confirm page 32, and left soft accepts.
        while (num("menuIndex") != 5) {
            key(UP);
        }
        key(FIRE);
        waitForPage(2, 32);
        key(LEFT_SOFT);
    }

    /** Types a name into the form and gives one of its commands, as the phone's soft key does. */
    private static void nameForm(String name, String command) throws Exception {
        // The name form has replaced the game canvas as the current displayable; its first item is
        // taken as the text field.
        Form form = (Form) display().getCurrent();
        ((TextField) form.get(0)).setString(name);
        Emulator.command(get(MIDletBridge.getCurrentMIDlet(), command));
    }

    @Test
    public void timeUpWithANewBestGoesToEntryAndTheNameForm() throws Exception {
        Object e = play();
        Object canvas = display().getCurrent();
        set(e, "score", 2500);
        // The game loop locks the engine, so holding the lock keeps the write atomic. The time
        // limit times 15 puts levelTicks at the end of the level: a limit of 60 gives 900.
        synchronized (e) {
            set(e, "levelTicks", (Long) get(e, "timeLimit") * 15);
        }
        waitForPage(2, 18);
        // Right soft on time-up page 18 leads to entry page 24, because 2500 tops the list.
        key(RIGHT_SOFT);
        waitForPage(2, 24);
        assertEquals(2500, ((int[]) get(e, "topScores"))[0]);

        key(LEFT_SOFT);
        waitFor(() -> display().getCurrent() instanceof Form, 5000);
        // OK stores the name in the top row and writes it to save record 3.
        nameForm("Anna", "okCommand");
        waitFor(() -> display().getCurrent() == canvas, 5000);
        assertEquals("Anna", ((String[]) get(e, "topNames"))[0]);
        assertEquals("Anna", savedString(3));

        key(LEFT_SOFT);
        waitFor(() -> display().getCurrent() instanceof Form, 5000);
        // Back closes the form without storing, so the top name stays Anna.
        nameForm("Bob", "backCommand");
        waitFor(() -> display().getCurrent() == canvas, 5000);
        assertEquals("Anna", ((String[]) get(e, "topNames"))[0]);
        key(RIGHT_SOFT);
        waitForPage(2, 12);
    }

    @Test
    public void onlyAScoreAboveTheTopEntryIsPushedOntoTheTopFive() throws Exception {
        Object e = play();
        int[] scores = (int[]) get(e, "topScores");
        String[] names = (String[]) get(e, "topNames");
        // Writing into the game's arrays starts the top five at known values, 900 down to 500.
        System.arraycopy(new int[] {900, 800, 700, 600, 500}, 0, scores, 0, 5);
        System.arraycopy(new String[] {"a", "b", "c", "d", "e"}, 0, names, 0, 5);
        set(e, "score", 900);
        quit();
        waitForPage(2, 12);
        assertArrayEquals(new int[] {900, 800, 700, 600, 500}, scores);

        play();
        set(e, "latestName", "z");
        set(e, "score", 950);
        quit();
        waitForPage(2, 24);
        assertArrayEquals(new int[] {950, 900, 800, 700, 600}, scores);
        assertArrayEquals(new String[] {"z", "a", "b", "c", "d"}, names);
        assertEquals(600, savedInt(12));
        key(RIGHT_SOFT);
        waitForPage(2, 12);
    }

    @Test
    public void topScoresFromTheEntryPageReturnThereOnlyThatOnce() throws Exception {
        Object e = play();
        set(e, "score", ((int[]) get(e, "topScores"))[0] + 1);
        quit();
        waitForPage(2, 24);
        // FIRE on the entry page opens top scores (20), and right soft returns to 24 this first
        // time.
        key(FIRE);
        waitForPage(2, 20);
        key(RIGHT_SOFT);
        waitForPage(2, 24);
        key(RIGHT_SOFT);
        waitForPage(2, 12);

        // The second time, top scores opened from the in-play menu's row 2 return to that menu
        // (page 4), not to the entry page.
        play();
        key(LEFT_SOFT);
        while (num("menuIndex") != 2) {
            key(DOWN);
        }
        key(FIRE);
        waitForPage(2, 20);
        key(RIGHT_SOFT);
        waitForPage(2, 4);
        // Two UPs from row 2 reach row 0, and FIRE resumes the level.
        key(UP);
        key(UP);
        key(FIRE);
    }
}
