/*
 * Checks the save records by their ids. A first start writes 19 default records that a later start
 * reads back, and finishing a level writes the next level, the score reached and the best level.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The rules of the save records in "SaveEvaRMSV1.2". */
public class RecordRulesTest {

    @Test
    public void firstStartWritesTheDefaultsAndALaterStartReadsThem() throws Exception {
        Emulator.start();
        // Deleting the store before the restart makes that restart a first start.
        RecordStore store = Emulator.store(Emulator.SAVE);
        store.closeRecordStore();
        RecordStore.deleteRecordStore(Emulator.SAVE);
        Emulator.restart();
        assertEquals(19, Emulator.store(Emulator.SAVE).getNumRecords());
        // Pairs of record id and default int. The odd ids 3 to 11 hold the default name string.
        int[] ints = {1, 0, 2, 0, 4, 0, 6, 0, 8, 0, 10, 0, 12, 0, 13, 1, 14, 5, 15, 5, 16, 5, 17, 0, 18, 0, 19, 0};
        for (int i = 0; i < ints.length; i += 2) {
            assertEquals("record " + ints[i], ints[i + 1], Emulator.savedInt(ints[i]));
        }
        for (int id = 3; id <= 11; id += 2) {
            assertEquals("xxxx", Emulator.savedString(id));
        }
        // Record 1 feeds savedLevel and record 3 the first top name. With a saved level, the menu
        // opens on entry 1.
        Emulator.save(1, 4);
        Emulator.save(3, "Mai");
        Emulator.restart();
        assertEquals(19, Emulator.store(Emulator.SAVE).getNumRecords());
        assertEquals(4, Emulator.num("savedLevel"));
        assertEquals("Mai", ((String[]) Emulator.get(Emulator.engine(), "topNames"))[0]);
        assertEquals(1, Emulator.num("menuIndex"));
    }

    /** Finishing saves the next level and the score reached (quitting saves the current one: InPlayMenuTest). */
    @Test
    public void finishSavesTheNextLevelAndTheBestLevelOnlyGrows() throws Exception {
        // This sets level 4, score 20000, best level 6 and a top score of 999999. The 30000 saved
        // afterwards is level 4's target, 1500 × 4 × 5.
        Object engine = Emulator.restartWith(1, 4, 2, 20000, 17, 6, 4, 999999);
        Emulator.continueGame();
        Emulator.set(engine, "score", Emulator.num("targetScore"));
        Emulator.waitForPage(2, 13);
        Emulator.key(Emulator.FIRE);
        assertEquals(5, Emulator.savedInt(1));
        assertEquals(30000, Emulator.savedInt(2));
        // The best level reached only grows.
        assertEquals(6, Emulator.savedInt(17));
    }
}
