package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The rules of the save records in "SaveEvaRMSV1.2". */
public class RecordRulesTest {

    /** Quits the level through the left soft menu (last row) and its confirm. */
    private static void quitLevel() throws Exception {
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForPage(2, 32);
        Emulator.key(Emulator.LEFT_SOFT);
    }

    @Test
    public void firstStartWritesTheDefaultsAndALaterStartReadsThem() throws Exception {
        Emulator.start();
        RecordStore store = Emulator.store(Emulator.SAVE);
        store.closeRecordStore();
        RecordStore.deleteRecordStore(Emulator.SAVE);
        Emulator.restart();
        assertEquals(19, Emulator.store(Emulator.SAVE).getNumRecords());
        int[] ints = {1, 0, 2, 0, 4, 0, 6, 0, 8, 0, 10, 0, 12, 0, 13, 1, 14, 5, 15, 5, 16, 5, 17, 0, 18, 0, 19, 0};
        for (int i = 0; i < ints.length; i += 2) {
            assertEquals("record " + ints[i], ints[i + 1], Emulator.savedInt(ints[i]));
        }
        for (int id = 3; id <= 11; id += 2) {
            assertEquals("xxxx", Emulator.savedString(id));
        }
        // With no save, continue does nothing.
        Emulator.toMenu();
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.FIRE);
        assertEquals(12, Emulator.num("state"));

        Emulator.save(1, 4);
        Emulator.save(3, "Mai");
        Emulator.restart();
        assertEquals(19, Emulator.store(Emulator.SAVE).getNumRecords());
        assertEquals(4, Emulator.num("recordCount"));
        assertEquals("Mai", ((String[]) Emulator.get(Emulator.engine(), "itemNames"))[0]);
        assertEquals(1, Emulator.num("hintShown"));
    }

    @Test
    public void aNewTopScorePushesTheTopFiveDown() throws Exception {
        Object engine = Emulator.restartWith(1, 3, 2, 0, 17, 3, 3, "A", 4, 50, 5, "B", 6, 40, 7, "C", 8, 30, 9, "D", 10, 20,
                11, "E", 12, 10);
        Emulator.continueGame();
        Emulator.set(engine, "bestScore", 60);
        quitLevel();
        Emulator.waitForPage(2, 24);
        String[] names = new String[5];
        int[] scores = new int[5];
        for (int i = 0; i < 5; i++) {
            names[i] = Emulator.savedString(2 * i + 3);
            scores[i] = Emulator.savedInt(2 * i + 4);
        }
        assertArrayEquals(new String[] {"xxxx", "A", "B", "C", "D"}, names);
        assertArrayEquals(new int[] {60, 50, 40, 30, 20}, scores);
    }

    /** Finishing saves the next level and the score reached; quitting the level it was begun with. */
    @Test
    public void finishSavesTheNextLevelQuitTheCurrentOne() throws Exception {
        Object engine = Emulator.restartWith(1, 4, 2, 20000, 17, 6, 4, 999999);
        Emulator.continueGame();
        Emulator.set(engine, "bestScore", 25000);
        quitLevel();
        Emulator.waitForPage(2, 12);
        assertEquals(4, Emulator.savedInt(1));
        assertEquals(20000, Emulator.savedInt(2));

        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(() -> Emulator.num("phase") == 10 && Emulator.num("levelIndex") == 18, 20000);
        Emulator.set(engine, "bestScore", Emulator.num("pendingSlides"));
        Emulator.waitForPage(2, 13);
        Emulator.key(Emulator.FIRE);
        assertEquals(5, Emulator.savedInt(1));
        assertEquals(30000, Emulator.savedInt(2));
        // The best level reached only grows.
        assertEquals(6, Emulator.savedInt(17));
    }
}
