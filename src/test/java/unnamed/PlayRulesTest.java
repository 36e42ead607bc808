/*
 * Calls the engine's private rule methods by reflection on boards set by hand, and checks the
 * flags, positions and counters each rule leaves behind. The rules covered are matching, hints,
 * level targets and time, special gem effects, traps, column collapse and board refill. The engine
 * and its 6x6 tile array are fetched once for the whole class, and each test builds its own board
 * with setBoard where it needs one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Board.*;
import static unnamed.Emulator.get;
import static unnamed.Emulator.set;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules play rests on, called on the running engine with its ticks stopped (phase 0). */
public class PlayRulesTest {

    private static Object engine;
    private static Object[][] tiles;

    /**
     * Phase 0 and the five gem ids are set under the engine's lock before any test reads the
     * board.
     */
    @BeforeClass
    public static void stopTicks() throws Exception {
        engine = Emulator.start();
        synchronized (engine) {
            set(engine, "phase", 0);
            set(engine, "gemTypes", new short[] {1, 2, 5, 6, 7});
        }
        tiles = (Object[][]) get(engine, "tiles");
    }

    // Matching

    @Test
    public void findMatchesClearsRunsButNotStonesAndALockSoaksUpItsMatch() throws Throwable {
        // The expected 6 hidden tiles are row 0's four 1s plus (3,0) and (3,2) of row 3's run
        // through the locked (3,1). The lock is used up in place of that gem, and column 5's three
        // 9s are left alone.
        int[][] b = plainBoard();
        b[0][0] = b[0][1] = b[0][2] = b[0][3] = 1;
        b[2][5] = b[3][5] = b[4][5] = 9;
        b[3][1] = b[3][2] = 6;
        setBoard(b);
        set(tiles[3][1], "locked", true);
        call("findMatches");
        assertEquals(true, get(engine, "cascading"));
        assertEquals(6, countHidden());
        assertTrue(matched(0, 3) && matched(3, 0) && matched(3, 2));
        assertFalse(matched(3, 1) || matched(3, 5));
        assertEquals(false, get(tiles[3][1], "locked"));
    }

    // Hints

    @Test
    public void findHintNamesAMoveThatMakesALineButNotThroughLocksOrStones() throws Throwable {
        // Moving (2,1) left to (2,0) makes column 0 rows 1 to 3 all 6, which is a move findHint
        // can name.
        int[][] b = plainBoard();
        b[1][0] = b[3][0] = b[2][1] = 6;
        setBoard(b);
        call("findHint");
        assertEquals(true, get(engine, "hintAvailable"));
        int r = Emulator.num("hintRow");
        int c = Emulator.num("hintCol");
        int dir = Emulator.num("hintDir");
        // hintDir 0 to 3 means up, down, left, right, the order of PlayTest's ARROWS. The named
        // swap is replayed on the int board and must form a line.
        int r2 = r + (dir == 0 ? -1 : dir == 1 ? 1 : 0);
        int c2 = c + (dir == 2 ? -1 : dir == 3 ? 1 : 0);
        int gem = b[r][c];
        b[r][c] = b[r2][c2];
        b[r2][c2] = gem;
        assertTrue(hasLine(b));
        // Every move here needs a gem of column 0.
        for (int row = 0; row < 6; row++) {
            set(tiles[row][0], "locked", true);
        }
        call("findHint");
        assertEquals(false, get(engine, "hintAvailable"));
        // The same shape in 9s, the id findMatches ignores above, must give no hint either.
        b = plainBoard();
        b[1][0] = b[3][0] = b[2][1] = 9;
        setBoard(b);
        call("findHint");
        assertEquals(false, get(engine, "hintAvailable"));
    }

    // Target score and time

    @Test
    public void targetScoreAndLevelTimeFollowTheirFormulas() throws Throwable {
        // The targets for levels 1 to 16 fit 1500 × n × (n + 1); for example, level 9 gives 1500 ×
        // 9 × 10 = 135000. Level -1 is the challenge run, with no target and 60 s.
        int[] levels = {1, 2, 3, 9, 16, 17, -1};
        int[] targets = {3000, 9000, 18000, 135000, 408000, 458000, 0};
        long[] seconds = {180, 180, 180, 240, 240, 300, 60};
        // The level field is set first, and then startLevel gets the same value.
        for (int i = 0; i < levels.length; i++) {
            set(engine, "level", levels[i]);
            call("startLevel", levels[i]);
            assertEquals(targets[i], Emulator.num("targetScore"));
            assertEquals(seconds[i], get(engine, "timeLimit"));
        }
    }

    // Special gems

    @Test
    public void specialGemEffectsClearTheirShapes() throws Throwable {
        // Id 0 clears every gem of its id, here the three placed, and fires the lightning and the
        // shake.
        int[][] b = plainBoard();
        b[0][0] = b[2][3] = b[5][5] = 0;
        setBoard(b);
        effect(0, 0);
        assertEquals(3, countHidden());
        assertTrue(matched(2, 3) && matched(5, 5));
        assertEquals(true, get(engine, "lightningFired"));
        assertEquals(true, get(engine, "shakeActive"));

        b = plainBoard();
        // For id 3 in the corner, the three hidden tiles are the other cells of its clipped 3x3
        // block, with the 9 at (1,1) among them. The gem itself stays unmatched and one trap is
        // taken off trapCount.
        b[0][0] = 3;
        b[1][1] = 9;
        setBoard(b);
        set(engine, "trapCount", 2);
        effect(0, 0);
        assertEquals(3, countHidden());
        assertFalse(matched(0, 0));
        assertEquals(1, Emulator.num("trapCount"));

        b = plainBoard();
        // Id 8 clears row 2 and column 3: 6 + 6 − 1 = 11 cells.
        b[2][3] = 8;
        setBoard(b);
        effect(2, 3);
        assertEquals(11, countHidden());

        // Id 4 hides nothing and freezes the timer instead. The count of 0 shows that setBoard on
        // the reused array resets the matched flags.
        b[2][3] = 4;
        setBoard(b);
        set(engine, "timeFrozen", false);
        effect(2, 3);
        assertEquals(0, countHidden());
        assertEquals(true, get(engine, "timeFrozen"));
        assertNotNull(get(engine, "freezeAnim"));
    }

