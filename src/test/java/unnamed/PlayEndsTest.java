/*
 * Plays one game through tests that run in name order, and each test starts from the state the one
 * before it left. The tests cover the timer bar and fast music, a freeze special, time-up and the
 * retry of a later level, a level-10 trap, the end of level 2 with its extra page, quitting from
 * time-up, and a tutorial retry. Engine fields are changed inside synchronized (engine) blocks so
 * that each batch of changes is made together. Each test then waits on pages, phases or play
 * states before it reads the engine's reaction.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Board.*;
import static unnamed.Emulator.get;
import static unnamed.Emulator.key;
import static unnamed.Emulator.num;
import static unnamed.Emulator.set;
import static unnamed.Emulator.waitFor;
import static unnamed.Emulator.waitForPage;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The timer and the ends of a level: time-up with retry and quit, traps of later levels, the new-skill page. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayEndsTest {

    private static Object engine;

    /**
     * Starts level 1 from the menu's first entry. Setting tutorialStep to 100, as PlayTest does
     * before free play, keeps the tutorial from steering the moves that follow.
     */
    @BeforeClass
    public static void newGame() throws Exception {
        engine = Emulator.start();
        Emulator.toMenu();
        key(Emulator.FIRE);
        waitFor(() -> num("phase") == 10 && num("playState") == 18, 20000);
        synchronized (engine) {
            set(engine, "tutorialStep", 100);
        }
    }

    @Test
    public void a_timerBarShrinksAndMusicSpeedsUpUnder30Seconds() throws Exception {
        // 151 s of ticks at 15 per second leave 29 s of the 180 s limit, which is under the 30 s
        // mark.
        synchronized (engine) {
            set(engine, "meterLevel", 1);
            set(engine, "levelTicks", 151L * 15);
        }
        // The bar is 70 px plus 75 px times the share of time left: 29 of 180 s gives 82.
        waitFor(() -> (Boolean) get(engine, "fastMusic") && num("timeBarEnd") == 29 * 75 / 180 + 70, 2000);
        // Back to zero ticks: the full 180 s left gives 75 + 70 = 145, and the fast music must
        // stop.
        synchronized (engine) {
            set(engine, "levelTicks", 0L);
        }
        waitFor(() -> !(Boolean) get(engine, "fastMusic") && num("timeBarEnd") == 145, 2000);
    }

    /** A kind-3 special matched by keys freezes the timer for 15 s (225 ticks), then the freeze ends. */
    @Test
    public void b_freezeGemStopsTheTimer() throws Throwable {
        // Moving (2,1) left puts it at (2,0), making column 0 rows 1 to 3 all id 4, and the moved
        // gem is the one marked special.
        int[][] b = moveBoard();
        b[1][0] = b[2][1] = b[3][0] = 4;
        Object[][] tiles = (Object[][]) get(engine, "tiles");
        synchronized (engine) {
            setBoard(b);
            set(tiles[2][1], "special", true);
            cursorAt(2, 1);
        }
        tap(Emulator.FIRE);
        tap(Emulator.LEFT);
        waitFor(() -> (Boolean) get(engine, "timeFrozen"), 3000);
        // Once the timer is frozen, the tick count must not move over 400 ms, which is about six
        // ticks at 15 per second.
        long frozen = (Long) get(engine, "levelTicks");
        Thread.sleep(400);
        assertEquals(frozen, get(engine, "levelTicks"));
        // Setting 220 of the 225 freeze ticks leaves five, so the freeze ends within about a third
        // of a second.
        synchronized (engine) {
            set(engine, "freezeTicks", 220);
        }
        waitFor(() -> !(Boolean) get(engine, "timeFrozen") && (Long) get(engine, "levelTicks") > frozen, 2000);
        waitFor(() -> get(engine, "freezeAnim") == null, 2000);
    }

    @Test
    public void c_timeUpShowsPages11And18AndRetryReplaysTheLevel() throws Exception {
        // Lets the cascades from the freeze test settle before time is pushed.
        waitFor(() -> num("playState") == 18, 10000);
        // 2698 ticks is two short of 180 s × 15 = 2700, so time runs out almost at once.
        synchronized (engine) {
            set(engine, "levelTicks", 180L * 15 - 2);
        }
        waitForPage(2, 11);
        waitForPage(2, 18);
        // Retry a later level, begun behind the purchase of the full game.
        synchronized (engine) {
            set(engine, "level", 10);
        }
        // LEFT_SOFT on page 18 retries the level: the slide-in page 15 follows, and level 10
        // restarts with its own limit and target.
        key(Emulator.LEFT_SOFT);
        waitForPage(2, 15);
        waitFor(() -> num("phase") == 10 && num("playState") == 18, 10000);
        assertEquals(10, num("level"));
        // 165000 equals 1500 × 10 × 11, and the tick count starts again near zero.
        assertEquals(240L, get(engine, "timeLimit"));
        assertEquals(165000, num("targetScore"));
        assertTrue((Long) get(engine, "levelTicks") < 60);
    }

    /** Level 10's character drops stone tiles once the score is halfway from level 9's target to its own. */
    @Test
    public void d_trapDropsStoneTilesHalfwayToTarget() throws Exception {
        assertEquals(2, ((Number) get(get(engine, "character"), "variant")).intValue());
        // Halfway from level 9's 135000 to level 10's 165000 is 150000, the score set here.
        synchronized (engine) {
            set(engine, "score", 150000);
        }
        waitFor(() -> (Boolean) get(engine, "trapUsed"), 2000);
        // Stones are counted by resource id 72, the id the stones dropped by applyTrap carry in
        // PlayRulesTest.
        int stones = 0;
        for (Object[] row : (Object[][]) get(engine, "tiles")) {
            for (Object t : row) {
                stones += ((Number) get(get(t, "info"), "resId")).intValue() == 72 ? 1 : 0;
            }
        }
        assertTrue(stones >= 1);
    }

    @Test
    public void e_levelTwoCompleteShowsTheNewSkillPageThenLevelThree() throws Throwable {
        // Level 2's target is 9000, so a single three-gem match (at least 90 points) from 8950
        // finishes it.
        synchronized (engine) {
            setBoard(moveBoard());
            cursorAt(2, 1);
            set(engine, "level", 2);
            set(engine, "targetScore", 9000);
            set(engine, "score", 8950);
        }
        tap(Emulator.FIRE);
        tap(Emulator.LEFT);
        // Page 13 ends the level. Page 38 comes only after level 2, before the slide-in of level 3
        // with its 18000 target.
        waitForPage(2, 13);
        key(Emulator.FIRE);
        waitForPage(2, 38);
        key(Emulator.FIRE);
        waitForPage(2, 15);
        waitFor(() -> num("phase") == 10 && num("playState") == 18, 10000);
        assertEquals(3, num("level"));
        assertEquals(18000, num("targetScore"));
    }

    @Test
    public void f_timeUpQuitSavesTheLevelAndReturnsToTheMenu() throws Exception {
        // An unbeatable first top score keeps this run from taking first place, and time is set
        // two ticks short as before.
        synchronized (engine) {
            ((int[]) get(engine, "topScores"))[0] = Integer.MAX_VALUE;
            set(engine, "levelTicks", 180L * 15 - 2);
        }
        waitForPage(2, 18);
        key(Emulator.RIGHT_SOFT);
        waitForPage(2, 12);
        // Quitting saves the level being played, 3, not the next one, and the play HUD is gone.
        assertEquals(3, num("savedLevel"));
        assertNull(get(engine, "hud"));
    }

    /** A retry of level 1 from the time-up page during the tutorial points at the new board's tutorial gem. */
    @Test
    public void g_tutorialRetriedAfterTimeUpPointsAtItsOwnGem() throws Exception {
        // Resetting the tutorial to step 0 makes the new game run it again.
        synchronized (engine) {
            set(engine, "tutorialStep", 0);
        }
        // New game over the saved one: confirm on page 28.
        while (num("menuIndex") != 0) {
            // Steps left until entry 0, whichever entry the menu came back on.
            key(Emulator.LEFT);
        }
        key(Emulator.FIRE);
        waitForPage(2, 28);
        key(Emulator.LEFT_SOFT);
        waitFor(() -> num("tutorialStep") == 4 && get(engine, "tutorialPointer") != null, 20000);
        Object pointer = get(engine, "tutorialPointer");
        synchronized (engine) {
            set(engine, "levelTicks", 180L * 15 - 2);
        }
        waitForPage(2, 18);
        // Retry from the time-up page: the tutorial resumes at step 4 with a new pointer, placed
        // on the gem at the new board's hint cell.
        key(Emulator.LEFT_SOFT);
        waitFor(() -> num("phase") == 10 && num("tutorialStep") == 4 && get(engine, "tutorialPointer") != null, 20000);
        assertNotSame(pointer, get(engine, "tutorialPointer"));
        Object gem = ((Object[][]) get(engine, "tiles"))[num("hintRow")][num("hintCol")];
        assertEquals(val(gem, "x"), val(get(engine, "tutorialPointer"), "posX"));
        assertEquals(val(gem, "y"), val(get(engine, "tutorialPointer"), "posY"));
    }
}
