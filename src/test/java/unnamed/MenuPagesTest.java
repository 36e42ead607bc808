/*
 * Walks one MIDlet session through the main menu with sound off, with tests run in name order.
 * Each test starts on the menu page (phase 2, state 12) where the previous one left it, so they
 * cannot run alone or reordered. The walk covers the arrows, challenge, settings, help, top
 * scores, about, continue and finally exit. expect polls a field for up to three seconds. screen
 * paints the engine directly into a 240x320 image under the engine lock and returns the pixels.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** One MIDlet, sound off, walked through the main menu and its pages in order; exit comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuPagesTest {

    @Test
    public void a_rightSoftLeavesSoundOffAndOpensMenu() throws Exception {
        Object engine = Emulator.start();
        Emulator.waitFor(() -> Emulator.num("introStep") == 2, 20000);
        // Right soft at the sound prompt declines sound: the meter stays 0 and no player is made.
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitForPage(2, 12);
        assertEquals(0, Emulator.num("meterLevel"));
        assertNull(Emulator.get(engine, "audioPlayer"));
    }

    /** Keys and touch arrows step through the entries, skip entry 6 and wrap at both ends. */
    @Test
    public void b_menuArrowsWrapAndSkipEntry6() throws Exception {
        expect("menuIndex", 0);
        // From 0, LEFT wraps to 8; the left touch arrow steps to 7; LEFT skips 6 to reach 5; the
        // right touch arrow skips 6 to 7; two RIGHTs give 8 and then wrap to 0.
        Emulator.key(Emulator.LEFT);
        expect("menuIndex", 8);
        Emulator.touch(60, 300);
        expect("menuIndex", 7);
        Emulator.key(Emulator.LEFT);
        expect("menuIndex", 5);
        Emulator.touch(165, 300);
        expect("menuIndex", 7);
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.RIGHT);
        expect("menuIndex", 0);
    }

    @Test
    public void c_challengeShowsNoticeBeforeLevel8() throws Exception {
        // Two RIGHTs reach entry 2, which opens notice page 40 here instead of starting a level.
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForPage(2, 40);
        screen();
        // A touch near the bottom edge closes the notice, and going back releases challengeNotice.
        Emulator.touch(110, 305);
        Emulator.waitForPage(2, 12);
        assertNull(Emulator.get(Emulator.engine(), "challengeNotice"));
    }

    /** Volume stays in 0..3 at volume x33, the music starts again only on the step from 0 to 1. */
    @Test
    public void d_settingsVolumeBoundsMusicRestartAndVibration() throws Exception {
        Object engine = Emulator.engine();
        // One RIGHT from entry 2 reaches settings, entry 3, page 6.
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForPage(2, 6);
        screen();
        // LEFT at 0 keeps the meter at 0, its lowest value.
        Emulator.key(Emulator.LEFT);
        expect("meterLevel", 0);
        Emulator.key(Emulator.RIGHT);
        // The first step up from 0 creates the player, at volume 33.
        expect("meterLevel", 1);
        Object player = Emulator.get(engine, "audioPlayer");
        assertNotNull(player);
        assertEquals(33, Emulator.get(player, "volume"));
        // Three more RIGHTs stop at 3 (volume 99), so the meter does not pass its top.
        for (int i = 0; i < 3; i++) {
            Emulator.key(Emulator.RIGHT);
        }
        expect("meterLevel", 3);
        assertEquals(99, Emulator.get(player, "volume"));
        screen();
        // Setting loops to 0 shows whether the music is restarted: the steps 3 to 1 to 2 leave it
        // at 0.
        Emulator.set(player, "loops", 0);
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.RIGHT);
        expect("meterLevel", 2);
        assertEquals(0, Emulator.get(player, "loops"));
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.LEFT);
        expect("meterLevel", 0);
        // Only the step from 0 to 1 restarts the music, which sets loops back to -1.
        Emulator.key(Emulator.RIGHT);
        expect("meterLevel", 1);
        assertEquals(-1, Emulator.get(player, "loops"));
        // DOWN moves to the vibration row, and RIGHT there sets vibration to 0.
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.RIGHT);
        expect("vibration", 0);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitForPage(2, 12);
        // Going back leaves the cursor on settings (entry 3), and volumeMeter is released.
        assertEquals(3, Emulator.num("menuIndex"));
        assertNull(Emulator.get(engine, "volumeMeter"));
    }

    /** Up/down turn the help text by its pages 0..5; the left touch box goes back. */
    @Test
    public void e_helpPagesTurnAndTouchBack() throws Exception {
        // Help is entry 4, page 16; each DOWN turns one page, which changes the painted pixels.
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForPage(2, 16);
        int[] first = screen();
        Emulator.key(Emulator.DOWN);
        expect("cursor", 1);
        assertFalse(Arrays.equals(first, screen()));
        // Six DOWNs from page 1 stop at 5 and six UPs stop at 0, so the pages clamp rather than
        // wrap.
        for (int i = 0; i < 6; i++) {
            Emulator.key(Emulator.DOWN);
        }
        expect("cursor", 5);
        for (int i = 0; i < 6; i++) {
            Emulator.key(Emulator.UP);
        }
        expect("cursor", 0);
        // The bottom-left touch box returns to the menu, and pageTitles is released.
        Emulator.touch(30, 305);
        Emulator.waitForPage(2, 12);
        assertNull(Emulator.get(Emulator.engine(), "pageTitles"));
    }

    @Test
    public void f_topScoresPage() throws Exception {
        // Entry 5 opens top scores (page 20); left soft returns and releases cardImage.
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForPage(2, 20);
        screen();
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.waitForPage(2, 12);
        assertNull(Emulator.get(Emulator.engine(), "cardImage"));
    }

    /** The arrows skip entry 6, so the about page is opened with the cursor set there. */
    @Test
    public void g_aboutPage() throws Exception {
        // Setting the field directly places the cursor on entry 6, which the arrows never reach.
        Emulator.set(Emulator.engine(), "menuIndex", 6);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForPage(2, 34);
        screen();
        // The bottom-right touch box closes the about page, and frameImage is released.
        Emulator.touch(210, 305);
        Emulator.waitForPage(2, 12);
        assertNull(Emulator.get(Emulator.engine(), "frameImage"));
    }

    @Test
    public void h_continueWithoutSaveStaysOnMenu() throws Exception {
        // Continue in this session leaves the menu in place: 300 ms later the game is still on
        // phase 2, page 12.
        Emulator.set(Emulator.engine(), "menuIndex", 1);
        Emulator.key(Emulator.FIRE);
        Thread.sleep(300);
        assertEquals(2, Emulator.num("phase"));
        assertEquals(12, Emulator.num("state"));
    }

    @Test
    public void i_exitBackThenConfirmQuits() throws Exception {
        // From entry 1, LEFT goes to 0 and then wraps to 8, the exit entry.
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.LEFT);
        expect("menuIndex", 8);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForPage(2, 32);
        // Right soft backs out of confirm page 32 with the cursor still on exit, so FIRE reopens
        // the page and left soft then confirms.
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitForPage(2, 12);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForPage(2, 32);
        Emulator.key(Emulator.LEFT_SOFT);
        // Once the game exits, the emulator's launcher becomes the current MIDlet in place of
        // MainMIDlet.
        Emulator.waitFor(() -> !"main.MainMIDlet".equals(MIDletBridge.getCurrentMIDlet().getClass().getName()), 5000);
    }

    private static void expect(String field, int value) throws Exception {
        Emulator.waitFor(() -> Emulator.num(field) == value, 3000);
    }

    /** Paints the current page through the engine, so a paint fault is thrown here. */
    private static int[] screen() throws Exception {
        Image image = Image.createImage(240, 320);
        Object engine = Emulator.engine();
        // Locking the engine keeps the game loop from changing state in the middle of the paint.
        synchronized (engine) {
            engine.getClass().getMethod("paint", Graphics.class).invoke(engine, image.getGraphics());
        }
        int[] pixels = new int[240 * 320];
        // getRGB copies the 240x320 image row by row into the array with a scan length of 240, so
        // the result can be compared between pages.
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        return pixels;
    }
}
