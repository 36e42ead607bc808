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
        while (num("hintShown") != 5) {
            key(UP);
        }
        key(FIRE);
        waitForPage(2, 32);
        key(LEFT_SOFT);
    }

    /** Types a name into the form and gives one of its commands, as the phone's soft key does. */
    private static void nameForm(String name, String command) throws Exception {
        Form form = (Form) display().getCurrent();
        ((TextField) form.get(0)).setString(name);
        Emulator.command(get(MIDletBridge.getCurrentMIDlet(), command));
    }

    @Test
    public void timeUpWithANewBestGoesToEntryAndTheNameForm() throws Exception {
        Object e = play();
        Object canvas = display().getCurrent();
        set(e, "bestScore", 2500);
        synchronized (e) {
            set(e, "elapsedTime", (Long) get(e, "elapsed") * 15);
        }
        waitForPage(2, 18);
        key(RIGHT_SOFT);
        waitForPage(2, 24);
        assertEquals(2500, ((int[]) get(e, "itemCounts"))[0]);

        key(LEFT_SOFT);
        waitFor(() -> display().getCurrent() instanceof Form, 5000);
        nameForm("Anna", "okCommand");
        waitFor(() -> display().getCurrent() == canvas, 5000);
        assertEquals("Anna", ((String[]) get(e, "itemNames"))[0]);
        assertEquals("Anna", savedString(3));

        key(LEFT_SOFT);
        waitFor(() -> display().getCurrent() instanceof Form, 5000);
        nameForm("Bob", "backCommand");
        waitFor(() -> display().getCurrent() == canvas, 5000);
        assertEquals("Anna", ((String[]) get(e, "itemNames"))[0]);
        key(RIGHT_SOFT);
        waitForPage(2, 12);
    }

    @Test
    public void onlyAScoreAboveTheTopEntryIsPushedOntoTheTopFive() throws Exception {
        Object e = play();
        int[] counts = (int[]) get(e, "itemCounts");
        String[] names = (String[]) get(e, "itemNames");
        System.arraycopy(new int[] {900, 800, 700, 600, 500}, 0, counts, 0, 5);
        System.arraycopy(new String[] {"a", "b", "c", "d", "e"}, 0, names, 0, 5);
        set(e, "bestScore", 900);
        quit();
        waitForPage(2, 12);
        assertArrayEquals(new int[] {900, 800, 700, 600, 500}, counts);

        play();
        set(e, "latestName", "z");
        set(e, "bestScore", 950);
        quit();
        waitForPage(2, 24);
        assertArrayEquals(new int[] {950, 900, 800, 700, 600}, counts);
        assertArrayEquals(new String[] {"z", "a", "b", "c", "d"}, names);
        assertEquals(600, savedInt(12));
        key(RIGHT_SOFT);
        waitForPage(2, 12);
    }

    @Test
    public void topScoresFromTheEntryPageReturnThereOnlyThatOnce() throws Exception {
        Object e = play();
        set(e, "bestScore", ((int[]) get(e, "itemCounts"))[0] + 1);
        quit();
        waitForPage(2, 24);
        key(FIRE);
        waitForPage(2, 20);
        key(RIGHT_SOFT);
        waitForPage(2, 24);
        key(RIGHT_SOFT);
        waitForPage(2, 12);

        play();
        key(LEFT_SOFT);
        while (num("hintShown") != 2) {
            key(DOWN);
        }
        key(FIRE);
        waitForPage(2, 20);
        key(RIGHT_SOFT);
        waitForPage(2, 4);
        key(UP);
        key(UP);
        key(FIRE);
    }
}