    @Test
    public void spawnSpecialsMarksTheFirstGemOfAQueuedKindOnce() throws Throwable {
        // Both gems are id 0. The queued lightning marks (1,4), which comes first in row-major
        // order, and the second call marks nothing more.
        int[][] b = plainBoard();
        b[1][4] = b[4][2] = 0;
        setBoard(b);
        set(engine, "lightningQueued", true);
        call("spawnSpecials");
        call("spawnSpecials");
        assertEquals(true, get(tiles[1][4], "special"));
        assertEquals(false, get(tiles[4][2], "special"));
    }

    // Traps

    @Test
    public void trapsLockATileOrDropStoneTilesInPlace() throws Throwable {
        // applyTrap with 0 first locks exactly one tile. With 1 first, it turns 1 to 3 tiles into
        // stones (resource 72), each left at its own row and column.
        setBoard(plainBoard());
        call("applyTrap", 0, 2);
        int locked = 0;
        for (Object[] row : tiles) {
            for (Object t : row) {
                locked += (Boolean) get(t, "locked") ? 1 : 0;
            }
        }
        assertEquals(1, locked);
        assertNotNull(get(engine, "lockAnim"));
        call("applyTrap", 1, 3);
        int stones = 0;
        for (int r = 0; r < 6; r++) {
            for (int c = 0; c < 6; c++) {
                if (resId(r, c) == 72) {
                    stones++;
                    assertEquals(r, val(tiles[r][c], "row"));
                    assertEquals(c, val(tiles[r][c], "col"));
                }
            }
        }
        assertTrue(stones >= 1 && stones <= 3);
        assertEquals(true, get(engine, "trapUsed"));
    }

    // Fall and refill

    @Test
    public void collapseColumnDropsGemsOverTheLowestGapAndSpawnsNewOnesAbove() throws Throwable {
        // Rows 3 and 4 are the lowest gap, two cells long. Rows 0 to 2 drop by two cells of 38 px,
        // so fallDistance is 76, and the matched row-0 gem lands at row 2.
        setBoard(plainBoard());
        Object[] column = {tiles[0][2], tiles[1][2], tiles[2][2], tiles[5][2]};
        set(tiles[0][2], "matched", true);
        set(tiles[3][2], "matched", true);
        set(tiles[4][2], "matched", true);
        call("collapseColumn", 2);
        for (int r = 2; r <= 4; r++) {
            assertSame(column[r - 2], tiles[r][2]);
            assertEquals(r, val(tiles[r][2], "row"));
            assertEquals(76, val(tiles[r][2], "fallDistance"));
        }
        // The upper gap comes down with the rest and waits for the next call.
        assertTrue(matched(2, 2));
        assertSame(column[3], tiles[5][2]);
        assertEquals(false, get(tiles[5][2], "falling"));
        // New gems for rows 0 and 1 start 114 px (three cells) above their places: 35 − 114 = −79
        // and 73 − 114 = −41.
        assertEquals(-79, val(tiles[0][2], "y"));
        assertEquals(-41, val(tiles[1][2], "y"));
        assertEquals(114, val(tiles[0][2], "fallDistance"));
    }

    /** Filling a board collapses every matched run, however many one column holds: no gem stays matched, no line stays. */
    @Test
    public void fillBoardLeavesNoMatchedGemAndNoLine() throws Throwable {
        // RandomUtil is loaded through the engine's class loader so that the seeded field is the
        // one the engine's own copy of the class reads. Seed 12 makes the 100 fills the same on
        // every run.
        Class<?> random = engine.getClass().getClassLoader().loadClass("unnamed.RandomUtil");
        Field seeded = random.getDeclaredField("random");
        seeded.setAccessible(true);
        seeded.set(null, new Random(12));
        for (int i = 0; i < 100; i++) {
            call("fillBoard", 1);
            assertEquals(0, countHidden());
            assertFalse(hasLine(ids()));
        }
    }

    private void effect(int row, int col) throws Throwable {
        call("applyTileEffect", tiles[row][col]);
    }

    /**
     * Takes the first declared method with this name and argument count, so overloads of the same
     * arity are not told apart. invokeWithArguments unboxes Integer arguments into int parameters
     * and lets the method's own exceptions out unwrapped, hence throws Throwable.
     */
    private static Object call(String name, Object... args) throws Throwable {
        for (Method m : engine.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return MethodHandles.lookup().unreflect(m).bindTo(engine).invokeWithArguments(args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static boolean matched(int row, int col) throws Exception {
        return (Boolean) get(tiles[row][col], "matched");
    }

    /**
     * Counts the tiles flagged matched over the whole 6x6 board.
     */
    private static int countHidden() throws Exception {
        int n = 0;
        for (int r = 0; r < 6; r++) {
            for (int c = 0; c < 6; c++) {
                n += matched(r, c) ? 1 : 0;
            }
        }
        return n;
    }

    private static int resId(int row, int col) throws Exception {
        return val(get(tiles[row][col], "info"), "resId");
    }
}
