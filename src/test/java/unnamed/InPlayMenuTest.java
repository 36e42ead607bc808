/*
 * Tests the in-play menu (page 4) from a running level. It checks that each row's page opens and
 * returns, and that quitting through confirm saves progress and frees the level's images. It also
 * checks that pauseApp and startApp pause and resume. paint draws the current display into a
 * 240x320 offscreen image, so drawing faults surface as exceptions. select moves the cursor down
 * with at most six presses and asserts where it ends.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static unnamed.Emulator.*;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The in-play menu (page 4) and its pages, quit with confirm, and pause. */
public class InPlayMenuTest {

    /** Paints the display as the phone would; a page that draws out of its images throws. */
    private static void paint() {
        display().paint(Image.createImage(240, 320).getGraphics());
    }

    /** Moves the menu cursor down to a row, as a user does. */
    private static void select(int row) throws Exception {
        // Six presses bound the loop, so a cursor that never reaches the row fails the assertion
        // instead of hanging.
        for (int i = 0; i < 6 && num("menuIndex") != row; i++) {
            key(DOWN);
        }
        assertEquals(row, num("menuIndex"));
    }

    @Test
    public void leftSoftMenuOpensEachPageAndEachReturns() throws Exception {
        play();
        key(LEFT_SOFT);
        waitForPage(2, 4);
        paint();
        // Rows 1 to 5 open pages 30, 20, 6, 16 and 32; page 30 closes on FIRE, the others on right
        // soft.
        int[] pages = {30, 20, 6, 16, 32};
        int[] back = {FIRE, RIGHT_SOFT, RIGHT_SOFT, RIGHT_SOFT, RIGHT_SOFT};
        for (int row = 1; row <= 5; row++) {
            select(row);
            key(FIRE);
            waitForPage(2, pages[row - 1]);
            paint();
            key(back[row - 1]);
            waitForPage(2, 4);
        }
        // Row 0 leaves the menu and resumes play.
        select(0);
        key(FIRE);
        waitFor(() -> num("phase") == 10, 5000);
    }

    @Test
    public void quitConfirmSavesTheLevelAndItsStartingScore() throws Exception {
        Object e = play();
        set(e, "levelStartScore", 1234);
        key(LEFT_SOFT);
        select(5);
        key(FIRE);
        waitForPage(2, 32);
        key(LEFT_SOFT);
        waitForPage(2, 12);
        assertEquals(false, get(e, "inGame"));
        assertEquals(1, savedInt(1));
        assertEquals(1234, savedInt(2));
        // Quitting here puts nothing into the top scores; the first entry stays 0.
        assertEquals(0, ((int[]) get(e, "topScores"))[0]);

        // The level's images left the cache, and their pixels left its count.
        Class manager = e.getClass().getClassLoader().loadClass("unnamed.ResourceManager");
        int pixels = 0;
        for (Object res : ((Hashtable<?, ?>) manager.getField("cache").get(null)).values()) {
            // Only Sprite entries are counted, each as width times height (a 24x24 sprite adds
            // 576), and the sum must equal the manager's count.
            if (res.getClass().getSimpleName().equals("Sprite")) {
                Image image = (Image) get(res, "image");
                pixels += image.getWidth() * image.getHeight();
            }
        }
        assertEquals(pixels, manager.getField("cacheSize").get(null));
    }

    @Test
    public void pauseAppShowsPausePageStartAppPlaysMusicAnyKeyResumes() throws Exception {
        Object e = play();
        key(LEFT_SOFT);
        waitForPage(2, 4);
        // Pausing while a menu page is open leaves that page showing.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(4, num("state"));
        select(0);
        key(FIRE);
        waitFor(() -> num("phase") == 10, 5000);

        // Pausing in play moves to phase 2, page 42, and stops the level clock: levelTicks is
        // unchanged after 300 ms.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(2, num("phase"));
        assertEquals(42, num("state"));
        paint();
        long t = (Long) get(e, "levelTicks");
        Thread.sleep(300);
        assertEquals(t, get(e, "levelTicks"));
        set(e, "audioPlayer", null);
        MIDletBridge.getMIDletAccess().startApp();
        Object player = get(e, "audioPlayer");
        assertNotNull(player);
        assertEquals(num("meterLevel") * 33, get(player, "volume"));
        // 49 is the MIDP code for the 1 key, an ordinary key, and it resumes play.
        key(49);
        waitFor(() -> num("phase") == 10, 5000);
    }
}
