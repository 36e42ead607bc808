/*
 * Each test writes chosen records with Emulator.restartWith and plays to a level end, a time-up or
 * a purchase. It checks the records written, restarts the MIDlet, and checks that the engine reads
 * them back. The records used are 1 for the level, 2 for the score, odd ids 3 to 11 with the even
 * ids after them for top names and scores, 14 to 16 for item stock, 17 for the best level, 18 for
 * the challenge best and 19 for the challenge notice.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** What a player did survives a restart of the MIDlet (Emulator.restart keeps the record stores). */
public class SaveRestartTest {

    @Test
    public void finishedLevelIsContinuedAfterRestart() throws Exception {
        // Reaching level 3's 18000 target saves 4, 18000 and best level 3, and the restart
        // continues from there.
        Emulator.restartWith(1, 3, 2, 12000, 17, 2);
        Emulator.continueGame();
        assertEquals(3, Emulator.num("level"));
        Emulator.set(Emulator.engine(), "score", Emulator.num("targetScore"));
        Emulator.waitForPage(2, 13);
        Emulator.key(Emulator.FIRE);
        assertEquals(4, Emulator.savedInt(1));
        assertEquals(18000, Emulator.savedInt(2));
        assertEquals(3, Emulator.savedInt(17));

        Emulator.restart();
        Emulator.continueGame();
        assertEquals(4, Emulator.num("level"));
        assertEquals(18000, Emulator.num("score"));
    }

    @Test
    public void highScoreAndNameAreOnTheTopScoresPageAfterRestart() throws Exception {
        // 13000 beats all four saved scores, so time-up and quit lead to the name page 24 before
        // the menu.
        Object engine = Emulator.restartWith(1, 3, 2, 0, 17, 3, 3, "An", 4, 9000, 5, "Binh", 6, 5000, 7, "Cuc", 8, 900,
                9, "Dao", 10, 500);
        Emulator.continueGame();
        Emulator.set(engine, "score", 13000);
        // Exactly 180 s of ticks means time is already up.
        Emulator.set(engine, "levelTicks", 180L * 15);
        Emulator.waitForPage(2, 18);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitForPage(2, 24);
        Emulator.key(Emulator.LEFT_SOFT);
        // The name form belongs to the MIDlet: its field is filled and its OK command sent
        // directly.
        Object midlet = MIDletBridge.getCurrentMIDlet();
        ((TextField) Emulator.get(midlet, "nameField")).setString("Lan");
        Emulator.command(Emulator.get(midlet, "okCommand"));
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitForPage(2, 12);

        engine = Emulator.restart();
        Emulator.toMenu();
        // The new name and score go first, and the four saved pairs shift down one place behind
        // them.
        for (int i = 0; i < 4; i++) {
            Emulator.key(Emulator.RIGHT);
        }
        Emulator.key(Emulator.FIRE);
        Emulator.waitForPage(2, 20);
        assertArrayEquals(new String[] {"Lan", "An", "Binh", "Cuc", "Dao"}, (String[]) Emulator.get(engine, "topNames"));
        assertArrayEquals(new int[] {13000, 9000, 5000, 900, 500}, (int[]) Emulator.get(engine, "topScores"));
    }

    @Test
    public void itemStockAndDoubleScoreUnlockSurviveRestart() throws Exception {
        Object engine = Emulator.restartWith(1, 3, 2, 0, 17, 3, 13, 1, 14, 5, 15, 5, 16, 5);
        Emulator.continueGame();
        // Item page, row 0: add time.
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.key(Emulator.LEFT_SOFT);
        // Using an item goes back to phase 10, and record 14 drops from 5 to 4, as the restart
        // shows.
        assertEquals(10, Emulator.num("phase"));
        // Row 3: the double-score unlock, sold by SMS.
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.LEFT_SOFT);
        assertEquals(30, Emulator.num("comboCount"));
        // The billing stand-in answers unpaid; this request, put in by the test, answers paid.
        Object paid = Class.forName("unnamed.SmsRequest", true, engine.getClass().getClassLoader())
                .getConstructor(String.class, String.class, int.class).newInstance("", "", 1);
        // The class is loaded through the engine's class loader so that the object fits the
        // engine's dialog field. A result of 0 is read as paid.
        Emulator.set(paid, "result", 0);
        Emulator.set(engine, "dialog", paid);
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.key(Emulator.LEFT_SOFT);
        // After page 22, the restart reads the used item and the doubled score multiplier.
        Emulator.waitForPage(2, 22);

