/*
 * Plays level 1 from the menu in one MIDlet, through tests that run in name order, each building
 * on the board, cursor and score the one before it left. The tests cover the slide-in, the
 * tutorial's first move, cursor moves by keys and touch, swaps with and without a line, a special
 * gem, the hint item, a reshuffle and the level's finish. Boards and cursor are set under the
 * engine's lock, and input goes through the emulator's keys and touches. Each step waits for play
 * state 18 or a page before it reads engine fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Board.*;
import static unnamed.Emulator.get;
import static unnamed.Emulator.key;
import static unnamed.Emulator.num;
import static unnamed.Emulator.set;
import static unnamed.Emulator.waitFor;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Level 1 played by keys and touch from the menu's new game, in order, in one MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    /**
     * Indexed by hintDir: 0 up, 1 down, 2 left, 3 right.
     */
    private static final int[] ARROWS = {Emulator.UP, Emulator.DOWN, Emulator.LEFT, Emulator.RIGHT};
    private static Object engine;

    @BeforeClass
    public static void start() throws Exception {
        engine = Emulator.start();
        Emulator.toMenu();
    }

    @Test
    public void a_slideInStartsLevelOneOnABoardWithoutReadyLine() throws Throwable {
        key(Emulator.FIRE);
        Emulator.waitForPage(2, 15);
        // Level 1 starts with a 3000 target and a 180 s limit.
        waitFor(() -> num("phase") == 10 && num("playState") == 18, 20000);
        assertEquals(1, num("level"));
        assertEquals(3000, num("targetScore"));
        assertEquals(180L, get(engine, "timeLimit"));
        assertTrue(get(engine, "character") != null);
        assertFalse(hasLine(ids()));
    }

    /** The tutorial starts by itself on level 1: go to the shown gem, pick it, swap it the shown way. */
    @Test
    public void b_tutorialLeadsThroughTheFirstMove() throws Throwable {
        waitFor(() -> num("tutorialStep") == 4 && num("playState") == 18, 20000);
        // These loops only step down and right, so they rely on the cursor starting at or above
        // and to the left of the hint cell.
        for (int i = num("cursorRow"); i < num("hintRow"); i++) {
            tap(Emulator.DOWN);
        }
        for (int i = num("cursorCol"); i < num("hintCol"); i++) {
            tap(Emulator.RIGHT);
        }
        waitFor(() -> num("tutorialStep") == 6 && num("playState") == 18, 5000);
        tap(Emulator.FIRE);
        waitFor(() -> num("tutorialStep") == 8 && num("playState") == 18, 5000);
        tap(ARROWS[num("hintDir")]);
        waitFor(() -> num("tutorialStep") == 10, 5000);
        // A three-gem match scores at least 3 × 30 = 90.
        assertTrue(num("score") >= 90);
    }

    @Test
    public void c_cursorWrapsByKeysAndFollowsTouch() throws Throwable {
        // Step 100 takes the tutorial out of play, so keys and touches move the cursor freely.
        synchronized (engine) {
            set(engine, "tutorialStep", 100);
            cursorAt(0, 0);
        }
        waitFor(() -> num("playState") == 18, 10000);
        // UP from row 0 wraps to row 5. Key code 52 is MIDP's KEY_NUM4, and it wraps column 0 to
        // column 5.
        tap(Emulator.UP);
        tap(52);
        assertEquals(5, num("cursorRow"));
        assertEquals(5, num("cursorCol"));
        // KEY_NUM2 (50) moves up to row 4 and KEY_NUM6 (54) wraps column 5 to 0. cursorY is 4 × 38
        // + 35 = 187.
        tap(50);
        tap(54);
        assertEquals(4, num("cursorRow"));
        assertEquals(0, num("cursorCol"));
        assertEquals(187, num("cursorY"));
        // Cells sit 38 px apart, starting at x 25 and y 35, so (101, 111) is row 2, column 2.
        // Touching the picked gem a second time drops the pick.
        tapAt(101, 111);
        assertEquals(2, num("cursorRow"));
        assertEquals(2, num("cursorCol"));
        assertEquals(true, get(engine, "gemPicked"));
        tapAt(101, 111);
        assertEquals(false, get(engine, "gemPicked"));
        // A touch below the board keeps the cursor's cell; fire then picks that gem.
        tapAt(120, 280);
        assertEquals(2, num("cursorRow"));
        tap(Emulator.FIRE);
        assertEquals(true, get(engine, "gemPicked"));
        tap(Emulator.FIRE);
    }

    @Test
    public void d_swapBacksWithoutLineElseClearsScoresFallsAndCascades() throws Throwable {
        Object[][] tiles = (Object[][]) get(engine, "tiles");
        synchronized (engine) {
            setBoard(cascadeBoard());
            cursorAt(0, 0);
            set(engine, "bestCombo", 0);
        }
        // No line forms, so the swap with (0,1) backs out and the same gem returns to x 25.
        Object first = tiles[0][0];
        tap(Emulator.FIRE);
        tap(Emulator.RIGHT);
        waitFor(() -> num("playState") == 18, 3000);
        assertSame(first, tiles[0][0]);
        assertEquals(25, val(first, "x"));
        int score = num("score");
        // Touch the gem at (4,1), then its left neighbour.
        tapAt(63, 187);
        tapAt(25, 187);
        // Six gems cleared at 30 each give the 180 checked next.
        waitFor(() -> num("playState") == 18, 10000);
        // Three in column 0, then the three that fell into row 5: a combo of one.
        assertTrue(num("score") >= score + 180);
        assertTrue(num("bestCombo") >= 1);
        // After the cascades settle, no gem is still matched and each row rests at y = 38 × row +
        // 35.
        for (int r = 0; r < 6; r++) {
            for (int c = 0; c < 6; c++) {
                assertFalse((Boolean) get(tiles[r][c], "matched"));
                assertEquals(r * 38 + 35, val(tiles[r][c], "y"));
            }
        }
    }

    /** Matching kind-2 gems turns another one special; matching that one clears its 3x3 block. */
    @Test
    public void e_specialGemAppearsAndClearsAroundIt() throws Throwable {
        Object[][] tiles = (Object[][]) get(engine, "tiles");
        int[][] b = moveBoard();
        // Moving (2,1) left lines up column 0 rows 1 to 3 of id 3, and the fourth id 3, at (5,5),
        // is the one that turns special.
        b[1][0] = b[2][1] = b[3][0] = b[5][5] = 3;
        synchronized (engine) {
            setBoard(b);
            cursorAt(2, 1);
        }
        tap(Emulator.FIRE);
        tap(Emulator.LEFT);
        waitFor(() -> num("playState") == 18, 10000);
        Object special = tiles[5][5];
        assertTrue((Boolean) get(special, "special"));
        // The special is moved into (2,1) by hand, with its pixel place (63, 111), row and column
        // set to match. The board around it is reset so the same left swap matches it again, and
        // state 18 lets input back in.
        synchronized (engine) {
            b[5][5] = 1;
            setBoard(b);
            tiles[2][1] = special;
            set(special, "x", 63);
            set(special, "y", 111);
            set(special, "row", 2);
            set(special, "col", 1);
            set(engine, "playState", 18);
        }
        int score = num("score");
        tap(Emulator.FIRE);
        tap(Emulator.LEFT);
        waitFor(() -> (Boolean) get(engine, "blastFired"), 3000);
        assertEquals(true, get(engine, "shakeActive"));
        waitFor(() -> num("playState") == 18, 10000);
        // Three gems 3 at 50 each, and their three neighbours in column 1 at 30 each.
        assertTrue(num("score") >= score + 240);
    }

    /** The hint item's state 30 points at a move; fire picks that gem and its arrow swaps it. */
    @Test
    public void f_hintArrowShowsAMoveToPlay() throws Throwable {
        synchronized (engine) {
            setBoard(moveBoard());
            set(engine, "playState", 18);
        }
        // Waits for the engine's own hint search on the new board.
        waitFor(() -> (Boolean) get(engine, "hintAvailable"), 2000);
        int score = num("score");
        // State 30 points at the hint. The 300 ms pause lets a few ticks pass before fire, which
        // returns to state 18 with the gem picked.
        synchronized (engine) {
            cursorAt(num("hintRow"), num("hintCol"));
            set(engine, "playState", 30);
        }
        Thread.sleep(300);
        tap(Emulator.FIRE);
        assertEquals(18, num("playState"));
        tap(ARROWS[num("hintDir")]);
        waitFor(() -> num("score") > score, 3000);
    }

    @Test
    public void g_boardWithoutMoveIsReshuffled() throws Throwable {
        synchronized (engine) {
            // This board has no move, the same plainBoard on which PlayRulesTest finds no hint. It
            // passes through state 38 and comes back with a hint and no ready line, and row 5
            // settles at 5 × 38 + 35 = 225.
            setBoard(plainBoard());
            set(engine, "playState", 18);
        }
        waitFor(() -> num("playState") == 38, 2000);
        waitFor(() -> num("playState") == 18 && (Boolean) get(engine, "hintAvailable"), 10000);
        assertFalse(hasLine(ids()));
        assertEquals(225, val(((Object[][]) get(engine, "tiles"))[5][5], "y"));
    }

    /** The finish animations lead to page 13; after level 1 the next slide-in asks for the purchase. */
    @Test
    public void h_targetReachedCompletesLevelThenAsksForPurchase() throws Throwable {
        // 2950 of level 1's 3000 means one match finishes the level.
        synchronized (engine) {
            setBoard(moveBoard());
            cursorAt(2, 1);
            set(engine, "score", 2950);
        }
        tap(Emulator.FIRE);
        tap(Emulator.LEFT);
        waitFor(() -> num("playState") == 26, 10000);
        Emulator.waitForPage(2, 13);
        key(Emulator.FIRE);
        Emulator.waitForPage(2, 15);
        assertEquals(2, num("level"));
        // comboCount 30 is the value SaveRestartTest sees when it asks for the SMS purchase.
        waitFor(() -> num("phase") == 4 && num("comboCount") == 30, 10000);
    }

    /**
     * Reads the tick count first, then waits two ticks past it after the touch, so the engine has
     * handled the touch before the caller asserts.
     */
    private static void tapAt(int x, int y) throws Exception {
        long tick = (Long) get(engine, "levelTicks");
        Emulator.touch(x, y);
        waitFor(() -> (Long) get(engine, "levelTicks") >= tick + 2, 3000);
    }

    /** (4,1) to the left lines up column 0 rows 3..5; row 2's gem 7 then falls into 7 7 7 in row 5. */
    private static int[][] cascadeBoard() {
        int[][] b = plainBoard();
        b[3][0] = b[5][0] = b[4][1] = 1;
        b[5][1] = b[5][2] = b[2][0] = 7;
        return b;
    }
}