        engine = Emulator.restart();
        assertArrayEquals(new int[] {4, 5, 5}, (int[]) Emulator.get(engine, "itemStock"));
        assertEquals(2, Emulator.num("scoreMultiplier"));
    }

    /** Finishing level 8 shows the challenge page once (record 19); after a restart menu entry 2 runs level -1. */
    @Test
    public void challengeRunKeepsItsBestAfterRestart() throws Exception {
        // Level 8 with best level 7, no challenge best yet and the notice not yet shown.
        Emulator.restartWith(1, 8, 2, 0, 17, 7, 18, 0, 19, 0);
        Emulator.continueGame();
        Emulator.set(Emulator.engine(), "score", Emulator.num("targetScore"));
        Emulator.waitForPage(2, 13);
        Emulator.key(Emulator.FIRE);
        // Page 46 is the challenge notice, and showing it sets record 19 to 1.
        Emulator.waitForPage(2, 46);
        assertEquals(8, Emulator.savedInt(17));
        assertEquals(1, Emulator.savedInt(19));

        Object engine = Emulator.restart();
        assertEquals(1, Emulator.num("challengeNoticeShown"));
        Emulator.toMenu();
        // One step right from where the menu opens runs level -1, with 60 s, no target and a board
        // of ids 0, 3, 4 and 8, the special ids of PlayRulesTest.
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(() -> Emulator.num("phase") == 10 && Emulator.num("playState") == 18, 20000);
        assertEquals(-1, Emulator.num("level"));
        assertEquals(60L, Emulator.get(engine, "timeLimit"));
        assertEquals(0, Emulator.num("targetScore"));
        for (Object row : (Object[]) Emulator.get(engine, "tiles")) {
            for (Object tile : (Object[]) row) {
                assertTrue(Arrays.asList(0, 3, 4, 8).contains(Emulator.get(tile, "id")));
            }
        }
        Emulator.set(engine, "score", 777);
        // 885 ticks is 59 s, one second short of the 60 s limit.
        Emulator.set(engine, "levelTicks", 59L * 15);
        // Time up: the board slides out.
        Emulator.waitFor(() -> Emulator.num("playState") == 32, 5000);
        Emulator.waitForPage(2, 13);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForPage(2, 12);
        // Record 1 stays at 9, the level after 8 that the finish above saved.
        assertEquals(777, Emulator.savedInt(18));
        // The run saves no level.
        assertEquals(9, Emulator.savedInt(1));

        Emulator.restart();
        assertEquals(777, Emulator.num("challengeBest"));
    }

    /** After a lost level 8 (record 17 is 8, record 19 still 0) the challenge run keeps its best and ends on the menu. */
    @Test
    public void challengeRunAfterALostLevelEightEndsOnTheMenu() throws Exception {
        // Record 17 at 8 with record 19 at 0 still lets the menu start the challenge.
        Object engine = Emulator.restartWith(1, 8, 2, 0, 17, 8, 18, 0, 19, 0);
        Emulator.toMenu();
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(() -> Emulator.num("phase") == 10 && Emulator.num("playState") == 18, 20000);
        assertEquals(-1, Emulator.num("level"));
        Emulator.set(engine, "score", 555);
        Emulator.set(engine, "levelTicks", 59L * 15);
        Emulator.waitForPage(2, 13);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForPage(2, 12);
        assertEquals(555, Emulator.savedInt(18));
        assertEquals(0, Emulator.savedInt(19));
    }
}
