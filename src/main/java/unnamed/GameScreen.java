/*
 * Runs a 6x6 gem-swapping game on a 240x320 screen, together with its splash, menus, purchase
 * prompts and save data. update and paint both dispatch on phase, and each phase dispatches again
 * on state, comboCount or playState, so a page's input handling and its drawing sit in separate
 * switches that must agree on the same numbers. During play, findMatches marks runs of three,
 * state 20 scores them, collapseColumn and state 22 drop in replacement gems, and findHint decides
 * whether the board has to be replaced. Sprites are loaded lazily while painting and released when
 * a page is left, and progress is kept in numbered records.
 */
package unnamed;
import java.util.Random;
import java.util.Vector;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import main.MainMIDlet;

/**
 * 主游戏画面，包含棋盘与道具的处理。
 */
public final class GameScreen extends Screen {

    /**
     * When true, initAssets starts each item stock at 5 with multiplier 1, and both the item page
     * and the first start of level 1 open the purchase prompt. When false, stocks start at 20 with
     * multiplier 2 and the prompt never opens.
     */
    public boolean enabled = true;
    /**
     * Top-level mode read by update and paint: 1 is the splash, 2 the menu pages chosen by state,
     * 4 the purchase pages chosen by comboCount, and 10 play chosen by playState. Any other value
     * makes both methods do nothing.
     */
    public int phase;

	/**
	 * Selects the page paintMenu draws. Values outside its cases draw nothing.
	 */
    public int state;
    /**
     * Selects the purchase page that updateState and paint2 handle while phase is 4: 30 is the
     * prompt, 33 waits for the send, 35 reports success and 38 reports failure. updateState treats
     * 40 like 38, but paint2 has no page for it.
     */
    public int comboCount;

  //===========================================================================
  //  Game state
  //===========================================================================
    public int playState;
	/** Main UI/game font. */
    public static Font font;

    /** Cursor position in pixels */
    private int cursorX;
    /**
     * These stay in step with cursorCol and cursorRow at 38 pixels per cell, so x = column
     * * 38 + 25 and y = row * 38 + 35.
     */
    private int cursorY;
    /** 画面震动的当前偏移 */
    private static short offsetX;
    /**
     * offsetX and offsetY hold the current pair from shakeTable. updateShake adds them to every
     * tile's position, paintPlay adds them to the HUD, cursor and time-bar marker, and resetShake
     * puts both back to 0.
     */
    private static short offsetY;

    private static Random random;


  //===========================================================================
  //  Gem / tile state
  //===========================================================================
/** Gems on the 6x6 board, indexed [row][column] */
    private Actor[][] tiles;
    private Actor selectedTile;

/** Gems spawned above the board to refill emptied columns */
    private Actor[][] gemLayer;
    /**
     * The Actor shown in the bottom-left panel, replaced per level by spawnCharacter. Its variant
     * and slots choose the trap that applyTrap receives. States 26 and 28 and releaseResources set
     * it to null, which is why most readers check it first.
     */
    public Actor character;

    /**
     * Play HUD bitmap (resource 86). startLevel loads it when missing, and it is released at
     * time-up, at the end of a level -1 run and in releaseResources. paintPlay draws it without a
     * null check whenever lightningFired is clear.
     */
    private Sprite hud;
    /**
     * Ten-glyph digit strip (resource 0) that paintPlay uses for the score and the level number.
     */
    private Sprite scoreDigits;

	/**
	 * Sprite assets, loaded on first use.
	 */
    private Sprite digits;

/** Animation positioned at the end of the remaining-time bar */
    private AnimPlayer timeBarAnim;
    /**
     * Main-menu background (resource 342). paintMenu loads it for state 12 and state 40 draws it
     * as it is, so state 40 must be entered from the main menu. The paths that start a game
     * release it.
     */
    private Sprite bg_page;
    /**
     * Page background (resource 303) drawn by most menu pages. Many exits release it, and the next
     * page to paint loads it again.
     */
    private Sprite mainBackground;
    /**
     * Main-menu footer strip (resource 341), also loaded in initAssets. The paths that start a
     * game release it without a null check, so state 12 must have painted at least once before a
     * confirm.
     */
    private Sprite bg_page_bg;
    /**
     * Arrow sprite (resource 314) drawn on both sides of the selection on the main menu and the
     * options page. arrowNudge moves it outward by 0 to 5 pixels.
     */
    private Sprite help_arrow;
    /**
     * In-game menu sheet (resource 311) with six rows in two columns. The left column is drawn for
     * the highlighted row and the right column for the others.
     */
    private Sprite gameMenuRows;
    /**
     * Decorative corner (resource 300), drawn mirrored into the corners of the in-game menu and
     * the options page.
     */
    private Sprite pageCorner;
    /**
     * Frame tile sheet (resource 301) that drawFrame and the item page cut into 54, 66 and 54 px
     * wide pieces.
     */
    private Sprite frameImage;
    /**
     * Sheet of seven title rows (resource 307). Each page picks one row: 0 results, 1 help, 2
     * items, 3 about, 4 top scores, 5 options.
     */
    private Sprite pageTitles;
    /**
     * Page banner (resource 305) drawn along the top of the framed pages.
     */
    private Sprite bannerSprite;
    /**
     * Result labels (resource 310), drawn clipped to 80x135 at (30,100) on the results page of
     * normal levels.
     */
    private Sprite resultLabels;
    /**
     * Frame corner (resource 304). drawFrame places it in both top corners and uses its height as
     * the frame's top edge.
     */
    private Sprite frameCorner;
    /**
     * Sheet of six soft-key captions (resource 308) loaded once in initAssets. Pages draw single
     * rows of it as left or right soft-key labels.
     */
    private Sprite softKeyLabels;
    private Sprite episidebaner_pine2;
    private Sprite episidebaner_wav;
    private Sprite episidebaner_wav2;
    private Sprite episidebaner_comp;
    private Sprite help_bg;
    private Sprite episidebaner_cloud;
    private Sprite episidebaner_cloud2;
    private Sprite episidebaner_kanei;
    private Sprite episidebaner_kanei2;
    private Sprite episidebaner_meteo;
    private Sprite episidebaner_meteo2;
    private Sprite episidebaner_time;
    private Sprite episidebaner_time2;
    private Sprite episidebaner_zoom;
    /**
     * Bitmap 344, loaded with the play assets and released with its id when the score page is left
     * through its right soft key.
     */
    private Sprite blackframe;
    /**
     * Item buttons (resource 343): four rows, one per item, each in two columns. The right column
     * is the highlighted look.
     */
    private Sprite itemButtons;
    /**
     * Four item icons side by side (resource 93). The item page draws them in the order 1, 0, 2, 3
     * for rows 0 to 3.
     */
    private Sprite itemIcons;
    /**
     * Digit sheet (resource 617) with two rows of eleven glyphs, which drawNumberRow uses for the
     * item counts.
     */
    private Sprite stockDigits;
    private Sprite sun_num_top;
    private Sprite item_shop_pt;
    /**
     * Cloud animation (resource 340) that state 26 starts when the character reaches frame 17. Its
     * frame 5 ends the level.
     */
    private AnimPlayer cloudAnim;

/** Marker drawn over blocked gems */
    private AnimPlayer lockAnim;

  //===========================================================================
  //  UI / menus
  //===========================================================================
    public AnimPlayer slideAnim;
    /**
     * Overlay (resource 632) at (27,304), drawn on top of the character while characterIdle is
     * set.
     */
    private AnimPlayer characterIdleAnim;
    /**
     * Marker (resource 83) at the end of the time bar. paintPlay moves it to timeBarEnd plus the
     * shake offset every frame.
     */
    private AnimPlayer timeBarEndAnim;
    /**
     * Panel animation (resource 87) anchored at (0,308). updateShake moves it with the shake
     * offset.
     */
    private AnimPlayer counter_img;
    /**
     * Cursor animation (resource 92). paintPlay places it at cursorX and cursorY plus the shake
     * offset before drawing.
     */
    private AnimPlayer cursorAnim;
    /**
     * Highlight (resource 84) drawn over the picked gem while gemPicked is set. Each pick moves it
     * to the cursor.
     */
    private AnimPlayer pickAnim;
    /**
     * Created once per lightning effect at the first matching tile and dropped by updatePlay when
     * it reaches frame 6. Mode 1 of drawSpecialEffect moves it over tiles.
     */
    private AnimPlayer lightningSparkle;
    /**
     * Sparkle (resource 616) shared by blast and cross effects. Each effect makes a new one, and
     * it is dropped at frame 6.
     */
    private AnimPlayer burstSparkle;

/** Gem types that new gems are picked from */
    public short[] gemTypes;
	/** Internal logic/animation counters. */
    public int startMode;
    /**
     * Current level. Normal play counts up from 1, and -1 marks the challenge run started from
     * main-menu entry 2, which never saves progress. Levels 2, 4, 6 and 7 show the state-38 skill
     * page after they are finished.
     */
    public int level;

    /**
     * Swap direction for slideTile and swapWith: 0 up, 1 down, 2 left, 3 right. 4 is stored when a
     * selection is dropped.
     */
    private int moveDir;
    /**
     * Scratch index into gemTypes, written each time fillBoard or collapseColumn creates a random
     * gem.
     */
    private int randomIndex;
    /**
     * Shared step counter for drawScorePopup. It cycles through 1 to 23 and is reset to 0 on the
     * 24th call.
     */
    private int popupFrame;
    /**
     * Time bar end, recomputed every updatePlay tick as 70 to 145 pixels plus timeBarBonus.
     */
    private int timeBarEnd;
    /**
     * Tick counter shared by menu states 11 and 15 and play states 1, 15 and 20. Each of these
     * states resets it on the way out, so the next user starts from 0.
     */
    public int frameCounter;
    /**
     * Splash tick counter. It goes back to 0 every 21 ticks and advances introStep from 0 to 1
     * once.
     */
    private int animTicks;
    /**
     * Highlighted row on whichever page is showing. Each page keeps its own range: 0 to 5 on the
     * in-game menu, 0 to 8 on the main menu, 0 to 1 on the options page and 0 to 3 on the item
     * page.
     */
    public int menuIndex;
    private int bombRotate;
    /**
     * Number of extra cascades in the current move. State 24 adds one for each new round of
     * matches and resets it to 0 when the board settles. paintPlay shows it plus 1.
     */
    private int combo;
    /**
     * Largest combo reached in this level. startLevel resets it, and the results page shows it
     * plus 1.
     */
    private int bestCombo;
    /**
     * Pixels already covered in the current fall. It grows by 38 each tick and is compared against
     * each gem's fallDistance.
     */
    private int slideOffset;
    /**
     * Score at the start of the current level. startLevel copies it into score, state 26 sets it
     * to the final score of a finished normal level, and it is saved as savedScore.
     */
    private int levelStartScore;
    /**
     * cursorCol and cursorRow give the cursor's cell, 0 to 5. Key input changes them together with
     * cursorX and cursorY, so the pixel position always matches the cell.
     */
    private int cursorCol;
    private int cursorRow;
    /**
     * Splash step: 0 logo, 1 animated title, 2 sound prompt. paintSplash and updateSplash both
     * switch on it.
     */
    private int introStep;
    /**
     * Number of tiles marked falling, counted by state 24. State 22 ends the fall when landedCount
     * reaches this number.
     */
    private int fallingCount;
    /**
     * Number of falling tiles that have landed in the current fall. It is reset together with
     * fallingCount.
     */
    private int landedCount;
    /**
     * targetCol and targetRow hold the cell of the second touch in handleTouch, which is compared
     * with the cursor cell to find the swap direction.
     */
    private int targetCol;
    private int targetRow;
    /**
     * Running score of the level, raised in state 20 by each matched gem's points times
     * scoreMultiplier.
     */
    private int score;
    /**
     * Points this level needs, set by startLevel from targetScoreFor. Reaching it while in state
     * 18 starts the level-end slide.
     */
    private int targetScore;
    /**
     * blastX and blastY hold the pixel centre of the last blast effect. The lightning effect is
     * drawn through the same call, but mode 1 does not use the coordinates.
     */
    private int blastX;
    private int blastY;
    /**
     * Ticks spent in state 32. Column pairs begin sliding at 1, 3 and 5 ticks.
     */
    private int slidesDone;
    /**
     * Number of cells applyTrap changes. It is 2 at each level start, and every refId-72 tile
     * cleared by a blast lowers it.
     */
    private int trapCount;

  //===========================================================================
  //  Input state
  //===========================================================================
    public int slideX;
    /**
     * 1 allows the 250 ms vibrations on effects and first cascades. Left and right on options row
     * 1 toggle it.
     */
    private int vibration;
    /**
     * hintRow and hintCol hold the cell findHint chose: the cell a swap would complete a line of
     * three at. drawArrow, useItem, the tutorial checks and paintPlay read tiles at this cell.
     */
    private int hintRow;
    private int hintCol;
    /**
     * Tutorial stage: -1 before the first level, then 0 to 10 in level 1. Level 3 also moves it
     * from 0 to 3 when specials appear and fire. A value of 100 is left alone by startLevel.
     */
    private int tutorialStep;
    /**
     * Number of special effects applied, counted by applyTileEffect and shown on the results page.
     */
    private int actionCount;
    /**
     * Seconds allowed for the level; the time left is timeLimit - levelTicks / 15. Item 0 adds 30
     * seconds while the limit is below 970.
     */
    private long timeLimit;
    /**
     * Counts game ticks. levelTicks / 15 gives elapsed seconds, so the timing assumes 15 ticks per
     * second.
     */
    private long levelTicks;
    /**
     * Nine main-menu entries. Only their count is read here, to wrap menuIndex; the labels on
     * screen come from the menuLabels bitmap.
     */
    private String[] menuItems;

	/** Text of the help page. */
    private String[] helpTexts;
    /**
     * Four texts the state-38 skill page wraps under the caption after levels 2, 4, 6 and 7, in
     * that order.
     */
    public static final String[] skillDescriptions = {"B\u1ecb lo\u1ea1i, c\u00f3 th\u1ec3 ph\u00e1t h\u00e0nh s\u00e9t m\u1ea1nh m\u1ebd, m\u00e0n h\u00ecnh \u0111\u1ec3 lo\u1ea1i b\u1ecf t\u1ea5t c\u1ea3 xo\u00e0i",
            "B\u1ecb lo\u1ea1i, kh\u00f4ng c\u00f2n ch\u1ecbu \u0111\u1ef1ng s\u1ef1 t\u1ee9c gi\u1eadn c\u1ee7a m\u00ecnh, t\u1ee9c gi\u1eadn b\u00f9ng n\u1ed5 v\u1edbi c\u00e1c \u0111\u1ed3ng nghi\u1ec7p c\u1ee7a h\u1ecd xung quanh h\u1ed9p 9",
            "B\u1ecb lo\u1ea1i, l\u00e0 trung t\u00e2m c\u1ee7a ri\u00eang n\u00f3, t\u1ea5t c\u1ea3 c\u00e1c \u0111\u1ed3ng \u0111\u1eb7t ra to\u00e0n m\u00e0n h\u00ecnh ngang t\u1ea7m",
            "Lo\u1ea1i b\u1ecf, c\u00e1c linh h\u1ed3n m\u00ecnh cho tinh th\u1ec3 n\u01b0\u1edbc \u0111\u00e1, \u0111\u00f4ng zombie h\u00e0nh \u0111\u1ed9ng, k\u00e9o d\u00e0i trong 15 gi\u00e2y"};
    /**
     * One line per item-page row, drawn centred at y 265 for the highlighted row.
     */
    public static final String[] itemDescriptions = {"T\u0103ng th\u00eam 30 gi\u00e2y",
            "M\u1ed9t c\u1eb7p c\u1ee7a \u0111\u1ed1i t\u01b0\u1ee3ng c\u00f3 th\u1ec3 lo\u1ea1i b\u1ecf",
            "S\u1eafp x\u1ebfp l\u1ea1i c\u00e1c \u0111i\u1ec3m",
            "Xo\u00e1 b\u1ecf c\u00e1c t\u00edch ph\u00e2n \u0111\u00f4i \u0111\u1ec3 c\u00f3 \u0111\u01b0\u1ee3c"};
    /**
     * Single text wrapped onto the about page (state 34).
     */
    public static final String[] credits = {"Vi\u1ec7t h\u00f3a by localizer \n \u0110i\u1ec7n tho\u1ea1i 0900000000 \n Email: localizer@mail.example"};
    /**
     * Five names parallel to topScores. Entry k is stored in record 2k+3 and its score in record
     * 2k+4.
     */
    private String[] topNames;
    /**
     * findMatches sets this when it finds a run, and fillBoard also sets it after collapsing. It
     * is never cleared by findMatches, so fillBoard and state 20 reset it before the next check.
     */
    private boolean cascading;
    /**
     * True while a gem is selected. Arrow keys or a second touch then pick the swap direction
     * instead of moving the cursor.
     */
    public boolean gemPicked;
    /**
     * Set by state 24 when any tile is falling and cleared when state 22 finishes the fall.
     */
    private boolean gemsFalling;
    private boolean bombReady;
    /**
     * lightningQueued, blastQueued, freezeQueued and crossQueued are set by findMatches when a
     * matched gem of that kind should create a special. spawnSpecials reads them, and they are
     * cleared after each fall and at each level start.
     */
    private boolean lightningQueued;
    private boolean blastQueued;
    private boolean freezeQueued;
    private boolean crossQueued;
    /**
     * Set by every applyTileEffect call. While it is set, findMatches queues no new specials, and
     * it is cleared when a fall ends.
     */
    private boolean specialFired;
    /**
     * lightningFired, blastFired, crossFired and freezeFired record which effects ran during the
     * current move, so the same kind is not queued again. They are cleared at the end of each
     * fall, except freezeFired, which only startLevel clears.
     */
    private boolean lightningFired;
    private boolean blastFired;
    private boolean crossFired;
    private boolean freezeFired;
    /**
     * When true, paintPlay draws characterIdleAnim over the character. It is cleared while the
     * character plays the landing action 2 or the finish action 4.
     */
    private boolean characterIdle;
    /**
     * Result of the last findHint call. false in state 18 sends the board to state 38.
     */
    private boolean hintAvailable;
    /**
     * Set when help is opened from the score page (state 24), so leaving help returns there
     * instead of to play.
     */
    private boolean helpFromScores;

    /**
     * Offset of 0 to 5 pixels that moves the menu arrows outward. It advances on every paint of
     * states 6 and 12.
     */
    private int arrowNudge;

	/**
	 * While this is 0, switchMusic only stores the track name instead of playing it.
	 */
    public int meterLevel;
    /**
     * The game's RecordStore, opened by loadRecords. Every numbered record helper writes to or
     * reads from it.
     */
    private RecordStore saveStore;
    /**
     * Saved under key 1. A stored value of 0 sends menu entry 0 to startNewGame and makes entry 1
     * do nothing.
     */
    public int savedLevel;
    /**
     * Copy of levelStartScore, saved under key 2 and restored when a saved level is resumed.
     */
    private int savedScore;
    /**
     * Five high scores, highest first. pushTopScore shifts them down when a new top score arrives.
     */
    private int[] topScores;
    /**
     * Counts of items 0 to 2, saved to records 14 to 16 whenever they change.
     */
    public int[] itemStock;
    /**
     * Splash title image (/L0.png). Its width and height position every title piece in
     * paintSplash, and updateSplash drops the reference after the sound prompt.
     */
    private Image tileSheet;
    private Image bgImage;
    /**
     * tileImage30, tileImage60 and tileImage90 are derived from tileSheet by ImageUtil.scaleImage
     * and show the title in its growing steps.
     */
    private Image tileImage30;
    private Image tileImage60;
    private Image tileImage90;
    /**
     * The three derived images followed by the original tileSheet, so pieceIndex 0 to 3 selects
     * them in that order.
     */
    private Image[] frameImages;
    private Image backgroundImage;
    /**
     * Splash animation tick, counted while introStep is 1. It drives pieceIndex and the overlay
     * reveal, and past 80 it brings up the sound prompt.
     */
    private int frame;

    /** 画面震动上一帧的时间点，初始化 0 */
    public static long shakeStepTime = 0L;
    /** 本次震动开始的时间，用于判断持续时长 */
    public static long shakeStartTime = 0L;
    /** 画面震动方式，初始化 0 */
    public static short shakeMode = 0;
    /** 画面震动偏移值，初始化 NULL */
    public static short[] shakeTable = null;
    /** 画面震动偏移数组的当前下标 */
    public static int shakeIndex = 0;

    /**
     * Name entered through setPlayerName. pushTopScore places it on the new top entry.
     */
    private String latestName;
    /**
     * Ticks spent in hint state 30; above 30 the hint closes without a pick.
     */
    private int hintTicks;
    /**
     * 1 or 2. It multiplies every gem's points and is saved in record 13. Item 3 and a finished
     * purchase of item 3 set it to 2.
     */
    public int scoreMultiplier;
    /**
     * Limits the character's trap to one use per level. applyTrap and state 18 set it, and
     * startLevel clears it.
     */
    private boolean trapUsed;
    /**
     * Bitmap 636. Only its width and height are used, to place the soft-key labels on the quit
     * page.
     */
    private Sprite hintFrame2;
    /**
     * Sound prompt bitmap (resource 685) shown at splash step 2 and released when either choice is
     * made.
     */
    private Sprite soundPrompt;
    /**
     * Finish animation (resource 299) started in state 34 at (55,291) and released when it reaches
     * frame 3.
     */
    private AnimPlayer finishAnim;
    /**
     * Freeze animation (resource 85) at (27,304). While time is frozen it loops by jumping back to
     * frame 5 of action 0, then plays action 1 and is dropped at that action's frame 5.
     */
    private AnimPlayer freezeAnim;
    /**
     * While true, levelTicks stops and freezeTicks counts instead.
     */
    private boolean timeFrozen;
    /**
     * Ticks spent frozen. At 15 ticks per second, the freeze lifts once it reaches 225.
     */
    private int freezeTicks;
    /**
     * Side of the hint cell from which the swap comes: 0 above, 1 below, 2 left, 3 right.
     * drawArrow and the tutorial arrows read it.
     */
    private int hintDir;
    /**
     * Two-half bitmap (resource 639) drawn on item row 3 while scoreMultiplier is 2. The right
     * half is used when the row is highlighted.
     */
    private Sprite lock_cat;
    private Sprite result_article;
    private Sprite namewindow;
    /**
     * Index into frameImages and into the sixths of backgroundImage, set by updateSplash from
     * frame.
     */
    private int pieceIndex;
    /**
     * Splash overlay (/L2.png), revealed by a clip that widens from frame 53.
     */
    private Image overlayImage;
    /**
     * Highest level reached, stored in record 17. Main-menu entry 2 needs it to be at least 8.
     */
    private int bestLevel;
    /**
     * Best score of a level -1 run, stored in record 18.
     */
    private int challengeBest;
    /**
     * crossX and crossY hold the pixel centre of the last cross effect, used by drawSpecialEffect
     * mode 4.
     */
    private int crossX;
    private int crossY;
    /**
     * Set once to 1 when bestLevel first reaches 8, and saved under key 19.
     */
    private int challengeNoticeShown;
    /**
     * Five item names. buildMessage is given labels[index], and index 4 is the entry used for the
     * first start of level 1.
     */
    public String[] labels;
    /**
     * FlyingGem objects made in state 20, one per matched gem. updatePlay moves them and removes
     * each one that reaches the bottom-left panel.
     */
    public Vector flyingGems;
    /**
     * Level-end banner (resource 655) created in state 32 for normal levels. State 36 waits for
     * its frame 10, and state 26 releases it.
     */
    private AnimPlayer levelEndBanner;
    /**
     * Time-up page bitmap (resource 649), loaded by state 18's paint and released by both of its
     * exits.
     */
    private Sprite timeUpImage;
    /**
     * Extra pixels on the time bar: 5 for 15 ticks after a flying gem lands, otherwise 0.
     */
    private int timeBarBonus;
    /**
     * levelTicks when timeBarBonus was last set.
     */
    private long timeBarBonusTick;
    /**
     * While set, updatePlay steps the shake and moves the character, counter and time-bar marker
     * with it. updateShake clears it after 700 ms.
     */
    private boolean shakeActive;
    /**
     * True while the fast game track plays because fewer than 30 seconds are left.
     */
    private boolean fastMusic;
    /**
     * Makes state 38 refill the board only once. State 18 clears it.
     */
    private boolean boardFilled;
    /**
     * Bitmap 684, shown on the quit page while in game; exitGameImage (683) is shown outside a
     * game.
     */
    private Sprite quitLevelImage;
    private Sprite exitGameImage;
    /**
     * Level-1 tutorial bitmaps, loaded lazily by paintPlay. They are released after level 1 is
     * finished or quit.
     */
    private Sprite tutorialPanel;
    private Sprite tutorialText0;
    private Sprite tutorialText1;
    private Sprite tutorialArrows;
    private Sprite tutorialText10;
    /**
     * levelTicks when the tutorial last changed stage. The step-10 message is timed from it.
     */
    private long tutorialStepTime;
    /**
     * Pointer animation (resource 698) placed once over the hint cell during tutorial steps 2 to
     * 4.
     */
    private AnimPlayer tutorialPointer;
    private Sprite tutorialText3;
    private Sprite tutorialText5;
    private Sprite tutorialText7;
    /**
     * Skill page frame (resource 699) and, below it, captions (resource 700) in four rows.
     */
    private Sprite skillFrame;
    private Sprite skillCaptions;
    /**
     * Notice bitmap (resource 712) shown in state 40 when entry 2 is chosen before level 8 has
     * been reached.
     */
    private Sprite challengeNotice;
    /**
     * Banner (resource 715) that ends a level -1 run. State 36 waits for its frame 10.
     */
    private AnimPlayer challengeEndBanner;
    /**
     * First line shown of the help text (0 to 5) or the purchase prompt (0 to 10). Leaving help
     * resets it to 0.
     */
    private int cursor;
    /**
     * Logo (/splogo.png) drawn centred on white during splash step 0.
     */
    private Image splashLogo;
    /**
     * Track name stored by switchMusic while meterLevel is 0.
     */
    public String pendingMusic;
    /**
     * Created by startMusic on first use. Callers that call setVolume right after switchMusic with
     * meterLevel above 0 rely on that call having created it.
     */
    public AudioPlayer audioPlayer;
    /**
     * Prompt text for the item being bought, rebuilt by buildMessage and drawn by paint2.
     */
    private String chargeCode;
    /**
     * Name of the RecordStore2 store that holds per-item billing progress.
     */
    public String chargeTag;
    /**
     * RecordStore2 wrapper used by saveRecord, loadRecord and deleteRecord. They open it when it
     * is not open and close it afterwards.
     */
    public RecordStore2 recordStore;
    /**
     * Request in flight. State 30 creates it if none exists and sends it, and state 33 reads its
     * result and sets it back to null.
     */
    public SmsRequest dialog;
    /**
     * Item being bought: 0 to 3 for the item rows, 4 for the first start of level 1. It picks the
     * labels entry and the billing record.
     */
    public int index;
    /**
     * 0 for the first-start prompt and 1 for item purchases. It picks the costs entry and what
     * state 35 grants.
     */
    private int chargeIndex;
    /**
     * Price of a purchase: entry 0 for the first-start prompt, entry 1 for items.
     */
    public int[] costs;
    /**
     * hasPromo through caption hold the billing progress of the item being bought. buildMessage
     * fills them from loadRecord or from smsService, and saveRecord stores them per item. Being
     * static, they are shared by every item and overwritten on each buildMessage.
     */
    public static boolean hasPromo = false;
    /**
     * Number of paid messages required, from smsInfo.smsCount. buildMessage also divides the cost
     * by it to get the price per message.
     */
    public static byte difficulty = 0;
    /**
     * 0 until the first message of a promotion succeeds, then 1. While hasPromo is set and this is
     * 0, state 30 builds the request from promoCode and promoPhone instead of footer and
     * promoName.
     */
    public static byte musicOn = 0;
    /**
     * Paid messages confirmed so far. State 35 grants the item once this reaches difficulty.
     */
    public static byte sentCount = 0;
    public static int credit = 0;
    public static String promoPhone = null;
    public static String promoCode = null;
    public static String promoName = null;
    public static String footer = null;
    public static String caption = null;
    /**
     * Combo background (resource 597) drawn right of centre while combo is at least 1.
     */
    private Sprite comboBg;
    /**
     * Digit strip (resource 600) for the combo number.
     */
    private Sprite comboDigits;
    /**
     * Bitmap 563 with two 31x16 soft-key glyphs, drawn in the bottom corners during play.
     */
    private Sprite softKeys;
    /**
     * Four digit sheets (resources 385 to 388) that drawScorePopup steps through as the popup
     * rises.
     */
    private Sprite popupDigitsStart;
    private Sprite popupDigitsRise;
    private Sprite popupDigitsHigh;
    private Sprite popupDigitsTop;
    /**
     * Matched gems counted in this level, shown on the results page.
     */
    private int matchedCount;
    private int lockTimer;
    /**
     * Score icon (resource 647). drawScoreIcon places it from the score's digit count.
     */
    private Sprite scoreIcon;
    /**
     * Page drawn in states 36 and 44. State 36 forwards direction keys to it.
     */
    private static RecommendPage navigator;
    /**
     * Volume meter frame (resource 312) and, below it, the meter fill (resource 313), drawn on the
     * options page.
     */
    private Sprite meterFrame;
    private Sprite volumeMeter;
    /**
     * Plain backdrop (resource 348) for the slide-in, time-up, quit and confirm pages. startGame
     * releases it.
     */
    private Sprite bgSprite;
    /**
     * Two-state switch (resource 589) whose half is chosen by vibration.
     */
    private Sprite vibrationSwitch;
    /**
     * Options labels (resource 590) in a 2x2 sheet.
     */
    private Sprite optionRows;
    /**
     * Three-card sheet (resource 345) drawn at the top of the top-scores page.
     */
    private Sprite cardImage;
    private AnimPlayer messagePanel;
    private AnimPlayer cascadeEffect;
    /**
     * True from the start of a level until play returns to the main menu. It decides whether
     * options, help and top scores go back to the in-game menu (state 4) or the main menu, and
     * which track plays.
     */
    public boolean inGame;
    /**
     * Main-menu labels (resource 648) in nine rows, one per menuIndex value.
     */
    private Sprite menuLabels;
    private boolean gameOver;
    private boolean timeUp;
    private boolean bonusFlag;
    private AnimPlayer effectAnim;

    /**
     * Notice (resource 599) shown while state 38 replaces the board, released by number when the
     * new board has settled.
     */
    private Sprite shuffleSprite;


  /**
   * Cell pitch in pixels. Six cells span 228, which is also the size of paintPlay's clip and of
   * scrollBoard's shift.
   */
  private static final int S_TILE_SIZE = 38;
  /**
   * Half a cell. slideTile moves tiles by this much per call, so a swap takes two calls.
   */
  private static final int S_TILE_HALF = S_TILE_SIZE / 2;

  //===========================================================================
  //  Constants
  //===========================================================================

  private static final int GRID_ANCHOR_X = 6;
  /**
   * The board's top-left corner is (6,16), so cell (row, col) is centred at (25 + 38*col, 35 +
   * 38*row). This gives the cursor ranges 25 to 215 and 35 to 225 used by the key handlers.
   */
  private static final int GRID_ANCHOR_Y = 16;

  /**
   * Level-1 tutorial stages in the order they occur: 4 waits for the cursor to reach the hint
   * cell, 5 marks its arrival, 6 waits for the gem to be picked, and 7 marks the pick. State 40
   * then moves 7 on to 8.
   */
  private static final int TUTORIAL_MOVE_CURSOR = 4;
  private static final int TUTORIAL_PICK_GEM = 6;
  private static final int TUTORIAL_GEM_PICKED = 7;
  private static final int TUTORIAL_CURSOR_ARRIVED = 5;

  //===========================================================================
  //  Rendering
  //===========================================================================

  // Static fields
  public static int marker = 0;
	/**
	 * Label (resource 598) drawn with the target score on the slide-in and target pages.
	 */
	private Sprite targetLabel;
	/**
	 * Bottom banner (resource 601) drawn on the score page.
	 */
	private Sprite bottomBanner;

	private int bestScore2;

    /**
     * Selects one of three shake tables and restarts it. Each table holds (x, y) pairs read two at
     * a time, so the index goes back to 0 to keep pairs aligned. Any other mode keeps the previous
     * table. Both timestamps are taken at the end: shakeStepTime paces the steps, shakeStartTime marks
     * the start for the duration check in updateShake.
     */
    public static final void setShakeMode(short mode) {
        // 设置震动模数
        shakeMode = mode;
        shakeIndex = 0;
        switch (shakeMode) {
            case 1:
                shakeTable = new short[] { 0, -1, 0, 0, 0, 1, 0, 0 };
                break;

            case 2:
                shakeTable = new short[] { -2, 0, 0, 0, 2, 0, 0, 0 };
                break;

            case 3:
                shakeTable = new short[] { -2, 0, 0, 2, 2, 0, 0, -2 };
                break;
            default:
                break;
        }
        shakeStepTime = System.currentTimeMillis();
        shakeStartTime = shakeStepTime;
    }

    /**
     * Advances the shake by at most one pair every 10 ms and reports whether it is still running.
     * Requires a prior setShakeMode with mode 1 to 3 so that shakeTable is set. A negative
     * runTime never expires; otherwise it returns false once runTime ms have passed since
     * setShakeMode, and clears shakeActive.
     */
    public final boolean updateShake(long runTime) {
        // Steps happen only after at least 10 ms since the last one, so the shake runs at most one
        // step per call whatever the tick rate.
        if (System.currentTimeMillis() - shakeStepTime >= 10L) {
            switch (shakeMode) {
                case 1:
                case 2:
                case 3:
                    // The pair is read at shakeIndex and shakeIndex + 1. Every table has an
                    // even length (8), so the second read stays in range.
                    offsetX = shakeTable[shakeIndex];
                    offsetY = shakeTable[shakeIndex + 1];
                    break;
            }
            shakeIndex += 2;
            shakeIndex = ((shakeIndex >= shakeTable.length) ? 0 : shakeIndex);
            shakeStepTime = System.currentTimeMillis();
            // Each step adds the pair to every tile's current position rather than to a fixed
            // base. The four pairs of each table sum to zero; for mode 3, x moves by -2, 0, +2, 0
            // and y by 0, +2, 0, -2, so the tiles are back in place after a whole cycle.
            for (int row = 0; row < 6; row++) {
                for (int col = 0; col < 6; col++) {
                    tiles[row][col].moveTo(tiles[row][col].x + offsetX, tiles[row][col].y + offsetY);
                }
            }
            if (shakeActive) {
                if (timeBarEndAnim != null) {
                    // Like the tiles, timeBarEndAnim moves relative to where it already is.
                    timeBarEndAnim.setPosition(timeBarEndAnim.posX + offsetX, timeBarEndAnim.posY + offsetY);
                }
                if (character != null) {
                    // character and counter_img are set from fixed base positions plus the offset,
                    // so they do not drift.
                    character.moveTo(27 + offsetX, 304 + offsetY);
                }
                if (counter_img != null) {
                    counter_img.setPosition(offsetX, 308 + offsetY);
                }
            }
        }

        // 负数表示持续震动
        if (runTime < 0L) {
            return true;
        }

        // Measured from shakeStartTime, not shakeStepTime, which moves forward on every step.
        if (System.currentTimeMillis() - shakeStartTime >= runTime) {
            shakeActive = false;
            return false;
        }
        return true;
    }

    /**
     * Only the offsets are zeroed. Tiles already moved by updateShake keep their position, and
     * shakeIndex waits for the next setShakeMode.
     */
    public final void resetShake() {
        offsetX = 0;
        offsetY = 0;
    }

    /**
     * Sets defaults that loadRecords either saves as the first values or replaces with stored
     * ones. tiles, gemLayer, itemStock and saveStore are not created here, so initGame must run
     * before any play or saving.
     */
    public GameScreen() {
        slideOffset = 0;
        cursorCol = 0;
        cursorRow = 0;
        trapCount = 2;
        slideX = 0;
        vibration = 1;
        // -1 means no hint cell is known. drawArrow and useItem index tiles with these, so
        // findHint must have found one before they are called.

        hintRow = -1;
        hintCol = -1;
        tutorialStep = -1;

        menuItems = new String[] { "Bắt đầu trò chơi",
                "Để tiếp tục trò chơi", "", "Thiết lập game",
                "Trợ giúp", "Top Games", "Giới thiệu về trò chơi",
                "Thêm Trò chơi", "Thoát Game" };

        String[] s = new String[] { "Trở lại Game", "Điều kiện chiến thắng", "Top Games",
                "Thiết lập game", "Trợ giúp", "Quay lại menu chính" };
        helpTexts = new String[] { "Ph\u00edm tr\u00e1i: Tr\u1edf v\u1ec1/Menu\nPh\u00edm ph\u1ea3i: v\u1eadt ph\u1ea9m h\u1ed7 tr\u1ee3\nPh\u00edm gi\u1eefa ho\u1eb7c ph\u00edm 5: Ch\u1ecdn\nPh\u00edm m\u0169i t\u00ean ho\u1eb7c ph\u00edm s\u1ed1 4/6/2/8: Tr\u00e1i/ph\u1ea3i/l\u00ean/xu\u1ed1ng\nT\u1ea5n c\u00f4ng zombie b\u1eb1n c\u00e1ch s\u1eafp x\u1ebfp item " };
        topNames = new String[] { "xxxx", "xxxx", "xxxx",
                "xxxx", "xxxx" };
        this.characterIdle = true;
        this.topScores = new int[] { 0, 0, 0, 0, 0 };
        this.latestName = "xxxx";
        this.scoreMultiplier = 1;

        labels = new String[] { "Thời gian truy cập", "Sunshine Hướng dẫn", "Làm lại", "Nhân 2 điểm",
                "Đầy đủ câu chuyện" };

        String[] labels2 = new String[] { "Props để mua thời gian để truy cập, là 2 nhân dân tệ",
                "Sunshine đạo cụ hướng dẫn mua hàng, là 2 nhân dân tệ",
                "trình bày lại các nhà máy mua đạo cụ, là 2 nhân dân tệ",
                "Mua điểm hai đạo cụ, là 2 nhân dân tệ" };

        String[] s3 = new String[] { "01", "02", "03", "04" };

        flyingGems = new Vector();
        this.pendingMusic = "";
        this.chargeTag = "evaCharge";

        this.recordStore = new RecordStore2();
        this.costs = new int[] { 4, 2 };
        // One small system font shared by every page. paint sets it before drawing, and
        // drawWrappedText measures with it.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        new ActorTable();
    }

    /**
     * Builds the 6x6 boards and loads the save. itemStock must exist before loadRecords, which both
     * fills it and writes it.
     */
    public final void initGame() {

        ResourceManager.configure(null, 10, 4000000);

        ResourceManager.stop();
        // Both grids exist from here on. fillBoard, releaseResources and every board loop index
        // them without checking the arrays for null.
        this.tiles = new Actor[6][6];
        this.gemLayer = new Actor[6][6];
        this.itemStock = new int[3];
        // The cursor starts on cell (0,0), whose centre is (25,35).
        this.cursorX = 25;
        this.cursorY = 35;
        // initAssets writes the default itemStock and scoreMultiplier, and the loadRecords call
        // below either saves those defaults or overwrites them with the stored values.
        this.initAssets();
        this.loadRecords();
        // savedLevel is loaded from record 1 by loadRecords, so this check has to follow it.
        if (this.savedLevel > 1) {
            this.menuIndex = 1;
        }
        // Start with the splash. updateSplash later moves to phase 2 and the main menu.
        this.phase = 1;
    }

    /**
     * Replaces character with a new Actor spawned at (-20, 197). For n below 9 the first argument is
     * n + 9, e.g. 3 gives 12. From 9 up, the value repeats every 8: (n - 1) % 8 == 0 gives 18, so
     * 9 and 17 give 18 and 16 gives 17. For n = -1 the first branch gives 8, then the last check
     * changes it to 10.
     */
    public final void spawnCharacter(final int n) {
        if (n < 9) {
            this.character = new Actor(n + 9, -20, 197);
        } else if ((n - 1) % 8 == 0) {
            this.character = new Actor(18, -20, 197);
        } else if ((n - 2) % 8 == 0) {
            this.character = new Actor(19, -20, 197);
        } else if ((n - 3) % 8 == 0) {
            this.character = new Actor(20, -20, 197);
        } else if ((n - 4) % 8 == 0) {
            this.character = new Actor(21, -20, 197);
        } else if ((n - 5) % 8 == 0) {
            this.character = new Actor(14, -20, 197);
        } else if ((n - 6) % 8 == 0) {
            this.character = new Actor(15, -20, 197);
        } else if ((n - 7) % 8 == 0) {
            this.character = new Actor(16, -20, 197);
        } else if ((n - 8) % 8 == 0) {
            this.character = new Actor(17, -20, 197);
        }
        if (n == -1) {
            this.character = new Actor(10, -20, 197);
        }
    }

    /**
     * Opens the save, or creates and fills it from the current field values when it does not
     * exist. Record layout: 1 savedLevel, 2 savedScore, 3..12 five name/score pairs (entry k
     * at 2k+3 and 2k+4), 13 scoreMultiplier, 14..16 itemStock[0..2], 17 bestLevel, 18 challengeBest, 19
     * challengeNoticeShown.
     */
    private void loadRecords() {
        boolean b = true;
        try {
            // Opening without the create flag fails when the store does not exist yet, which is
            // how a first run is detected.
            this.saveStore = RecordStore.openRecordStore("SaveEvaRMSV1.2", false);
        } catch (Exception ex) {
            b = false;
            ex.printStackTrace();
        }
        if (!b) {
            // 首次运行：创建存档并写入默认值
            try {
                this.saveStore = RecordStore.openRecordStore("SaveEvaRMSV1.2", true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            int n = 0;
            int i = 0;
            // RecordStore gives added records ids 1, 2, 3 and so on in order, so each
            // addEmptyRecord creates the id that the following write fills.
            this.addEmptyRecord();
            this.addEmptyRecord();
            this.writeRecordInt(1, this.savedLevel);
            this.writeRecordInt(2, this.savedScore);
            // i steps by 2 and n by 1, so the loop runs 5 times and writes records 3..12 for
            // topNames[0..4] and topScores[0..4].
            while (i < 10) {
                this.addEmptyRecord();
                this.addEmptyRecord();
                this.writeRecordString(i + 3, this.topNames[n]);
                this.writeRecordInt(i + 4, this.topScores[n]);
                ++i;
                ++i;
                ++n;
            }
            this.addEmptyRecord();
            this.writeRecordInt(13, this.scoreMultiplier);
            this.addEmptyRecord();
            this.writeRecordInt(14, this.itemStock[0]);
            this.addEmptyRecord();
            this.writeRecordInt(15, this.itemStock[1]);
            this.addEmptyRecord();
            this.writeRecordInt(16, this.itemStock[2]);
            this.addEmptyRecord();
            this.writeRecordInt(17, this.bestLevel);
            this.addEmptyRecord();
            this.writeRecordInt(18, this.challengeBest);
            this.addEmptyRecord();
            this.writeRecordInt(19, this.challengeNoticeShown);
        } else {
            // readRecordInt gives 0 for a missing or too-short record, so damaged entries load as
            // zeros.
            this.savedLevel = this.readRecordInt(1);
            this.savedScore = this.readRecordInt(2);
            int n2 = 0;
            for (int i = 0; i < 5; ++i) {
                this.topNames[i] = this.readRecordString(n2 + 3);
                this.topScores[i] = this.readRecordInt(n2 + 4);
                ++n2;
                ++n2;
            }
            this.scoreMultiplier = this.readRecordInt(13);
            this.itemStock[0] = this.readRecordInt(14);
            this.itemStock[1] = this.readRecordInt(15);
            this.itemStock[2] = this.readRecordInt(16);
            this.bestLevel = this.readRecordInt(17);
            this.challengeBest = this.readRecordInt(18);
            this.challengeNoticeShown = this.readRecordInt(19);
        }
    }

    /**
     * Thin wrapper over writeRecordInt, used for the progress records 1, 2 and 17.
     */
    private void storeInt(final int n, final int n2) {
        this.writeRecordInt(n, n2);
    }

    /**
     * Renames entry 0, which pushTopScore has just filled with the score, and saves the name to
     * record 3. The score in record 4 is not touched.
     */
    public final void setPlayerName(final String latestName) {

        this.latestName = latestName;
        this.topNames[0] = this.latestName;
        this.writeRecordString(3, this.topNames[0]);
    }

    /**
     * Shifts entries 0 to 3 down to 1 to 4, working from the bottom up so each entry is copied
     * before it is overwritten, and drops entry 4. Each moved entry is saved to records 2i+3 and
     * 2i+4. Callers only compare the score with topScores[0], so the new score always becomes the
     * top entry.
     */
    private void pushTopScore() {
        for (int i = 4; i > 0; --i) {
            this.topNames[i] = this.topNames[i - 1];
            this.topScores[i] = this.topScores[i - 1];
            this.writeRecordString(i * 2 + 3, this.topNames[i]);
            this.writeRecordInt(i * 2 + 4, this.topScores[i]);
        }
        this.topNames[0] = this.latestName;
        // The new top entry pairs latestName with score.
        this.topScores[0] = this.score;
        this.writeRecordString(3, this.topNames[0]);
        this.writeRecordInt(4, this.topScores[0]);
    }

    /**
     * Draws an arrow next to the hint cell on the side given by n (hintDir): resource 646 above or
     * below, 645 left or right. For n = 0 it sits at (x - 7, y - 33) of the tile. hintRow and
     * hintCol must name a real cell.
     */
    public final void drawArrow(final Graphics graphics, final int n) {
        switch (n) {
            case 0: {

                Resource.drawById(graphics, 646, this.tiles[this.hintRow][this.hintCol].x - 7,
                        this.tiles[this.hintRow][this.hintCol].y - 18 - 15, 0);
                break;
            }
            case 1: {

                Resource.drawById(graphics, 646, this.tiles[this.hintRow][this.hintCol].x - 7,
                        this.tiles[this.hintRow][this.hintCol].y + 18 - 15, 0);
                break;
            }
            case 2: {

                Resource.drawById(graphics, 645, this.tiles[this.hintRow][this.hintCol].x - 18 - 15,
                        this.tiles[this.hintRow][this.hintCol].y - 10, 0);
                break;
            }
            case 3: {

                Resource.drawById(graphics, 645, this.tiles[this.hintRow][this.hintCol].x + 18 - 15,
                        this.tiles[this.hintRow][this.hintCol].y - 10, 0);
                break;
            }
        }
    }

    /**
     * Applies item n and then releases the item screen's cached images, whatever n was.
     * frameImage, frameCorner, bannerSprite, stockDigits, itemButtons and itemIcons are dereferenced

     * without checks, so they must be loaded. Only mainBackground and pageTitles may be null.
     */
    public final void useItem(final int n) {
        switch (n) {
            case 0: {
                // Only applied below 970, which keeps timeLimit under 1000: 969 becomes 999.
                // Otherwise nothing is spent, but the phase still changes.
                if (this.timeLimit < 970L) {
                    this.timeLimit += 30L;
                    --this.itemStock[0];
                    // Each item count is saved to its own record as soon as it changes:
                    // itemStock[0..2] go to 14..16.
                    this.writeRecordInt(14, this.itemStock[0]);
                }
                this.phase = 10;
                break;
            }
            case 1: {
                // The hint item is spent only when findHint reports a hint. If none is found,
                // neither the phase nor the count changes.
                this.findHint();
                if (this.hintAvailable) {
                    this.cursorX = this.tiles[this.hintRow][this.hintCol].x;
                    this.cursorY = this.tiles[this.hintRow][this.hintCol].y;
                    // row and col are the grid cell that applyTileEffect uses to index tiles.
                    this.cursorRow = this.tiles[this.hintRow][this.hintCol].row;
                    this.cursorCol = this.tiles[this.hintRow][this.hintCol].col;
                    --this.itemStock[1];
                    this.writeRecordInt(15, this.itemStock[1]);
                    this.playState = 30;
                    this.phase = 10;
                    break;
                }

                break;
            }

            // The board-replacement item goes straight to state 38, which slides the board out and
            // refills it. The item page calls useItem only when itemStock[2] is positive.
            case 2: {
                this.phase = 10;
                this.playState = 38;
                --this.itemStock[2];
                this.writeRecordInt(16, this.itemStock[2]);
                break;
            }
            case 3: {
                // Saved straight to record 13, the same record loadRecords reads scoreMultiplier from.
                this.scoreMultiplier = 2;
                this.writeRecordInt(13, this.scoreMultiplier);
                this.phase = 10;
                break;
            }
        }
        // 释放道具界面用到的资源
        if (this.mainBackground != null) {
            ResourceManager.removeCached(this.mainBackground.id);
            this.mainBackground = null;
        }

        ResourceManager.removeCached(this.frameImage.id);
        this.frameImage = null;
        if (this.pageTitles != null) {
            ResourceManager.removeCached(this.pageTitles.id);
            this.pageTitles = null;
        }
        ResourceManager.removeCached(this.frameCorner.id);
        this.frameCorner = null;

        ResourceManager.removeCached(this.bannerSprite.id);
        this.bannerSprite = null;
        ResourceManager.removeCached(this.stockDigits.id);
        this.stockDigits = null;
        ResourceManager.removeCached(this.itemButtons.id);
        this.itemButtons = null;
        ResourceManager.removeCached(this.itemIcons.id);

        this.itemIcons = null;
        // 93 and 343 are the ids that itemIcons and itemButtons are loaded from, released here by
        // number.
        ResourceManager.removeCached(93);
        ResourceManager.removeCached(343);
    }

    /**
     * Applies the clearing effect of actor.kind by setting matched on tiles. The actor's row and
     * col give its cell on the 6x6 board. Every call, even an unknown
     * kind, sets specialFired and counts one action.
     */
    public final void applyTileEffect(final Actor actor) {
        switch (actor.kind) {
            case 1: {
                for (int i = 0; i < 6; ++i) {
                    for (int j = 0; j < 6; ++j) {
                        // Kind 1 matches every tile on the board with the same refId as the actor.
                        if (this.tiles[i][j].getRefId() == actor.getRefId()) {
                            if (this.level == 3 && this.tutorialStep == 2) {
                                this.tutorialStep = 3;
                            }
                            this.tiles[i][j].matched = true;
                            // Only one lightningSparkle is made, placed at the first matching tile found
                            // scanning row by row.
                            if (this.lightningSparkle == null) {
                                this.lightningSparkle = new AnimPlayer(Resource.getImageRes(146),
                                        this.tiles[i][j].x, this.tiles[i][j].y);
                                this.lightningSparkle.setAction(0, 0);
                            }
                        }
                    }
                }
                this.lightningFired = true;
                this.shakeActive = true;
                setShakeMode((short) 3);
                if (this.vibration == 1) {
                    Display.getDisplay(MainMIDlet.getInstance()).vibrate(250);
                }
                break;
            }
            case 2: {
                // 清除周围 3x3 范围
                final int row = actor.row;
                final int col = actor.col;
                this.blastX = actor.x;
                this.blastY = actor.y;
                // Kind 2 matches the up-to-eight neighbours; the tile at the centre is not changed
                // here. Each neighbour is bounds-checked on its own, so edge and corner cells
                // clear fewer tiles, e.g. a corner clears three.
                if (row - 1 >= 0 && col - 1 >= 0) {
                    this.tiles[row - 1][col - 1].matched = true;
                    if (this.tiles[row - 1][col - 1].getRefId() == 72) {
                        // Each cleared tile with refId 72 lowers trapCount by one.
                        --this.trapCount;
                    }
                    // Matching a locked tile drops lockAnim.
                    if (this.tiles[row - 1][col - 1].locked) {
                        this.lockAnim = null;
                    }
                }
                if (row - 1 >= 0) {
                    this.tiles[row - 1][col].matched = true;
                    if (this.tiles[row - 1][col].getRefId() == 72) {
                        --this.trapCount;
                    }
                    if (this.tiles[row - 1][col].locked) {
                        this.lockAnim = null;
                    }
                }
                if (row - 1 >= 0 && col + 1 < 6) {
                    this.tiles[row - 1][col + 1].matched = true;
                    if (this.tiles[row - 1][col + 1].getRefId() == 72) {
                        --this.trapCount;
                    }
                    if (this.tiles[row - 1][col + 1].locked) {
                        this.lockAnim = null;
                    }
                }
                if (col - 1 >= 0) {
                    this.tiles[row][col - 1].matched = true;
                    if (this.tiles[row][col - 1].getRefId() == 72) {
                        --this.trapCount;
                    }
                    if (this.tiles[row][col - 1].locked) {
                        this.lockAnim = null;
                    }
                }
                if (col + 1 < 6) {
                    this.tiles[row][col + 1].matched = true;
                    if (this.tiles[row][col + 1].getRefId() == 72) {
                        --this.trapCount;
                    }
                    if (this.tiles[row][col + 1].locked) {
                        this.lockAnim = null;
                    }
                }
                if (row + 1 < 6 && col - 1 >= 0) {
                    this.tiles[row + 1][col - 1].matched = true;
                    if (this.tiles[row + 1][col - 1].getRefId() == 72) {
                        --this.trapCount;
                    }
                    if (this.tiles[row + 1][col - 1].locked) {
                        this.lockAnim = null;
                    }
                }
                if (row + 1 < 6) {
                    this.tiles[row + 1][col].matched = true;
                    if (this.tiles[row + 1][col].getRefId() == 72) {
                        --this.trapCount;
                    }
                    if (this.tiles[row + 1][col].locked) {
                        this.lockAnim = null;
                    }
                }
                if (row + 1 < 6 && col + 1 < 6) {
                    this.tiles[row + 1][col + 1].matched = true;
                    if (this.tiles[row + 1][col + 1].getRefId() == 72) {
                        --this.trapCount;
                    }
                    if (this.tiles[row + 1][col + 1].locked) {
                        this.lockAnim = null;
                    }
                }

                this.blastFired = true;
                this.burstSparkle = new AnimPlayer(Resource.getImageRes(616),
                        actor.x, actor.y);
                this.burstSparkle.setAction(0, 0);
                this.shakeActive = true;
                setShakeMode((short) 3);
                if (this.vibration == 1) {
                    Display.getDisplay(MainMIDlet.getInstance()).vibrate(250);
                }
                break;
            }

            case 3: {

                // Kind 3 matches nothing itself. It starts the freeze animation at (27, 304), the same
                // base position updateShake uses for character.
                this.freezeAnim = new AnimPlayer(Resource.getImageRes(85),
                        27, 304, 0);
                this.freezeAnim.setAction(0, -1);
                this.freezeAnim.setAction(0, 0);
                this.freezeTicks = 0;
                this.timeFrozen = true;
                this.freezeFired = true;
                break;
            }
            case 4: {
                // 清除所在的整行与整列
                final int row = actor.row;
                final int col = actor.col;
                this.crossX = actor.x;
                this.crossY = actor.y;
                // Kind 4 matches the whole row and then the whole column; the crossing tile is
                // simply set twice. Unlike kind 2, refId 72 tiles do not change trapCount here.
                for (int i = 0; i < 6; ++i) {
                    this.tiles[row][i].matched = true;
                    if (this.tiles[row][i].locked) {
                        this.lockAnim = null;
                    }
                }
                for (int i = 0; i < 6; ++i) {
                    this.tiles[i][col].matched = true;
                    if (this.tiles[i][col].locked) {
                        this.lockAnim = null;
                    }
                }

                this.crossFired = true;
                this.burstSparkle = new AnimPlayer(Resource.getImageRes(616),
                        actor.x, actor.y);
                this.burstSparkle.setAction(0, 0);
                this.shakeActive = true;
                setShakeMode((short) 3);
                // Vibrates for 250 ms only while vibration is 1, as the other kinds do.
                if (this.vibration == 1) {
                    Display.getDisplay(MainMIDlet.getInstance()).vibrate(250);
                }
                break;
            }
        }
        // These run after the switch for every kind, so from the first effect onward findMatches
        // queues no new specials until the fall ends in state 22.
        this.specialFired = true;
        ++this.actionCount;
    }


    /**
     * Draws the sparkle of an effect mode, moving one shared AnimPlayer between paints. Mode 2
     * paints it five times, at (x,y) and on the four diagonal neighbours. Mode 4 paints it along
     * row y and column x. Mode 1 paints lightningSparkle over every tile whose refId is 73. The
     * caller must check that the sparkle exists.
     */
    public final void drawSpecialEffect(Graphics graphics, int x, int y, int mode) {
        if (mode == 2) {
            // centre and four diagonal corners
            burstSparkle.setPosition(x - S_TILE_SIZE, y - S_TILE_SIZE);
            burstSparkle.paint(graphics, 0);
            burstSparkle.setPosition(x + S_TILE_SIZE, y - S_TILE_SIZE);
            burstSparkle.paint(graphics, 0);
            burstSparkle.setPosition(x - S_TILE_SIZE, y + S_TILE_SIZE);
            burstSparkle.paint(graphics, 0);
            burstSparkle.setPosition(x + S_TILE_SIZE, y + S_TILE_SIZE);
            burstSparkle.paint(graphics, 0);
            burstSparkle.setPosition(x, y);
            burstSparkle.paint(graphics, 0);
            return;
        }
        if (mode == 4) {
            // a cross along the whole row and column
            for (int step = 0; step < 6; step++) {
                // step * 230 / 5 gives 0, 46, 92, 138, 184 and 230, six positions across the
                // screen.
                burstSparkle.setPosition(step * 230 / 5, y);
                burstSparkle.paint(graphics, 0);
                burstSparkle.setPosition(x, step * 230 / 5);
                burstSparkle.paint(graphics, 0);
            }
            return;
        }
        if (mode == 1) {
            for (int row = 0; row < 6; row++) {
                for (int col = 0; col < 6; col++) {
                    if (tiles[row][col].getRefId() == 73) {
                        lightningSparkle.setPosition(tiles[row][col].x, tiles[row][col].y);
                        lightningSparkle.paint(graphics, 0);
                    }
                }
            }
            return;
        }
    }

    /**
     * Both trap kinds pick cells at random and may repeat, so type 1 can change fewer than count
     * distinct cells. trapUsed is set for any type, including values that change nothing.
     */
    public final void applyTrap(int type, int count) {
        if (type == 1) {
            // replace random tiles with new ones of type 9
            for (int n = 0; n < count; n++) {
                int row = RandomUtil.nextInt(6);
                int col = RandomUtil.nextInt(6);
                int tileX = tiles[row][col].x;
                int tileY = tiles[row][col].y;
                // The gemLayer slot at the same cell is cleared as well, so no refill gem stays
                // there.
                tiles[row][col] = null;
                gemLayer[row][col] = null;
                // The new kind-9 tile takes the old pixel position, and its row and col are set so
                // later scans find it at its cell.
                tiles[row][col] = new Actor(9, tileX, tileY);
                tiles[row][col].row = row;
                tiles[row][col].col = col;
            }
        } else if (type == 0) {
            // lock a random tile
            int row = RandomUtil.nextInt(6);
            int col = RandomUtil.nextInt(6);
            tiles[row][col].locked = true;
            // There is only one lockAnim, so a second lock replaces the marker. updatePlay moves
            // it to the last locked tile found in scan order.
            lockAnim = new AnimPlayer(Resource.getImageRes(82), 0, 0);
            lockAnim.setAction(0, -1);
        }
        trapUsed = true;
    }

    /**
     * Marks runs of three or more equal refIds, first along rows and then along columns. Each
     * extension of a run marks its first two tiles and the extending tile again, so all tiles of a
     * longer run end up marked. Tiles with refId 72 never start a run. It then fires the effects
     * of matched specials and queues new specials for matched plain gems.
     */
    public final void findMatches() {
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 4; col++) {
                if (tiles[row][col].getRefId() == tiles[row][col + 1].getRefId()) {
                    int col2 = col + 2;
                    do {
                        // A run of exactly two stops here without marking anything. For refIds A A
                        // A B in columns 0 to 3, start column 0 marks columns 0 to 2, and start
                        // column 1 finds B at column 3 and adds nothing.
                        if (col2 > 5 || tiles[row][col].getRefId() != tiles[row][col2].getRefId() || tiles[row][col].getRefId() == 72) {
                            break;
                        }
                        cascading = true;
                        // A locked tile in a run is unlocked instead of matched, so it stays on
                        // the board this time. Clearing any lock drops lockAnim and resets
                        // lockTimer.
                        if (tiles[row][col2].locked) {
                            tiles[row][col2].locked = false;
                            lockAnim = null;
                            lockTimer = 0;
                        } else {
                            tiles[row][col2].matched = true;
                        }
                        if (tiles[row][col].locked) {
                            tiles[row][col].locked = false;
                            lockAnim = null;
                            lockTimer = 0;
                        } else {
                            tiles[row][col].matched = true;
                        }
                        if (tiles[row][col + 1].locked) {
                            tiles[row][col + 1].locked = false;
                            lockAnim = null;
                            lockTimer = 0;
                        } else {
                            tiles[row][col + 1].matched = true;
                        }
                    } while (++col2 != 6);
                }
            }
        }
        // Column pass, the same as the row pass with rows and columns exchanged.
        for (int col = 0; col < 6; col++) {
            for (int row = 0; row < 4; row++) {
                if (tiles[row][col].getRefId() == tiles[row + 1][col].getRefId()) {
                    int row2 = row + 2;
                    do {
                        if (row2 > 5 || tiles[row2][col].getRefId() != tiles[row][col].getRefId() || tiles[row][col].getRefId() == 72) {
                            break;
                        }
                        cascading = true;
                        if (tiles[row2][col].locked) {
                            tiles[row2][col].locked = false;
                            lockAnim = null;
                            lockTimer = 0;
                        } else {
                            tiles[row2][col].matched = true;
                        }
                        if (tiles[row][col].locked) {
                            tiles[row][col].locked = false;
                            lockAnim = null;
                            lockTimer = 0;
                        } else {
                            tiles[row][col].matched = true;
                        }
                        if (tiles[row + 1][col].locked) {
                            tiles[row + 1][col].locked = false;
                            lockAnim = null;
                            lockTimer = 0;
                        } else {
                            tiles[row + 1][col].matched = true;
                        }
                    } while (++row2 != 6);
                }
            }
        }
        // Three identical passes let a special that was matched by another special's effect in an
        // earlier pass fire as well.
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 6; col++) {
                if (tiles[row][col].special && tiles[row][col].matched) {
                    applyTileEffect(tiles[row][col]);
                }
            }
        }
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 6; col++) {
                if (tiles[row][col].special && tiles[row][col].matched) {
                    applyTileEffect(tiles[row][col]);
                }
            }
        }
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 6; col++) {
                if (tiles[row][col].special && tiles[row][col].matched) {
                    applyTileEffect(tiles[row][col]);
                }
            }
        }
        // Only matched tiles with rank 0 queue a special for their kind, and nothing is queued
        // while specialFired is set or that kind's own flag is set. Kinds outside 1 to 4
        // are ignored.
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 6; col++) {
                if (tiles[row][col].matched && tiles[row][col].rank == 0 && !specialFired) {
                    switch (tiles[row][col].kind) {
                        case 1:
                            if (!lightningFired) {
                                lightningQueued = true;
                            }
                            break;
                        case 2:
                            if (!blastFired) {
                                blastQueued = true;
                            }
                            break;
                        case 3:
                            if (!freezeFired) {
                                freezeQueued = true;
                            }
                            break;
                        case 4:
                            if (!crossFired) {
                                crossQueued = true;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    // Looks for a move that would make a line of three and remembers where it is.
    public final void findHint() {
        // Every match found overwrites the hint, so the last one in scan order wins. The vertical
        // pass runs second, so a vertical hint replaces any horizontal one. If no move exists,
        // hintAvailable stays false and hintRow, hintCol and hintDir keep their old values.
        hintAvailable = false;
        // Horizontal pass. For a tile X at (row,col) it tries three shapes: X ? X where a tile
        // above or below the gap is X; X X ? where a tile above, below or two to the right of the
        // gap is X; and ? X X where a tile above, below or two to the left of the gap is X.
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 6; col++) {
                if (tiles[row][col].getRefId() != 72) {
                    if (col < 4) {
                        if (tiles[row][col].getRefId() == tiles[row][col + 2].getRefId() && !tiles[row][col + 1].locked) {
                            if (row - 1 >= 0 && tiles[row - 1][col + 1].getRefId() == tiles[row][col].getRefId() && !tiles[row - 1][col + 1].locked) {
                                hintAvailable = true;
                                // hintRow and hintCol take the gap cell's row and col, its grid
                                // indices. hintDir gives where the tile to swap in sits relative
                                // to that cell: 0 above, 1 below, 2 left, 3 right.
                                hintRow = tiles[row][col + 1].row;
                                hintCol = tiles[row][col + 1].col;
                                hintDir = 0;
                            }
                            if (row + 1 < 6 && tiles[row + 1][col + 1].getRefId() == tiles[row][col].getRefId() && !tiles[row + 1][col + 1].locked) {
                                hintAvailable = true;
                                hintRow = tiles[row][col + 1].row;
                                hintCol = tiles[row][col + 1].col;
                                hintDir = 1;
                            }
                        }
                        if (tiles[row][col].getRefId() == tiles[row][col + 1].getRefId() && !tiles[row][col + 2].locked) {
                            if (row - 1 >= 0 && tiles[row - 1][col + 2].getRefId() == tiles[row][col].getRefId() && !tiles[row - 1][col + 2].locked) {
                                hintAvailable = true;
                                hintRow = tiles[row][col + 2].row;
                                hintCol = tiles[row][col + 2].col;
                                hintDir = 0;
                            }
                            if (row + 1 < 6 && tiles[row + 1][col + 2].getRefId() == tiles[row][col].getRefId() && !tiles[row + 1][col + 2].locked) {
                                hintAvailable = true;
                                hintRow = tiles[row][col + 2].row;
                                hintCol = tiles[row][col + 2].col;
                                hintDir = 1;
                            }
                            if (col + 3 < 6 && tiles[row][col + 3].getRefId() == tiles[row][col].getRefId() && !tiles[row][col + 3].locked) {
                                hintAvailable = true;
                                hintRow = tiles[row][col + 2].row;
                                hintCol = tiles[row][col + 2].col;
                                hintDir = 3;
                            }
                        }
                    }
                    // For example, X at (2,1) and (2,2) with X at (1,0): the pair starts at column
                    // 1, cell (2,0) can be filled from above, so the hint is cell (2,0) with
                    // hintDir 0.
                    if (col > 0 && col < 5 && tiles[row][col].getRefId() == tiles[row][col + 1].getRefId() && !tiles[row][col - 1].locked) {
                        if (row - 1 >= 0 && tiles[row - 1][col - 1].getRefId() == tiles[row][col].getRefId() && !tiles[row - 1][col - 1].locked) {
                            hintAvailable = true;
                            hintRow = tiles[row][col - 1].row;
                            hintCol = tiles[row][col - 1].col;
                            hintDir = 0;
                        }
                        if (row + 1 < 6 && tiles[row + 1][col - 1].getRefId() == tiles[row][col].getRefId() && !tiles[row + 1][col - 1].locked) {
                            hintAvailable = true;
                            hintRow = tiles[row][col - 1].row;
                            hintCol = tiles[row][col - 1].col;
                            hintDir = 1;
                        }
                        if (col - 2 >= 0 && tiles[row][col - 2].getRefId() == tiles[row][col].getRefId() && !tiles[row][col - 2].locked) {
                            hintAvailable = true;
                            hintRow = tiles[row][col - 1].row;
                            hintCol = tiles[row][col - 1].col;
                            hintDir = 2;
                        }
                    }
                }
            }
        }
        // Vertical pass, mirroring the horizontal one with rows and columns exchanged. Its results
        // replace any horizontal hint found above.
        for (int col = 0; col < 6; col++) {
            for (int row = 0; row < 6; row++) {
                if (tiles[row][col].getRefId() != 72) {
                    if (row < 4) {
                        if (tiles[row][col].getRefId() == tiles[row + 2][col].getRefId() && !tiles[row + 1][col].locked) {
                            if (col - 1 >= 0 && tiles[row + 1][col - 1].getRefId() == tiles[row][col].getRefId() && !tiles[row + 1][col - 1].locked) {
                                hintAvailable = true;
                                hintRow = tiles[row + 1][col].row;
                                hintCol = tiles[row + 1][col].col;
                                hintDir = 2;
                            }
                            if (col + 1 < 6 && tiles[row + 1][col + 1].getRefId() == tiles[row][col].getRefId() && !tiles[row + 1][col + 1].locked) {
                                hintAvailable = true;
                                hintRow = tiles[row + 1][col].row;
                                hintCol = tiles[row + 1][col].col;
                                hintDir = 3;
                            }
                        }
                        if (tiles[row][col].getRefId() == tiles[row + 1][col].getRefId() && !tiles[row + 2][col].locked) {
                            if (col - 1 >= 0 && tiles[row + 2][col - 1].getRefId() == tiles[row][col].getRefId() && !tiles[row + 2][col - 1].locked) {
                                hintAvailable = true;
                                hintRow = tiles[row + 2][col].row;
                                hintCol = tiles[row + 2][col].col;
                                hintDir = 2;
                            }
                            if (row + 3 < 6 && tiles[row + 3][col].getRefId() == tiles[row][col].getRefId() && !tiles[row + 3][col].locked) {
                                hintAvailable = true;
                                hintRow = tiles[row + 2][col].row;
                                hintCol = tiles[row + 2][col].col;
                                hintDir = 1;
                            }
                            if (col + 1 < 6 && tiles[row + 2][col + 1].getRefId() == tiles[row][col].getRefId() && !tiles[row + 2][col + 1].locked) {
                                hintAvailable = true;
                                hintRow = tiles[row + 2][col].row;
                                hintCol = tiles[row + 2][col].col;
                                hintDir = 3;
                            }
                        }
                    }
                    if (row > 0 && row < 5 && tiles[row][col].getRefId() == tiles[row + 1][col].getRefId() && !tiles[row - 1][col].locked) {
                        if (col - 1 >= 0 && tiles[row - 1][col - 1].getRefId() == tiles[row][col].getRefId() && !tiles[row - 1][col - 1].locked) {
                            hintAvailable = true;
                            hintRow = tiles[row - 1][col].row;
                            hintCol = tiles[row - 1][col].col;
                            hintDir = 2;
                        }
                        if (row - 2 >= 0 && tiles[row - 2][col].getRefId() == tiles[row][col].getRefId() && !tiles[row - 2][col].locked) {
                            hintAvailable = true;
                            hintRow = tiles[row - 1][col].row;
                            hintCol = tiles[row - 1][col].col;
                            hintDir = 0;
                        }
                        if (col + 1 < 6 && tiles[row - 1][col + 1].getRefId() == tiles[row][col].getRefId() && !tiles[row - 1][col + 1].locked) {
                            hintAvailable = true;
                            hintRow = tiles[row - 1][col].row;
                            hintCol = tiles[row - 1][col].col;
                            hintDir = 3;
                        }
                    }
                }
            }
        }
    }

    // For each pending kind, turns the first tile of that kind into a special one unless one already exists.
    public final void spawnSpecials() {
        // found only breaks the row loop after a whole row has been scanned, which is enough,
        // because a hit anywhere sets it.
        if (lightningQueued) {
            int found = 0;
            for (int row = 0; row < 6; row++) {
                for (int col = 0; col < 6; col++) {
                    if (tiles[row][col].kind == 1 && tiles[row][col].special) {
                        found = 1;
                    }
                }
                if (found == 1) {
                    break;
                }
            }
            if (found == 0) {
                // Only the first tile of the kind in row-major order is made special. If no tile
                // of that kind is on the board nothing changes, and state 22 clears the queue flag
                // right after this call, so the request is not kept.
                int done = 0;
                for (int row = 0; row < 6; row++) {
                    int col = 0;
                    while (col < 6) {
                        if (tiles[row][col].kind != 1) {
                            col++;
                            continue;
                        }
                        tiles[row][col].makeSpecial();
                        if (level == 3 && tutorialStep == 0) {
                            tutorialStep = 1;
                        }
                        done = 1;
                        break;
                    }
                    if (done == 1) {
                        break;
                    }
                }
            }
        }
        if (blastQueued) {
            int found = 0;
            for (int row = 0; row < 6; row++) {
                for (int col = 0; col < 6; col++) {
                    if (tiles[row][col].kind == 2 && tiles[row][col].special) {
                        found = 1;
                    }
                }
                if (found == 1) {
                    break;
                }
            }
            if (found == 0) {
                int done = 0;
                for (int row = 0; row < 6; row++) {
                    for (int col = 0; col < 6; col++) {
                        if (tiles[row][col].kind == 2) {
                            tiles[row][col].makeSpecial();
                            done = 1;
                            break;
                        }
                    }
                    if (done == 1) {
                        break;
                    }
                }
            }
        }
        if (freezeQueued) {
            int found = 0;
            for (int row = 0; row < 6; row++) {
                for (int col = 0; col < 6; col++) {
                    if (tiles[row][col].kind == 3 && tiles[row][col].special) {
                        found = 1;
                    }
                }
                if (found == 1) {
                    break;
                }
            }
            if (found == 0) {
                int done = 0;
                for (int row = 0; row < 6; row++) {
                    for (int col = 0; col < 6; col++) {
                        if (tiles[row][col].kind == 3) {
                            tiles[row][col].makeSpecial();
                            done = 1;
                            break;
                        }
                    }
                    if (done == 1) {
                        break;
                    }
                }
            }
        }
        // Every path through this last block returns, so nothing can follow it.
        if (crossQueued) {
            int found = 0;
            for (int row = 0; row < 6; row++) {
                for (int col = 0; col < 6; col++) {
                    if (tiles[row][col].kind == 4 && tiles[row][col].special) {
                        found = 1;
                    }
                }
                if (found == 1) {
                    break;
                }
            }
            if (found == 0) {
                int done = 0;
                for (int row = 0; row < 6; row++) {
                    for (int col = 0; col < 6; col++) {
                        if (tiles[row][col].kind == 4) {
                            tiles[row][col].makeSpecial();
                            done = 1;
                            break;
                        }
                    }
                    if (done == 1) {
                        return;
                    }
                }
                return;
            }
            return;
        }
    }

    /**
     * Adds the number of matched tiles to matchedCount without resetting it, so it totals across
     * the level; startLevel sets it back to 0. State 20 calls it once per removal.
     */
    public final void countMatched() {
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 6; col++) {
                if (tiles[row][col].matched) {
                    matchedCount++;
                }
            }
        }
    }

    /**
     * Advances one tick of the current phase; other phases do nothing. Each of the four update
     * methods clears the input state itself.
     */
    public final void update() {
        switch (phase) {
            case 1:
                updateSplash();
                return;
            case 2:
                updateMenu();
                return;
            case 4:
                updateState();
                break;
            case 10:
                updatePlay();
                return;
            default:
                break;
        }
    }

    /**
     * Sets the shared font first so every page measures and draws text with it, then draws the
     * page for the current phase.
     */
    public final void paint(Graphics graphics) {
        graphics.setFont(font);
        switch (phase) {
            case 1:
                paintSplash(graphics);
                return;
            case 2:
                paintMenu(graphics);
                return;
            case 4:
                paint2(graphics);
                break;
            case 10:
                paintPlay(graphics);
                return;
            default:
                break;
        }
    }

    /**
     * ActorTable is reset before any assets are built. With enabled set, the three item stocks start
     * at 5 and scoreMultiplier at 1. Otherwise they start at 20 and scoreMultiplier at 2.
     */
    private void initAssets() {
        ActorTable.reset();
        if (enabled) {
            itemStock[0] = 5;
            itemStock[1] = 5;
            itemStock[2] = 5;
            scoreMultiplier = 1;
        } else {
            itemStock[0] = 20;
            itemStock[1] = 20;
            itemStock[2] = 20;
            scoreMultiplier = 2;
        }
        softKeyLabels = Resource.getBitmap(308);
        // level is still 0 on this first call, which gives kind 9. This character appears on the
        // slide screens until startLevel replaces it.
        spawnCharacter(level);
        character.setAction(5, -1);
        slideAnim = new AnimPlayer(Resource.getImageRes(148), 0, 197);
        slideAnim.setAction(0, -1);
        softKeys = Resource.getBitmap(563);
        bg_page_bg = Resource.getBitmap(341);
        digits = Resource.getBitmap(1);
        hintFrame2 = Resource.getBitmap(636);
        // The splash images are only needed while introStep is 1. updateSplash drops all these
        // references when the sound prompt is answered.
        tileSheet = ImageUtil.loadImage("/L0.png");
        tileImage30 = ImageUtil.scaleImage(tileSheet, 30);
        tileImage60 = ImageUtil.scaleImage(tileSheet, 60);
        tileImage90 = ImageUtil.scaleImage(tileSheet, 90);
        bgImage = ImageUtil.loadImage("/L4.png");
        // The order matches pieceIndex 0 to 3, with index 3 the unscaled sheet.
        frameImages = new Image[]{tileImage30, tileImage60, tileImage90, tileSheet};
        backgroundImage = ImageUtil.loadImage("/L1.png");
        overlayImage = ImageUtil.loadImage("/L2.png");
    }

    /**
     * Loads the play-screen sprites. State 15 calls it on its first frame for startMode 1, 3 and
     * 4, while startMode 2 (next or retried level) keeps the ones already loaded. The time-bar
     * animations are placed from the current timeBarEnd, and updatePlay moves them each tick.
     */
    private void initPlayAssets() {
        blackframe = Resource.getBitmap(344);
        scoreDigits = Resource.getBitmap(0);
        cursorAnim = new AnimPlayer(Resource.getImageRes(92), cursorX, cursorY);
        cursorAnim.setAction(0, -1);
        pickAnim = new AnimPlayer(Resource.getImageRes(84), cursorX, cursorY);
        comboBg = Resource.getBitmap(597);
        characterIdleAnim = new AnimPlayer(Resource.getImageRes(632), 27, 304);
        characterIdleAnim.setAction(0, -1);
        counter_img = new AnimPlayer(Resource.getImageRes(87), 0, 308);
        counter_img.setAction(0, -1);
        // Placed 197 pixels left of timeBarEnd (184 + 13).
        timeBarAnim = new AnimPlayer(Resource.getImageRes(382), timeBarEnd - 184 - 13, 291);
        timeBarAnim.setAction(0, -1);
        timeBarEndAnim = new AnimPlayer(Resource.getImageRes(83), timeBarEnd, 305);
        timeBarEndAnim.setAction(0, -1);
        comboDigits = Resource.getBitmap(600);
        popupDigitsHigh = Resource.getBitmap(387);
        popupDigitsStart = Resource.getBitmap(385);
        popupDigitsRise = Resource.getBitmap(386);
        popupDigitsTop = Resource.getBitmap(388);
        Resource.getBitmap(644);
        lock_cat = Resource.getBitmap(639);
        scoreIcon = Resource.getBitmap(647);
    }

    /**
     * Phase 0 lasts until animTicks passes 20, which is 21 ticks. After that introStep holds at
     * 1 until the animation sends it to 2.
     */
    private void updateSplash() {
        animTicks++;
        if (animTicks > 20) {
            if (introStep < 1) {
                introStep++;
            }
            animTicks = 0;
        }
        if (introStep == 1) {
            // Frames hold 4 ticks up to tick 19. From 20 to 29 they hold 2 ticks each and reach
            // frames 4 and 5. From 30 to 45 they hold 4 ticks again. After 46 pieceIndex stays at
            // 3 until tick 81 moves on to phase 2.
            frame++;
            if (frame < 4) {
                pieceIndex = 0;
            } else if (frame < 8) {
                pieceIndex = 1;
            } else if (frame < 12) {
                pieceIndex = 2;
            } else if (frame < 16) {
                pieceIndex = 3;
            } else if (frame < 20) {
                pieceIndex = 0;
            } else if (frame < 22) {
                pieceIndex = 1;
            } else if (frame < 24) {
                pieceIndex = 2;
            } else if (frame < 26) {
                pieceIndex = 3;
            } else if (frame < 28) {
                pieceIndex = 4;
            } else if (frame < 30) {
                pieceIndex = 5;
            } else if (frame < 34) {
                pieceIndex = 0;
            } else if (frame < 38) {
                pieceIndex = 1;
            } else if (frame < 42) {
                pieceIndex = 2;
            } else if (frame < 46) {
                pieceIndex = 3;
            }
            if (frame > 80) {
                introStep = 2;
            }
        } else if (introStep == 2) {
            // left choice turns sound on, right choice leaves it off
            if (!Input.isPressed(Input.BIT_SOFT_LEFT) && !Input.isTouched((byte) 1, 0, 300, 40, 20)) {
                if (Input.isPressed(Input.BIT_SOFT_RIGHT) || Input.isTouched((byte) 1, 200, 300, 40, 20)) {
                    // Both choices release the splash sprite and drop the intro image references
                    // so they can be reclaimed. After this the menu state runs with state 12.
                    ResourceManager.removeCached(soundPrompt.id);
                    soundPrompt = null;
                    if (tileSheet != null) {
                        tileSheet = null;
                    }
                    if (tileImage30 != null) {
                        tileImage30 = null;
                    }
                    if (tileImage60 != null) {
                        tileImage60 = null;
                    }
                    if (tileImage90 != null) {
                        tileImage90 = null;
                    }
                    if (bgImage != null) {
                        bgImage = null;
                    }
                    if (backgroundImage != null) {
                        backgroundImage = null;
                    }
                    if (overlayImage != null) {
                        overlayImage = null;
                    }
                    if (frameImages != null) {
                        frameImages = null;
                    }
                    // meterLevel 0 means sound off, so switchMusic only stores names until the
                    // options page raises it.
                    meterLevel = 0;
                    // A saved game pre-selects the continue entry of the main menu.
                    if (savedLevel != 0) {
                        menuIndex = 1;
                    }
                    phase = 2;
                    state = 12;
                }
            } else {
                ResourceManager.removeCached(soundPrompt.id);
                soundPrompt = null;
                if (tileSheet != null) {
                    tileSheet = null;
                }
                if (tileImage30 != null) {
                    tileImage30 = null;
                }
                if (tileImage60 != null) {
                    tileImage60 = null;
                }
                if (tileImage90 != null) {
                    tileImage90 = null;
                }
                if (bgImage != null) {
                    bgImage = null;
                }
                if (backgroundImage != null) {
                    backgroundImage = null;
                }
                if (overlayImage != null) {
                    overlayImage = null;
                }
                if (frameImages != null) {
                    frameImages = null;
                }
                // Sound on starts at meterLevel 1, which setVolume receives as 33.
                meterLevel = 1;
                switchMusic("menuMusic");
                audioPlayer.setVolume(meterLevel * 33);
                phase = 2;
                state = 12;
            }
        }
        // Input is cleared every tick, so a press in an earlier phase, in the tick that brings up
        // the prompt or outside the two choice areas is discarded and not carried into the menu.
        Input.clear();
    }

    // Handles the input of the current screen state, then clears the input state.
    private void updateMenu() {
        switch (state) {
            // In-game menu. Its six rows sit at y 70 + 30i, each 30 px high. A touch on a row
            // confirms it at once, while keys only move the highlight.
            case 4:
                if(Input.isTouched((byte)1, 70, 70, 100, 30)){
                    menuIndex=0;
                    applyGameMenuChoice();
                }
                else if(Input.isTouched((byte)1, 70, 100, 100, 30)){
                    menuIndex=1;
                    applyGameMenuChoice();
                }
                else if(Input.isTouched((byte)1, 70, 130, 100, 30)){
                    menuIndex=2;
                    applyGameMenuChoice();
                }
                else if(Input.isTouched((byte)1, 70, 160, 100, 30)){
                    menuIndex=3;
                    applyGameMenuChoice();
                }
                else if(Input.isTouched((byte)1, 70, 190, 100, 30)){
                    menuIndex=4;
                    applyGameMenuChoice();
                }
                else if(Input.isTouched((byte)1, 70, 220, 100, 30)){
                    menuIndex=5;
                    applyGameMenuChoice();
                }
                // Down and up cycle through rows 0 to 5 with wrap-around. Fire or the bottom
                // centre box confirms the highlighted row.
                if(Input.isPressed(Input.BIT_DOWN)){
                    menuIndex++;
                    if(menuIndex==6){
                        menuIndex=0;
                    }
                }
                else if(Input.isPressed(Input.BIT_UP)){
                    menuIndex--;
                    if(menuIndex<0){
                        menuIndex=5;
                    }
                }
                else if(Input.isPressed(Input.BIT_FIRE)||Input.isTouched((byte)1, 100, 300, 40, 20)){
                    applyGameMenuChoice();
                }
                break;
            // Options page. Either soft key or corner box leaves it: to the in-game menu if inGame
            // is set, otherwise to the main menu with this page's sprites released. meterFrame,
            // volumeMeter and help_arrow are released in both cases.
            case 6:
                if(Input.isPressed(Input.BIT_SOFT_LEFT)||Input.isPressed(Input.BIT_SOFT_RIGHT)||Input.isTouched((byte)1, 0, 300, 40, 20)||Input.isTouched((byte)1, 200, 300, 40, 20)){
                    if(inGame){
                        state=4;
                    }
                    else{
                        state=12;
                        if(frameCorner!=null){
                            ResourceManager.removeCached(frameCorner.id);
                            frameCorner=null;
                        }
                        if(bannerSprite!=null){
                            ResourceManager.removeCached(bannerSprite.id);
                            bannerSprite=null;
                        }
                        if(pageTitles!=null){
                            ResourceManager.removeCached(pageTitles.id);
                            pageTitles=null;
                        }
                        if(pageCorner!=null){
                            ResourceManager.removeCached(pageCorner.id);
                            pageCorner=null;
                        }
                        if(vibrationSwitch!=null){
                            ResourceManager.removeCached(vibrationSwitch.id);
                            vibrationSwitch=null;
                        }
                        if(optionRows!=null){
                            ResourceManager.removeCached(optionRows.id);
                            optionRows=null;
                        }
                    }
                    if(meterFrame!=null){
                        ResourceManager.removeCached(meterFrame.id);
                        meterFrame=null;
                    }
                    if(volumeMeter!=null){
                        ResourceManager.removeCached(volumeMeter.id);
                        volumeMeter=null;
                    }
                    if(help_arrow!=null){
                        ResourceManager.removeCached(help_arrow.id);
                        help_arrow=null;
                        // Id 312 is released together with help_arrow, and the same pairing is
                        // used when leaving by menu entry 2.
                        ResourceManager.removeCached(312);
                    }
                    // Entry 3 opens options from both the main menu and the in-game menu, so the
                    // highlight returns to the entry that opened this page.
                    menuIndex=3;
                }
                else if(Input.isPressed(Input.BIT_DOWN)){
                    // The options screen has two rows: 0 is the volume meter and 1 toggles
                    // vibration.
                    menuIndex++;
                    if(menuIndex==2){
                        menuIndex= 0;
                        break;
                    }
                }
                else if(Input.isPressed(Input.BIT_UP)){
                    menuIndex--;
                    if(menuIndex<0){
                        menuIndex=1;
                        break;
                    }
                }
                else if(Input.isPressed(Input.BIT_LEFT)){
                    // Left on row 0 lowers the volume; on row 1 it flips vibration, as right does.
                    if(menuIndex==0){
                        // meterLevel stays within 0 to 3. Pressing at 0 calls stopMusic again
                        // on every press.
                        if(meterLevel>0){
                            meterLevel--;
                        }
                        if(meterLevel>0){
                            if(audioPlayer!=null)
                                audioPlayer.setVolume(meterLevel * 33);
                        }
                        else{
                            stopMusic();
                        }
                        break;
                    }
                    if(vibration==1)
                        vibration=0;
                    else{
                        vibration=1;
                    }
                }
                else if(Input.isPressed(Input.BIT_RIGHT)){
                    if(menuIndex==0){
                        if(meterLevel<3){
                            meterLevel++;
                        }
                        if(meterLevel>0){
                            // A step from 0 to 1 starts the track again, because switchMusic only
                            // stored names while meterLevel was 0. Higher steps only change the
                            // volume: 33, 66 or 99.
                            if(meterLevel==1){
                                if(inGame){
                                    switchMusic("gameMusic");
                                }
                                else{
                                    switchMusic("menuMusic");
                                }
                            }
                            if(audioPlayer!=null)
                                audioPlayer.setVolume(meterLevel*33);
                        }
                        else{
                            stopMusic();
                        }
                        break;
                    }
                    if(vibration==1)
                        vibration=0;
                    else{
                        vibration=1;
                    }
                }
                break;
                // Time-up transition. The button and character slide in, the button's later
                // actions play, and when frameCounter reaches 32 the retry-or-quit page (state 18)
                // opens.
                case 11:
                    if(slideAnim==null){
                        slideAnim=new AnimPlayer(Resource.getImageRes(148), 0, 197);
                    }
                    slideAnim.nextFrame();
                    if(character!=null){
                        character.advance();
                    }
                    // The button slides 10 pixels per frame until slideX reaches 150, which takes
                    // 15 frames from 0. Only after that does frameCounter start counting.
                    if(slideX<150){
                        slideX+=10;
                        slideAnim.setPosition(slideX, 197);
                        if(character!=null){
                            character.moveTo(slideX-55, 192);
                        }
                        break;
                    }
                    frameCounter++;
                    if(frameCounter==1){
                        // The second action starts once, on the first counted frame. When it has
                        // finished, the button moves 10 px left and up and plays its third action.
                        slideAnim.setAction(1,0);
                    }
                    if(!slideAnim.playing){
                        slideAnim.setPosition(slideX-10, 187);
                        slideAnim.setAction(2,0);
                        if(character!=null){
                            character.setAction(0,0);
                        }
                    }
                    if(frameCounter==32){
                        state=18;
                        frameCounter=0;
                        slideX=0;
                    }
                    break;
                case 12:
                    // main menu
                    if(Input.isTouched((byte)1, 56, 285, 25, 35)){
                        menuIndex--;
                        if(menuIndex==6){
                            menuIndex=5;
                        }
                        if(menuIndex<0){
                            menuIndex=menuItems.length-1;
                        }
                    }
                    else if(Input.isTouched((byte)1, 159, 285, 25, 35)){
                        // Stepping right skips entry 6: from 5 the step gives 6, which is
                        // rewritten to 7. Entry 6 (state 34) opens only if menuIndex is set to 6
                        // some other way. Reaching menuItems.length wraps back to 0.
                        menuIndex++;
                        if(menuIndex==6){
                            menuIndex=7;
                        }
                        if(menuIndex==menuItems.length){
                            menuIndex=0;
                        }
                    }
                    if(Input.isPressed(Input.BIT_RIGHT)){
                        menuIndex++;
                        if(menuIndex==6){
                            menuIndex=7;
                        }
                        if(menuIndex==menuItems.length){
                            menuIndex=0;
                        }
                    }
                    else if(Input.isPressed(Input.BIT_LEFT)){
                        menuIndex--;
                        if(menuIndex==6){
                            menuIndex=5;
                        }
                        if(menuIndex<0){
                            menuIndex=menuItems.length-1;
                        }
                    }
                // Only fire or the centre touch box at (100,285) confirms an entry. Every
                // other frame leaves the menu here with at most a cursor move.
                if (!Input.isPressed(Input.BIT_FIRE) && !Input.isTouched((byte) 1, 100, 285, 40, 35)) {
                    break;
                }
                else{
                    switch (menuIndex) {
                        case 0:
                            ResourceManager.removeCached(306);
                            if (meterFrame != null) {
                                ResourceManager.removeCached(meterFrame.id);
                                meterFrame = null;
                            }
                            if (volumeMeter != null) {
                                ResourceManager.removeCached(volumeMeter.id);
                                volumeMeter = null;
                            }
                            if (help_arrow != null) {
                                ResourceManager.removeCached(help_arrow.id);
                                help_arrow = null;
                            }
                            // savedLevel 0 calls startNewGame, and both enabled branches do the
                            // same. savedLevel 1 starts a new game at once. Anything above 1 goes
                            // to state 28 first.
                            if (savedLevel != 0) {
                                if (savedLevel > 1) {
                                    state = 28;
                                    break;
                                }
                                if (bg_page != null) {
                                    ResourceManager.removeCached(bg_page.id);
                                    bg_page = null;
                                }
                                // bg_page_bg and menuLabels are used here with no null check, so
                                // both must be loaded whenever the main menu accepts a confirm.
                                ResourceManager.removeCached(menuLabels.id);
                                menuLabels = null;
                                ResourceManager.removeCached(bg_page_bg.id);
                                bg_page_bg = null;
                                if (bgSprite == null) {
                                    bgSprite = Resource.getBitmap(348);
                                }
                                if (slideAnim == null) {
                                    slideAnim = new AnimPlayer(Resource.getImageRes(148), 0, 197);
                                }
                                slideAnim.setAction(0, -1);
                                state = 15;
                                startMode = 1;
                                break;
                                }
                            if (enabled) {
                                startNewGame();
                                break;
                            }
                            startNewGame();
                            break;
                    case 2:
                        // bestLevel is the highest level reached and is stored under key 17. Below
                        // 8 this entry only shows the notice in state 40. At 8 or more it starts
                        // the level -1 run (startMode 4).
                        if (bestLevel < 8) {
                            state = 40;
                            break;
                        } else {
                            if (meterFrame != null) {
                                ResourceManager.removeCached(meterFrame.id);
                                meterFrame = null;
                            }
                            if (volumeMeter != null) {
                                ResourceManager.removeCached(volumeMeter.id);
                                volumeMeter = null;
                            }
                            if (help_arrow != null) {
                                ResourceManager.removeCached(help_arrow.id);
                                help_arrow = null;
                                ResourceManager.removeCached(312);
                            }
                            if (bgSprite == null) {
                                bgSprite = Resource.getBitmap(348);
                            }
                            if (slideAnim == null) {
                                slideAnim = new AnimPlayer(Resource.getImageRes(148), 0, 197);
                            }
                            startMode = 4;
                            slideAnim.setAction(0, -1);
                            if (character != null) {
                                character.moveTo(slideX - 55, 192);
                            }
                            ResourceManager.removeCached(bg_page_bg.id);
                            bg_page_bg = null;
                            if (bg_page != null) {
                                ResourceManager.removeCached(bg_page.id);
                                bg_page = null;
                            }
                            ResourceManager.removeCached(menuLabels.id);
                            menuLabels = null;
                            state = 15;
                        }
                        break;
                        case 1:
                            ResourceManager.removeCached(306);
                            if (meterFrame != null) {
                                ResourceManager.removeCached(meterFrame.id);
                                meterFrame = null;
                            }
                            if (volumeMeter != null) {
                                ResourceManager.removeCached(volumeMeter.id);
                                volumeMeter = null;
                            }
                            if (help_arrow != null) {
                                ResourceManager.removeCached(help_arrow.id);
                                help_arrow = null;
                            }
                            // With savedLevel 0 this entry does nothing apart from the image
                            // releases above it.
                            if(savedLevel!=0){
                                if (bgSprite == null) {
                                    bgSprite = Resource.getBitmap(348);
                                }
                                frameCounter = 0;
                                slideX = 0;
                                if (slideAnim == null) {
                                    slideAnim = new AnimPlayer(Resource.getImageRes(148), 0, 197);
                                }
                                slideAnim.setPosition(slideX, 197);
                                if (character != null) {
                                    character.moveTo(slideX - 55, 192);
                                }
                                startMode = 3;
                                slideAnim.setAction(0, -1);
                                // savedLevel is saved as level+1 when a level is completed, and
                                // as the current level when a run is quit. Continuing therefore
                                // resumes after the last finished level or replays the abandoned
                                // one.
                                level = savedLevel;
                                state = 15;
                                ResourceManager.removeCached(bg_page_bg.id);
                                bg_page_bg = null;
                                if (bg_page != null) {
                                    ResourceManager.removeCached(bg_page.id);
                                    bg_page = null;
                                }
                                ResourceManager.removeCached(menuLabels.id);
                                menuLabels = null;
                            }
                            break;
                        // Options open with the volume row highlighted.
                        case 3:
                            menuIndex=0;
                            state=6;
                            break;
                        case 4:
                            state=16;
                            break;
                        case 5:
                            state=20;
                            break;
                        case 6:
                            state=34;
                            break;
                        // Opens a platform request and then ends the application. Only a
                        // ConnectionNotFoundException keeps the game running.
                        case 7:
                            try {
                                MainMIDlet.getInstance().platformRequest("http://wap.example");
                                MainMIDlet.getInstance().notifyDestroyed();
                            } catch (ConnectionNotFoundException e) {
                                e.printStackTrace();
                            }
                            break;
                        // Entry 8 opens the quit page. Outside a game its left soft key exits the
                        // application.
                        case 8:
                            state=32;
                            break;
                        default:
                            break;
                    }
                }
                    break;
                // Results page. Fire or the centre box continues. The shared result sprites are
                // released here except after levels 2, 4, 6 and 7, whose next page, state 38,
                // draws some of them and releases them itself.
                case 13:
                    if(!Input.isPressed(Input.BIT_FIRE)&&!Input.isTouched((byte)1, 100, 300, 40, 20)){
                        break;
                    }
                    if(frameImage!=null){
                        ResourceManager.removeCached(frameImage.id);
                        frameImage=null;
                    }
                    if(level!=2&&level!=4&&level!=6&&level!=7){
                        ResourceManager.removeCached(318);
                        if(resultLabels!=null){
                            ResourceManager.removeCached(resultLabels.id);
                            resultLabels=null;
                        }
                        if(frameCorner!=null){
                            ResourceManager.removeCached(frameCorner.id);
                            frameCorner=null;
                        }
                        if(bannerSprite!=null){
                            ResourceManager.removeCached(bannerSprite.id);
                            bannerSprite=null;
                        }
                        if(pageTitles!=null){
                            ResourceManager.removeCached(pageTitles.id);
                            pageTitles=null;
                        }
                        if(mainBackground!=null){
                            ResourceManager.removeCached(mainBackground.id);
                            mainBackground=null;
                        }
                    }
                    // bestLevel only ever grows. It is raised to the completed level before the
                    // check for 8 below, so finishing level 8 triggers state 46 in this same call.
                    if(level>bestLevel){
                        bestLevel=level;
                        storeInt(17, bestLevel);
                    }
                    // A level -1 run never writes progress. For normal levels, key 1 gets the next
                    // level and key 2 gets levelStartScore.
                    if(level!=-1){
                        savedLevel=level+1;
                        savedScore=levelStartScore;
                        storeInt(1, savedLevel);
                        storeInt(2, savedScore);
                    }
                    // challengeNoticeShown is stored under key 19, so state 46 appears once for a saved
                    // game, never after a level -1 run. That branch skips the level increment
                    // here, and state 46 does the increment instead.
                    if(level!=-1&&bestLevel==8&& challengeNoticeShown ==0){
                        state=46;
                        challengeNoticeShown =1;
                        writeRecordInt(19, challengeNoticeShown);
                        break;
                    }
                    // tutorialPanel to tutorialText7 and tutorialPointer are released only after level 1,
                    // both here and when quitting from level 1 in state 32 (tutorialPointer also on
                    // both exits of state 18).
                    if(level==1){
                        if(tutorialPanel!=null){
                            ResourceManager.removeCached(tutorialPanel.id);
                            tutorialPanel=null;
                        }
                        if(tutorialText0!=null){
                            ResourceManager.removeCached(tutorialText0.id);
                            tutorialText0=null;
                        }
                        if(tutorialText1!=null){
                            ResourceManager.removeCached(tutorialText1.id);
                            tutorialText1=null;
                        }
                        if(tutorialArrows!=null){
                            ResourceManager.removeCached(tutorialArrows.id);
                            tutorialArrows=null;
                        }
                        if(tutorialText10!=null){
                            ResourceManager.removeCached(tutorialText10.id);
                            tutorialText10=null;
                        }
                        if(tutorialText3!=null){
                            ResourceManager.removeCached(tutorialText3.id);
                            tutorialText3=null;
                        }
                        if(tutorialText5!=null){
                            ResourceManager.removeCached(tutorialText5.id);
                            tutorialText5=null;
                        }
                        if(tutorialText7!=null){
                            ResourceManager.removeCached(tutorialText7.id);
                            tutorialText7=null;
                        }
                        if(tutorialPointer!=null){
                            tutorialPointer.source.release();
                            tutorialPointer=null;
                        }
                    }
                    // Levels 2, 4, 6 and 7 go to the skill page, which increments level itself.
                    // Other normal levels increment here and slide into the next level with
                    // startMode 2.
                    if(level!=2&&level!=4&&level!=6&&level!=7){
                        if(level!=-1){
                            level++;
                            if(bgSprite==null){
                                bgSprite=Resource.getBitmap(348);
                            }
                            state=15;
                            startMode=2;
                            if(slideAnim==null){
                                slideAnim=new AnimPlayer(Resource.getImageRes(148), 0, 197);
                            }
                            slideAnim.setAction(0,-1);
                        }
                    }
                    else{
                        state=38;
                    }
                    // For the level -1 run the best score is kept in challengeBest under key 18. Play
                    // then returns to the menu with no progress record.
                    if(level==-1){
                        if(score>challengeBest){
                            challengeBest=score;
                            writeRecordInt(18, challengeBest);
                        }
                        inGame=false;
                        if(meterLevel>0){
                            switchMusic("menuMusic");
                        }
                        state=12;
                        if(hud!=null){
                            ResourceManager.removeCached(hud.id);
                            hud=null;
                        }
                    }
                    break;
                case 15:
                    // slide-in transition; the level is loaded on its first frame
                    frameCounter++;
                    if(frameCounter==1){
                        // startMode chooses what the first frame loads. 1 is a new game at level
                        // 1. 2 is the next or retried level with no initPlayAssets. 3 resumes the
                        // saved level and restores levelStartScore from savedScore. 4 is the level
                        // -1 run.
                        switch(startMode){
                            case 1:
                                inGame=true;
                                initPlayAssets();
                                level=1;
                                levelStartScore=0;
                                menuIndex=0;
                                startLevel(level);
                                break;
                            case 2:
                                gemPicked=false;
                                startLevel(level);
                                break;
                            case 3:
                                inGame=true;
                                initPlayAssets();
                                levelStartScore=savedScore;
                                menuIndex=0;
                                startLevel(level);
                                break;
                            case 4:
                                inGame=true;
                                initPlayAssets();
                                menuIndex=0;
                                level=-1;
                                startLevel(level);
                                break;
                            default:
                                break;
                        }
                    }
                    if(slideAnim==null){
                        slideAnim=new AnimPlayer(Resource.getImageRes(148), 0, 197);
                    }
                    slideX+=10;
                    slideAnim.setPosition(slideX, 197);
                    if(character!=null){
                        character.moveTo(slideX-55, 192);
                        character.advance();
                    }
                    slideAnim.nextFrame();
                    // slideX grows by 10 per frame from 0, so it passes 270 on the 28th frame
                    // (280). character trails the button by 55 pixels.
                    if(slideX>270){
                        // While bestLevel is exactly 1 and enabled is set, the prompt for item 4
                        // is shown instead and startGame is not called from this frame.
                        if(bestLevel==1){
                            if(enabled){
                                chargeIndex=0;
                                index=4;
                                phase=4;
                                comboCount=30;
                                // labels needs at least 5 entries and costs at least 2, because
                                // index 4 and chargeIndex 0 or 1 index them.
                                chargeCode=buildMessage(labels[index], index, costs[chargeIndex]);
                                break;
                            }
                            startGame();
                            break;
                        }
                        // startGame releases slideAnim and switches to phase 10, so state 15 ends
                        // on this frame.
                        startGame();
                    }
                    break;
                case 16:
                    if(!Input.isPressed(Input.BIT_SOFT_LEFT)&&!Input.isPressed(Input.BIT_SOFT_RIGHT)&&!Input.isTouched((byte)1, 0, 300, 40, 20)&&!Input.isTouched((byte)1, 200, 300, 40, 20)){
                        if(Input.isPressed(Input.BIT_UP)){
                            if(cursor>0){
                                cursor--;
                            }
                            break;
                        }
                        if(Input.isPressed(Input.BIT_DOWN)&&cursor<5){
                            cursor++;
                        }
                        break;
                    }
                    if(inGame){
                        state=4;
                    }
                    else{
                        state=12;
                        if(frameCorner!=null){
                            ResourceManager.removeCached(frameCorner.id);
                            frameCorner=null;
                        }
                        if(bannerSprite!=null){
                            ResourceManager.removeCached(bannerSprite.id);
                            bannerSprite=null;
                        }
                        if(pageTitles!=null){
                            ResourceManager.removeCached(pageTitles.id);
                            pageTitles=null;
                        }
                        if(frameImage!=null){
                            ResourceManager.removeCached(frameImage.id);
                            frameImage=null;
                        }
                    }
                    // cursor is reset so the help screen always reopens on its first page.
                    cursor=0;
                    break;
                case 18:
                    // Right soft or the right touch box quits to the menu. Left soft or the left
                    // box retries the same level. Any other input leaves this screen as it is.
                    if(!Input.isPressed(Input.BIT_SOFT_LEFT)&&!Input.isTouched((byte)1, 0, 300, 40, 20)){
                        if(!Input.isPressed(Input.BIT_SOFT_RIGHT)&&!Input.isTouched((byte)1, 200, 300, 40, 20)){
                            break;
                        }
                        if(tutorialPointer!=null){
                            tutorialPointer.source.release();
                            tutorialPointer=null;
                        }
                        // timeUpImage is used with no null check on both exits, so it must be
                        // loaded while state 18 is showing.
                        ResourceManager.removeCached(timeUpImage.id);
                        timeUpImage=null;
                        if(mainBackground!=null){
                            ResourceManager.removeCached(mainBackground.id);
                            mainBackground=null;
                        }
                        if(hud!=null){
                            ResourceManager.removeCached(hud.id);
                            hud=null;
                        }
                        // A score of at least topScores[0] goes to high-score entry, except in
                        // the level -1 run. savedLevel is saved as the current level, not
                        // level+1, so continuing replays this level.
                        if(score>=topScores[0]&&level!=-1){
                            pushTopScore();
                            state=24;
                            savedLevel=level;
                            savedScore=levelStartScore;
                            storeInt(1, savedLevel);
                            storeInt(2, savedScore);
                            if(level>bestLevel){
                                bestLevel=level;
                                storeInt(17, bestLevel);
                            }
                            break;
                        }
                        inGame=false;
                        savedLevel=level;
                        savedScore=levelStartScore;
                        storeInt(1, savedLevel);
                        storeInt(2, savedScore);
                        if(level>bestLevel){
                            bestLevel=level;
                            storeInt(17, bestLevel);
                        }
                        if(meterLevel>0){
                            switchMusic("menuMusic");
                        }
                        phase=2;
                        state=12;
                        break;
                    }
                    if(bgSprite==null){
                        bgSprite=Resource.getBitmap(348);
                    }
                    if(slideAnim==null){
                        slideAnim=new AnimPlayer(Resource.getImageRes(148), 0, 197);
                    }
                    // A retry keeps level unchanged and uses startMode 2, so state 15 reloads it
                    // without initPlayAssets. The slide restarts from slideX 0.
                    phase=2;
                    state=15;
                    slideX=0;
                    slideAnim.setPosition(slideX, 197);
                    if(character!=null){
                        character.moveTo(slideX-55, 192);
                    }
                    frameCounter=0;
                    slideAnim.setAction(0,-1);
                    startMode=2;
                    if(tutorialPointer!=null){
                        tutorialPointer.source.release();
                        tutorialPointer=null;
                    }
                    ResourceManager.removeCached(timeUpImage.id);
                    timeUpImage=null;
                    if(mainBackground!=null){
                        ResourceManager.removeCached(mainBackground.id);
                        mainBackground=null;
                    }
                    break;
                // Top-scores page. Either soft key or corner box leaves it.
                case 20:
                    if(!Input.isPressed(Input.BIT_SOFT_LEFT)&&!Input.isPressed(Input.BIT_SOFT_RIGHT)&&!Input.isTouched((byte)1, 0, 300, 40, 20)&&!Input.isTouched((byte)1, 200, 300, 40, 20)){
                        break;
                    }
                    if(inGame){
                        // helpFromScores is set by state 24, and it sends the help screen back to
                        // the score screen instead of to play.
                        if(helpFromScores){
                            helpFromScores=false;
                            state=24;
                            break;
                        }
                        state=4;
                        break;
                    }
                    state=12;
                    if(frameCorner!=null){
                        ResourceManager.removeCached(frameCorner.id);
                        frameCorner=null;
                    }
                    if(bannerSprite!=null){
                        ResourceManager.removeCached(bannerSprite.id);
                        bannerSprite=null;
                    }
                    if(pageTitles!=null){
                        ResourceManager.removeCached(pageTitles.id);
                        pageTitles=null;
                    }
                    if(frameImage!=null){
                        ResourceManager.removeCached(frameImage.id);
                        frameImage=null;
                    }
                    if(cardImage!=null){
                        ResourceManager.removeCached(cardImage.id);
                        cardImage=null;
                    }
                    break;
                case 22:
                    // Four item rows, each 50 pixels high, start at y = 53 + 50*i. A touch only
                    // selects a row. Confirming needs left soft or the left box.
                    if(Input.isTouched((byte)1, 35, 53, 160, 50)){
                        menuIndex=0;
                    }
                    else if(Input.isTouched((byte)1, 35, 103, 160, 50)){
                        menuIndex=1;
                    }
                    else if(Input.isTouched((byte)1, 35, 153, 160, 50)){
                        menuIndex=2;
                    }
                    else if(Input.isTouched((byte)1, 35, 203, 160, 50)){
                        menuIndex=3;
                    }
                    if(!Input.isPressed(Input.BIT_SOFT_RIGHT)&&!Input.isTouched((byte)1, 200, 300, 40, 20)){
                        if(Input.isPressed(Input.BIT_UP)){
                            menuIndex--;
                            if(menuIndex<0){
                                menuIndex=3;
                            }
                            break;
                        }
                        if(Input.isPressed(Input.BIT_DOWN)){
                            menuIndex++;
                            if(menuIndex>3){
                                menuIndex=0;
                            }
                            break;
                        }
                        if(!Input.isPressed(Input.BIT_SOFT_LEFT)&&!Input.isTouched((byte)1, 0, 300, 40, 20)){
                            break;
                        }
                        // Rows 0 to 2 use an item when itemStock holds one. Otherwise, if enabled is
                        // set, they show the prompt. Row 3 never calls useItem here and shows the
                        // prompt only when scoreMultiplier is 1.
                        if(menuIndex!=3){
                            if(itemStock[menuIndex]>0){
                                useItem(menuIndex);
                                break;
                            }
                            if(enabled){
                                index=menuIndex;
                                phase=4;
                                chargeIndex=1;
                                comboCount=30;
                                chargeCode=buildMessage(labels[index], index, costs[chargeIndex]);
                            }
                            break;
                        }
                        if(scoreMultiplier==1&&enabled){
                            index=menuIndex;
                            phase=4;
                            chargeIndex=1;
                            comboCount=30;
                            chargeCode=buildMessage(labels[index], index, costs[chargeIndex]);
                        }
                        break;
                    }
                    // Right soft leaves the item page for play. frameImage, frameCorner,
                    // bannerSprite, stockDigits, itemButtons and itemIcons are released without
                    // null checks because paintMenu loaded them on this page.
                    phase=10;
                    if(mainBackground!=null){
                        ResourceManager.removeCached(mainBackground.id);
                        mainBackground=null;
                    }
                    ResourceManager.removeCached(frameImage.id);
                    frameImage=null;
                    if(pageTitles!=null){
                        ResourceManager.removeCached(pageTitles.id);
                        pageTitles=null;
                    }
                    ResourceManager.removeCached(frameCorner.id);
                    frameCorner=null;
                    ResourceManager.removeCached(bannerSprite.id);
                    bannerSprite=null;
                    ResourceManager.removeCached(stockDigits.id);
                    stockDigits=null;
                    ResourceManager.removeCached(itemButtons.id);
                    itemButtons=null;
                    ResourceManager.removeCached(itemIcons.id);
                    itemIcons=null;
                    break;
                case 24:
                    // The score screen has three exits. Left soft calls showNameForm and stays
                    // here. Fire opens help and remembers the way back. Right soft resets the
                    // game and returns to the menu.
                    if(!Input.isPressed(Input.BIT_SOFT_LEFT)&&!Input.isTouched((byte)1, 0, 300, 40, 20)){
                        if(!Input.isPressed(Input.BIT_FIRE)&&!Input.isTouched((byte)1, 100, 300, 40, 20)){
                            if(!Input.isPressed(Input.BIT_SOFT_RIGHT)&&!Input.isTouched((byte)1, 200, 300, 40, 20)){
                                break;
                            }
                            // releaseResources frees the board, the character and the play
                            // sprites. Ids 346 and 347 are the bitmaps this page draws by number.
                            releaseResources();
                            ResourceManager.removeCached(bannerSprite.id);
                            ResourceManager.removeCached(346);
                            ResourceManager.removeCached(347);
                            if(blackframe!=null){
                                ResourceManager.removeCached(344);
                                blackframe=null;
                            }
                            bannerSprite=null;
                            if(pageTitles!=null){
                                ResourceManager.removeCached(pageTitles.id);
                                pageTitles=null;
                            }
                            if(meterLevel>0){
                                switchMusic("menuMusic");
                                audioPlayer.setVolume(meterLevel*33);
                            }
                            menuIndex=1;
                            inGame=false;
                            state=12;
                            slideX=0;
                            frameCounter=0;
                            break;
                        }
                        helpFromScores=true;
                        state=20;
                        break;
                    }
                    MainMIDlet.getInstance().showNameForm();
                    break;
                case 28:
                    // Right soft cancels, releasing the running animations and returning to the
                    // menu. Left soft starts a new game from level 1, the same way entry 0 does
                    // with a single record.
                    if(!Input.isPressed(Input.BIT_SOFT_LEFT)&&!Input.isTouched((byte)1, 0, 300, 40, 20)){
                        if(!Input.isPressed(Input.BIT_SOFT_RIGHT)&&!Input.isTouched((byte)1, 200, 300, 40, 20)){
                            break;
                        }
                        if(character!=null){
                            character.anim.source.release();
                            character=null;
                        }
                        if(hud!=null){
                            ResourceManager.removeCached(hud.id);
                        }
                        if(cascadeEffect!=null){
                            cascadeEffect.source.release();
                            cascadeEffect=null;
                        }
                        if(messagePanel!=null){
                            messagePanel.source.release();
                            messagePanel=null;
                        }
                        state=12;
                        break;
                    }
                    if(bgSprite==null){
                        bgSprite=Resource.getBitmap(348);
                    }
                    if(bg_page!=null){
                        ResourceManager.removeCached(bg_page.id);
                        bg_page=null;
                    }
                    ResourceManager.removeCached(menuLabels.id);
                    menuLabels=null;
                    ResourceManager.removeCached(bg_page_bg.id);
                    bg_page_bg=null;
                    startMode=1;
                    frameCounter=0;
                    slideX=0;
                    if(slideAnim==null){
                        slideAnim=new AnimPlayer(Resource.getImageRes(148), 0, 197);
                    }
                    slideAnim.setPosition(slideX, 197);
                    if(character!=null){
                        character.moveTo(slideX-55, 192);
                    }
                    slideAnim.setAction(0, -1);
                    state=15;
                    break;
                // Target page from the in-game menu. Fire or the centre box returns to that menu.
                case 30:
                    if(!Input.isPressed(Input.BIT_FIRE)&&!Input.isTouched((byte)1, 100, 300, 40, 20)){
                        break;
                    }
                    state=4;
                    if(mainBackground!=null){
                        ResourceManager.removeCached(mainBackground.id);
                        mainBackground=null;
                    }
                    break;
                case 32:
                    // When in game, confirming saves the current level, unless it is the level -1
                    // run. It then goes to high-score entry only if score is strictly above
                    // topScores[0], and otherwise returns to the menu. Outside a game, confirming
                    // quits the application.
                    if(Input.isPressed(Input.BIT_SOFT_LEFT)||Input.isTouched((byte)1, 0, 300, 40, 20)){
                        if(inGame){
                            if(level!=-1){
                                savedLevel=level;
                                savedScore=levelStartScore;
                                storeInt(1, savedLevel);
                                storeInt(2, savedScore);
                            }
                            if(score>topScores[0]){
                                pushTopScore();
                                state=24;
                            }
                            else{
                                menuIndex=1;
                                inGame=false;
                                releaseResources();
                                if(meterLevel>0){
                                    switchMusic("menuMusic");
                                    audioPlayer.setVolume(meterLevel*33);
                                }
                                if(level==1){
                                    if(tutorialPanel!=null){
                                        ResourceManager.removeCached(tutorialPanel.id);
                                        tutorialPanel=null;
                                    }
                                    if(tutorialText0!=null){
                                        ResourceManager.removeCached(tutorialText0.id);
                                        tutorialText0=null;
                                    }
                                    if(tutorialText1!=null){
                                        ResourceManager.removeCached(tutorialText1.id);
                                        tutorialText1=null;
                                    }
                                    if(tutorialArrows!=null){
                                        ResourceManager.removeCached(tutorialArrows.id);
                                        tutorialArrows=null;
                                    }
                                    if(tutorialText10!=null){
                                        ResourceManager.removeCached(tutorialText10.id);
                                        tutorialText10=null;
                                    }
                                    if(tutorialText3!=null){
                                        ResourceManager.removeCached(tutorialText3.id);
                                        tutorialText3=null;
                                    }
                                    if(tutorialText5!=null){
                                        ResourceManager.removeCached(tutorialText5.id);
                                        tutorialText5=null;
                                    }
                                    if(tutorialText7!=null){
                                        ResourceManager.removeCached(tutorialText7.id);
                                        tutorialText7=null;
                                    }
                                    if(tutorialPointer!=null){
                                        tutorialPointer.source.release();
                                        tutorialPointer=null;
                                    }
                                }
                                phase=2;
                                state=12;
                            }
                        }
                        else{
                            MainMIDlet.getInstance().exitApp();
                        }
                    }
                    // Right soft or the right box returns to wherever the quit prompt was opened
                    // from.
                    if(!Input.isPressed(Input.BIT_SOFT_RIGHT)&&!Input.isTouched((byte)1, 200, 300, 40, 20)){
                        break;
                    }
                    if(inGame){
                        state=4;
                        break;
                    }
                    state=12;
                    break;
                // Only the main menu opens this page, and there inGame is false. Either soft key
                // then releases its sprites and returns to the main menu.
                case 34:
                    if(!Input.isPressed(Input.BIT_SOFT_LEFT)&&!Input.isPressed(Input.BIT_SOFT_RIGHT)&&!Input.isTouched((byte)1, 0, 300, 40, 20)&&!Input.isTouched((byte)1, 200, 300, 40, 20)
                            ||inGame){
                        break;
                    }
                    if(frameCorner!=null){
                        ResourceManager.removeCached(frameCorner.id);
                        frameCorner=null;
                    }
                    if(bannerSprite!=null){
                        ResourceManager.removeCached(bannerSprite.id);
                        bannerSprite=null;
                    }
                    if(pageTitles!=null){
                        ResourceManager.removeCached(pageTitles.id);
                        pageTitles=null;
                    }
                    if(frameImage!=null){
                        ResourceManager.removeCached(frameImage.id);
                        frameImage=null;
                    }
                    state=12;
                    break;
                case 36:
                    // key codes are forwarded to the navigator as directions
                    switch(Input.keyCode){
                        case Input.BIT_UP:
                            navigator.handleKey(3);
                            break;
                        case Input.BIT_DOWN:
                            navigator.handleKey(4);
                            break;
                        case Input.BIT_LEFT:
                            navigator.handleKey(1);
                            break;
                        case Input.BIT_RIGHT:
                            navigator.handleKey(2);
                            break;
                        case Input.BIT_SOFT_LEFT:
                            navigator.handleKey(6);
                            break;
                        case Input.BIT_SOFT_RIGHT:
                            state=12;
                            navigator.releaseIcons();
                            random=null;
                            break;
                        default:
                            break;
                    }
                    break;
                // Skill page after levels 2, 4, 6 and 7. Fire increments level, slides into it
                // with startMode 2 and releases the result and skill sprites. skillCaptions,
                // skillFrame, resultLabels and frameImage are released without checks because
                // state 13 and this page's paint loaded them.
                case 38:
                    if(!Input.isPressed(Input.BIT_FIRE)&&!Input.isTouched((byte)1, 100, 300, 40, 20)){
                        break;
                    }
                    if(bgSprite==null){
                        bgSprite=Resource.getBitmap(348);
                    }
                    if(slideAnim==null){
                        slideAnim=new AnimPlayer(Resource.getImageRes(148), 0, 197);
                    }
                    state=15;
                    level++;
                    startMode=2;
                    if(slideAnim==null){
                        slideAnim=new AnimPlayer(Resource.getImageRes(148), 0, 197);
                    }
                    slideAnim.setAction(0,-1);
                    ResourceManager.removeCached(bannerSprite.id);
                    bannerSprite=null;
                    if(pageTitles!=null){
                        ResourceManager.removeCached(pageTitles.id);
                        pageTitles=null;
                    }
                    if(mainBackground!=null){
                        ResourceManager.removeCached(mainBackground.id);
                        mainBackground=null;
                    }
                    ResourceManager.removeCached(skillCaptions.id);
                    skillCaptions=null;
                    ResourceManager.removeCached(skillFrame.id);
                    skillFrame=null;
                    ResourceManager.removeCached(resultLabels.id);
                    resultLabels=null;
                    ResourceManager.removeCached(frameImage.id);
                    frameImage=null;
                    ResourceManager.removeCached(318);
                    if(resultLabels!=null){
                        ResourceManager.removeCached(resultLabels.id);
                        resultLabels=null;
                    }
                    if(frameCorner!=null){
                        ResourceManager.removeCached(frameCorner.id);
                        frameCorner=null;
                    }
                    if(bannerSprite!=null){
                        ResourceManager.removeCached(bannerSprite.id);
                        bannerSprite=null;
                    }
                    if(pageTitles!=null){
                        ResourceManager.removeCached(pageTitles.id);
                        pageTitles=null;
                    }
                    if(mainBackground!=null){
                        ResourceManager.removeCached(mainBackground.id);
                        mainBackground=null;
                    }
                    break;
                // Notice page for entry 2 before level 8 has been reached. Fire returns to the
                // main menu and releases 327 and 330, the pieces this page draws by number,
                // together with id 300.
                case 40:
                    if(!Input.isPressed(Input.BIT_FIRE)&&!Input.isTouched((byte)1, 100, 300, 40, 20)){
                        break;
                    }
                    state=12;
                    ResourceManager.removeCached(327);
                    ResourceManager.removeCached(330);
                    ResourceManager.removeCached(300);
                    if(challengeNotice!=null){
                        ResourceManager.removeCached(challengeNotice.id);
                        challengeNotice=null;
                    }
                    break;
                // Pause page. Any key code, pointer state or touch in the top 240x240 area returns
                // to play (phase 10); state stays 42 for the next pause.
                case 42:
                    if(Input.keyCode==0&&Input.pointerState==0&&!Input.isTouched((byte)1, 0, 0, 240, 240)){
                        break;
                    }
                    phase=10;
                    break;
                // Any key code or touch anywhere on the screen exits the application.
                case 44:
                    if(Input.keyCode==0&&!Input.isTouched((byte)1, 0, 0, 240, 320)){
                        break;
                    }
                    MainMIDlet.getInstance().exitApp();
                    break;
                // Page shown once after level 8 is finished. Fire continues to the next level the
                // way state 38 does, with null checks on each sprite.
                case 46:
                    if(!Input.isPressed(Input.BIT_FIRE)&&!Input.isTouched((byte)1, 100, 300, 40, 20)){
                        break;
                    }
                    if(bgSprite==null){
                        bgSprite=Resource.getBitmap(348);
                    }
                    if(slideAnim==null){
                        slideAnim=new AnimPlayer(Resource.getImageRes(148), 0, 197);
                    }
                    state=15;
                    level++;
                    startMode=2;
                    if(slideAnim==null){
                        slideAnim=new AnimPlayer(Resource.getImageRes(148), 0, 197);
                    }
                    slideAnim.setAction(0,-1);
                    if(bannerSprite!=null){
                        ResourceManager.removeCached(bannerSprite.id);
                        bannerSprite=null;
                    }
                    if(pageTitles!=null){
                        ResourceManager.removeCached(pageTitles.id);
                        pageTitles=null;
                    }
                    if(mainBackground!=null){
                        ResourceManager.removeCached(mainBackground.id);
                        mainBackground=null;
                    }
                    ResourceManager.removeCached(318);
                    if(resultLabels!=null){
                        ResourceManager.removeCached(resultLabels.id);
                        resultLabels=null;
                    }
                    if(frameCorner!=null){
                        ResourceManager.removeCached(frameCorner.id);
                        frameCorner=null;
                    }
                    if(bannerSprite!=null){
                        ResourceManager.removeCached(bannerSprite.id);
                        bannerSprite=null;
                    }
                    if(frameImage!=null){
                        ResourceManager.removeCached(frameImage.id);
                        frameImage=null;
                    }
                    break;
                default:
                    break;
            }
            // Input is cleared after every state, so a press acts on one page only and does not
            // carry into the page it opens.
            Input.clear();
    }

    /**
     * Leaves the main menu for the slide-in (state 15) with startMode 1, which on its first frame
     * loads the play assets and starts level 1 with a score of zero.
     */
    public final void startNewGame()
    {
        if (this.bg_page != null) {
            ResourceManager.removeCached(this.bg_page.id);
            this.bg_page = null;
        }

        // menuLabels and bg_page_bg are used without a null check, unlike bg_page, so both
        // must be loaded whenever startNewGame runs.
        ResourceManager.removeCached(this.menuLabels.id);
        this.menuLabels = null;

        ResourceManager.removeCached(this.bg_page_bg.id);
        this.bg_page_bg = null;

        if (this.bgSprite == null) {
            this.bgSprite = Resource.getBitmap(348);
        }

        if (this.slideAnim == null) this.slideAnim = new AnimPlayer(Resource.getImageRes(148), 0, 197);

        this.slideAnim.setAction(0, -1);
        this.state = 15;
        this.startMode = 1;
    }

    /**
     * Ends the slide-in and enters play. It frees slideAnim, starts the character's play action at
     * (27,304), switches to the game track if sound is on, and opens the board in playState 18.
     * characterIdleAnim is used without a check, so initPlayAssets must already have run.
     */
    public final void startGame() {
        this.slideX = 0;
        // slideAnim must be non-null here. Since this method nulls it, each call needs a startNewGame
        // before it.
        this.slideAnim.source.release();
        this.slideAnim = null;

        if (this.character != null) {
            this.character.nudge(1, 0);

            this.characterIdleAnim.seek(0, 0);
            this.character.setAction(1, -1);
            this.characterIdleAnim.setAction(0, -1);

            if (this.timeBarEndAnim == null) this.timeBarEndAnim = new AnimPlayer(Resource.getImageRes(83), this.timeBarEnd, 305);

            this.timeBarEndAnim.setAction(0, -1);
            this.character.moveTo(27, 304);
        }

        if (this.meterLevel > 0) {
            switchMusic("gameMusic");
            this.audioPlayer.setVolume(this.meterLevel * 33);
        }

        this.phase = 10;
        this.playState = 18;

        if (this.bgSprite != null) {
            ResourceManager.removeCached(this.bgSprite.id);
            this.bgSprite = null;
        }

        this.frameCounter = 0;
    }

    /**
     * Acts on the in-game menu row. Row 0 resumes play after releasing the menu and options
     * sprites; rows 1 to 5 open the target page, top scores, options, help and the quit page.
     */
    private void applyGameMenuChoice() {
        switch (this.menuIndex) {
        case 0:
            // offset + 318 < 327 runs offsets 0 to 8, releasing ids 318 to 326. The next loop
            // releases 327 to 332.
            for (int offset = 0; offset + 318 < 327; offset++) ResourceManager.removeCached(318 + offset);
            for (int offset = 0; offset + 327 < 333; offset++) ResourceManager.removeCached(327 + offset);

            if (this.mainBackground != null) {
                ResourceManager.removeCached(this.mainBackground.id);
                this.mainBackground = null;
            }
            if (this.pageCorner != null) {
                ResourceManager.removeCached(this.pageCorner.id);
                this.pageCorner = null;
            }
            if (this.frameImage != null) {
                ResourceManager.removeCached(this.frameImage.id);
                this.frameImage = null;
            }
            if (this.pageTitles != null) {
                ResourceManager.removeCached(this.pageTitles.id);
                this.pageTitles = null;
            }
            if (this.frameCorner != null) {
                ResourceManager.removeCached(this.frameCorner.id);
                this.frameCorner = null;
            }
            if (this.bannerSprite != null) {
                ResourceManager.removeCached(this.bannerSprite.id);
                this.bannerSprite = null;
            }
            if (this.vibrationSwitch != null) {
                ResourceManager.removeCached(this.vibrationSwitch.id);
                this.vibrationSwitch = null;
            }
            if (this.cardImage != null) {
                ResourceManager.removeCached(this.cardImage.id);
                this.cardImage = null;
            }
            if (this.optionRows != null) {
                ResourceManager.removeCached(this.optionRows.id);
                this.optionRows = null;
            }
            if (this.meterFrame != null) {
                ResourceManager.removeCached(this.meterFrame.id);
                this.meterFrame = null;
            }
            if (this.volumeMeter != null) {
                ResourceManager.removeCached(this.volumeMeter.id);
                this.volumeMeter = null;
            }
            if (this.help_arrow != null) {
                ResourceManager.removeCached(this.help_arrow.id);
                this.help_arrow = null;
            }
            ResourceManager.removeCached(306);
            this.phase = 10; break;
        case 1:
            this.state = 30; break;
        case 2:
            this.state = 20; break;
        case 3:
            this.menuIndex = 0;
            this.state = 6; break;
        case 4:
            this.state = 16; break;
        case 5:
            this.state = 32; break;
        default:
            break;
        }
    }

    // Points needed to finish the given level.
    public final int targetScoreFor(int level)
    {
        // Below 17 the target grows quadratically: 3000 + 6000(n-1) + 1500(n-1)(n-2). Level 1
        // gives 3000, level 2 gives 9000 and level 16 gives 408000, which the other branch
        // continues with 50000 more per level (level 17 gives 458000). Level -1 gives 3000 - 12000
        // + 9000 = 0.
        if (level < 17) {
            level = 3000 + (level - 1) * 6000 + 3000 * (level - 1) * (level - 2) / 2;
        }
        else
        {
            level = 408000 + 50000 * (level - 16);
        }
        return level;
    }

    /**
     * Resets the per-level counters and flags, sets the target and time and fills a new board. The
     * character and the starting score come from the field level, while the target, time and gem
     * types come from the parameter. Every caller passes the field, so the two agree.
     */
    public final void startLevel(int level)
    {
        spawnCharacter(this.level);
        this.character.setAction(5, -1);

        if (this.hud == null) {
            this.hud = Resource.getBitmap(86);
        }
        this.bestCombo = 0;
        this.combo = 0;

        this.levelTicks = 0L;
        this.targetScore = targetScoreFor(level);
        // Three minutes for levels 1 to 8, with one more minute every eight levels; for example,
        // level 9 gives (3 + 1) * 60 = 240 seconds.
        if (level != -1)
            this.timeLimit = ((3 + (level - 1) / 8) * 60);
        else {
            this.timeLimit = 60L;
        }
        // Level -1 starts the score from zero. Any other level carries the score over.
        if (this.level != -1) this.score = this.levelStartScore; else {
            this.score = 0;
        }
        this.matchedCount = 0;
        this.actionCount = 0;
        this.trapCount = 2;
        this.hintTicks = 0;
        // A tutorialStep of 100 is left unchanged so the tutorial does not restart.
        if (this.tutorialStep != 100) this.tutorialStep = 0;
        if (this.lockAnim != null) this.lockAnim = null;
        if (this.effectAnim != null) this.effectAnim = null;

        this.timeUp = false;
        this.bonusFlag = false;

        this.characterIdle = true;
        this.gemsFalling = false;
        this.gameOver = false;
        this.trapUsed = false;

        // gemTypes must be set before fillBoard, which draws every new gem from it.
        this.gemTypes = loadGemTypes(level);
        fillBoard(level);

        // Every tile starts the level unmatched.
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 6; col++) {
                this.tiles[row][col].matched = false;
            }
        }

        // fillBoard's findMatches calls can set the fired and queued flags, so they are cleared
        // after it.
        this.lightningFired = false;
        this.blastFired = false;

        this.crossFired = false;
        this.freezeFired = false;

        this.lightningQueued = false;
        this.blastQueued = false;

        this.freezeQueued = false;
        this.crossQueued = false;
    }

    /**
     * Releases the old gems and fills all 36 cells with random types from gemTypes at their cell
     * centres. It then keeps removing the runs findMatches marks, shifting tiles down and adding
     * new random gems at the top, until no run is left. Gems are moved instantly, with no fall
     * shown.
     */
    public final void fillBoard(int level)
    {
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 6; col++) {
                if (this.tiles[row][col] != null) {
                    this.tiles[row][col].anim.source.release();
                    this.tiles[row][col] = null;
                }

                if (this.gemLayer[row][col] != null) {
                    if (this.gemLayer[row][col].anim != null) {
                        this.gemLayer[row][col].anim.source.release();
                    }
                    this.gemLayer[row][col] = null;
                }
            }
        }

        // Each randomIndex is taken from the whole of gemTypes, so a type can repeat anywhere.
        // Runs formed this way are removed by the loop below.
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 6; col++) {
                this.randomIndex = RandomUtil.nextInt(this.gemTypes.length);
                this.tiles[row][col] = new Actor(this.gemTypes[this.randomIndex], col * S_TILE_SIZE + GRID_ANCHOR_X + S_TILE_HALF, row * S_TILE_SIZE + GRID_ANCHOR_Y + S_TILE_HALF);

                // Each gem keeps its own row and col. Every move
                // in the array must update both.
                this.tiles[row][col].row = row;
                this.tiles[row][col].col = col;
            }
        }

        findMatches();

        // Drop the gems above each cleared run and refill from the top until no matches remain.
        while (this.cascading) {
            // The flag is cleared first, so the loop ends only after a pass that collapses nothing
            // and a findMatches that finds nothing.
            this.cascading = false;

            for (int col = 0; col < 6; col++) {
                int removed = 0;
                int top;
                // The scan runs bottom up, so the lowest matched run in the column is found first.
                // The break below means only that one run is collapsed per pass, so a collapse
                // asks for another pass.
                for (int row = 5; row >= 0; row--) {
                    // The first matched tile found from the bottom is the lowest tile of the
                    // lowest run.
                    if (this.tiles[row][col].matched) {
                        top = row;
                        while ((top >= 0) && (this.tiles[top][col].matched)) {
                            this.tiles[top][col] = null;
                            removed++;
                            top--;
                        }

                        // Every tile above the run moves down by removed cells in pixels first,
                        // while it still sits in its old array slot.
                        for (int r = top; r >= 0; r--) {
                            this.tiles[r][col].y += removed * S_TILE_SIZE;
                            this.tiles[r][col].moveTo(this.tiles[r][col].x, this.tiles[r][col].y);
                        }

                        // Array slots from row upward then take the tile removed rows above. For a
                        // run at rows 4 and 3, row 2 moves to 4, row 1 to 3 and row 0 to 2.
                        for (int r = row; r - removed >= 0; r--) {
                            this.tiles[r][col] = this.tiles[(r - removed)][col];
                            this.tiles[r][col].row = r;
                            this.tiles[r][col].col = col;
                        }

                        for (int r = 0; r < removed; r++) {
                            this.randomIndex = RandomUtil.nextInt(this.gemTypes.length);
                            // New gems are created at their final pixel row, y = 35 + 38r, so no
                            // fall is shown.
                            this.gemLayer[r][col] = new Actor(this.gemTypes[this.randomIndex], col * S_TILE_SIZE + GRID_ANCHOR_X + S_TILE_HALF, 35 + r * S_TILE_SIZE);

                            this.tiles[r][col] = this.gemLayer[r][col];
                            this.tiles[r][col].row = r;
                            this.tiles[r][col].col = col;
                            // gemLayer only holds the new gem for a moment, so every slot is
                            // null again after this loop.
                            this.gemLayer[r][col] = null;
                        }
                        this.cascading = true;
                        break;
                    }
                }
            }
            // Each column collapses at most one run per pass, so the loop continues while any
            // column changed or any run remains.
            findMatches();
        }

        // startLevel clears trapUsed before it calls fillBoard, so this branch is skipped on
        // that path.
        if ((this.trapUsed) && (this.trapCount > 0) && (this.character != null)) {
            // character.variant picks the trap: 1 uses slots[0], and 2 uses a slot chosen by
            // RandomUtil.nextInt(1).
            if (this.character.variant == 1) {
                applyTrap(this.character.slots[0], this.trapCount);
            }
            else if (this.character.variant == 2) {
                applyTrap(this.character.slots[RandomUtil.nextInt(1)], this.trapCount);
            }
        }
    }

    /**
     * Moves every tile up by 228 pixels, the height of six cells, so state 38 can slide the new
     * board down from above.
     */
    public final void scrollBoard()
    {
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 6; col++) {
                this.tiles[row][col].y -= 228;
                this.tiles[row][col].moveTo(this.tiles[row][col].x, this.tiles[row][col].y);
            }
        }
    }

    /**
     * Swaps two random positions values.length times in place and returns the same array. A pair
     * can be the same position or repeat, so some entries may stay where they were.
     */
    public final short[] shuffle(short[] values)
    {
        for (int n1 = 0; n1 < values.length; n1++) {
            int first = RandomUtil.nextInt(values.length);
            int second = RandomUtil.nextInt(values.length);
            short tmp = values[first];
            values[first] = values[second]; values[second] = tmp;
        }

        return values;
    }

    /**
     * Levels 1 to 8 use fixed type lists. Level 9 and above take all five shuffled types of the
     * first pool and the first two of the shuffled second pool. Level -1 matches no case of the
     * switch and is then given its own list. The field is set and also returned.
     */
    public final short[] loadGemTypes(int level)
    {
        if (level < 9) {
            switch (level) {
            case 1:
                this.gemTypes = new short[] { 1, 2, 5, 6, 7 };

                break;
            case 2:
                this.gemTypes = new short[] { 1, 2, 5, 6, 7 };

                break;
            case 3:
                this.gemTypes = new short[] { 1, 2, 5, 6, 0 };

                break;
            case 4:
                this.gemTypes = new short[] { 1, 2, 5, 6, 7, 0 };

                break;
            case 5:
            case 6:
                this.gemTypes = new short[] { 1, 2, 5, 6, 0, 3 };

                break;
            case 7:
                this.gemTypes = new short[] { 1, 2, 5, 7, 3, 8 };

                break;
            case 8:
                this.gemTypes = new short[] { 1, 2, 5, 6, 7, 8, 4 };
            }
        }
        else {
            short[] s1 = { 1, 2, 5, 6, 7 };
            short[] s2 = { 0, 3, 4, 8 };
            short[] sv1 = shuffle(s1);
            short[] sv2 = shuffle(s2);
            this.gemTypes = new short[] { sv1[0], sv1[1], sv1[2], sv1[3], sv1[4], sv2[0], sv2[1] };
        }

        if (level == -1) {
            this.gemTypes = new short[] { 0, 3, 4, 8 };
        }
        return this.gemTypes;
    }

    /**
     * Main gameplay update loop.
     * <p>
     * This function advances the tutorial, music tempo, animations, flying
     * gems, input and the current board state.
     */
    public final void updatePlay()
    {
        // advance the tutorial once the cursor reaches the highlighted gem
        if (level == 1 && tutorialStep == TUTORIAL_MOVE_CURSOR && cursorX == tiles[hintRow][hintCol].x && cursorY == tiles[hintRow][hintCol].y)
        {
            tutorialStep = TUTORIAL_CURSOR_ARRIVED;
            tutorialStepTime = levelTicks;
            playState = 40;
        }
        
        // switch to the fast music when less than 30 seconds remain
        if (meterLevel > 0 && timeLimit - levelTicks / 15L < 30L && !fastMusic)
        {
            // Exactly 30 seconds left passes neither the below-30 test nor the above-30 test, so
            // the tempo in use is kept for that second.
            fastMusic = true;
            switchMusic("gameMusicFast");
            audioPlayer.setVolume(meterLevel * 33);
        }
        // restore the normal music once more than 30 seconds remain again
        if (meterLevel > 0 && timeLimit - levelTicks / 15L > 30L && fastMusic)
        {
            fastMusic = false;
            switchMusic("gameMusic");
            audioPlayer.setVolume(meterLevel * 33);
        }

        // shake the screen while a combo is running
        if ( shakeActive )
            updateShake(700L);
        else
            resetShake();    
        
        // While time is frozen levelTicks does not advance, so the remaining time, the cursor and the
        // panel animations all pause.
        if (!timeFrozen)
        {
            // advance the in-level timer except during the end-of-level states
            if (!(
            
                playState == 32
                || playState == 34
                || playState == 26
                || playState == 36
            ))
                levelTicks++;
            if (character != null)
                character.advance();
            if (characterIdleAnim != null)
                characterIdleAnim.nextFrame();
            if (timeBarAnim != null)
                timeBarAnim.nextFrame();
        } else
        {
            // the timer stays frozen for 15 seconds
            freezeTicks++;
            if (freezeTicks / 15 >= 15)
            {
                // freezeTicks reaches 225 after 15 seconds at 15 ticks each. Kind 3 in
                // applyTileEffect resets it to 0 when a new freeze starts.
                timeFrozen = false;
                freezeAnim.setAction(1, 0);
            }
        }
        // advance the flying gems
        for (int idx = flyingGems.size() - 1; idx >= 0; idx--)
        {
            // The loop runs from the end, so removing the current gem does not shift the entries
            // still to be visited.
            FlyingGem gem;
            (gem = (FlyingGem)flyingGems.elementAt(idx)).tick();
            gem.move();
            // remove each flying gem once it reaches the progress panel
            if (gem.posX <= 26 && gem.posY >= 245)
            {
                // A gem that reaches the bottom-left panel makes the character play action 2 and
                // widens the time bar by 5 px. In level 1 it also moves the tutorial from step 9
                // to 10.
                flyingGems.removeElement(gem);
                character.setAction(2, 0);
                characterIdle = false;
                timeBarBonus = 5;
                timeBarBonusTick = levelTicks;
                if (tutorialStep == 9)
                {
                    tutorialStep = 10;
                    tutorialStepTime = levelTicks;
                }
            }
        }
        // drop the timer bar bonus after 15 ticks
        if (timeBarBonus == 5 && levelTicks - timeBarBonusTick > 15L)
            timeBarBonus = 0;
        // reveal hint visuals after the preview animation completes
        if (character != null && character.getAction() == 2 && character.getFrame() == 4)
        {
            characterIdle = true;
            character.nudge(1, 0);
            characterIdleAnim.seek(0, 0);
            character.setAction(1, -1);
            characterIdleAnim.setAction(0, -1);
        }
        // The freeze animation keeps running after the freeze ends, so its closing action can play
        // out.
        if (freezeAnim != null)
            freezeAnim.nextFrame();
        // loop the freeze animation while it is running
        if (freezeAnim != null && freezeAnim.action == 0 && freezeAnim.currentFrame == 5)
            freezeAnim.seek(0, 5);
        // drop the freeze animation once its closing segment is done
        if (freezeAnim != null && freezeAnim.action == 1 && freezeAnim.currentFrame == 5)
            freezeAnim = null;
        // width of the remaining-time bar
        timeBarEnd = (int)((timeLimit - levelTicks / 15L) * 75L / timeLimit + 70L) + timeBarBonus;
        // timeBarEnd runs from 70 pixels with no time left to 145 at full time, plus the bonus.
        // For example, 120 seconds with levelTicks at 900 (60 seconds gone) gives 60 * 75 / 120 + 70 =
        // 107. The animation is placed 197 pixels to the left of that width.
        if (timeBarAnim != null)
            timeBarAnim.setPosition(timeBarEnd - 184 - 13, 291);
        // periodically restart small idle animations on random tiles
        if (levelTicks % 10L == 0L)
        {
            // Six random cells are picked every 10 ticks, and the same cell can come up more than
            // once. Special gems keep their current animation.
            int row1 = RandomUtil.nextInt(6);
            int col1 = RandomUtil.nextInt(6);
            if (!tiles[row1][col1].special)
                tiles[row1][col1].setAction(0, 0);
            int row2 = RandomUtil.nextInt(6);
            int col2 = RandomUtil.nextInt(6);
            if (!tiles[row2][col2].special)
                tiles[row2][col2].setAction(0, 0);

            int row3 = RandomUtil.nextInt(6);
            int col3 = RandomUtil.nextInt(6);
            if (!tiles[row3][col3].special)
                tiles[row3][col3].setAction(0, 0);

            int row4 = RandomUtil.nextInt(6);
            int col4 = RandomUtil.nextInt(6);
            if (!tiles[row4][col4].special)
                tiles[row4][col4].setAction(0, 0);

            int row5 = RandomUtil.nextInt(6);
            int col5 = RandomUtil.nextInt(6);
            if (!tiles[row5][col5].special)
                tiles[row5][col5].setAction(0, 0);

            int row6 = RandomUtil.nextInt(6);
            int col6 = RandomUtil.nextInt(6);
            if (!tiles[row6][col6].special)
                tiles[row6][col6].setAction(0, 0);
        }
        // advance idle animations of all board gems
        for (int row = 0; row < 6; row++)
            for (int column = 0; column < 6; column++)
                if (tiles[row][column] != null)
                    tiles[row][column].advance();

        if (counter_img != null)
            counter_img.nextFrame();
        if (timeBarEndAnim != null)
            timeBarEndAnim.nextFrame();
        cursorAnim.nextFrame();
        if (tutorialPointer != null)
            tutorialPointer.nextFrame();
        if (pickAnim != null)
            pickAnim.nextFrame();
        if (lockAnim != null)
        {
            lockAnim.nextFrame();
            // place the marker over every blocked gem
            for (int row = 0; row < 6; row++)
                for (int column = 0; column < 6; column++)
                    if (tiles[row][column].locked)
                        lockAnim.setPosition(tiles[row][column].x, tiles[row][column].y);
        }

        // one-shot sparkles are dropped when they finish
        if (lightningSparkle != null)
        {
            // Sparkles are dropped when they reach frame 6. paintPlay checks them for null before
            // drawing.
            lightningSparkle.nextFrame();
            if (lightningSparkle.currentFrame == 6)
                lightningSparkle = null;
        }
        if (burstSparkle != null)
        {
            burstSparkle.nextFrame();
            if (burstSparkle.currentFrame == 6)
                burstSparkle = null;
        }

        // execute the active gameplay state
        switch (playState)
        {
            case 1:
            {
                // animate the swap in the chosen direction
                slideTile(moveDir);
                frameCounter++;
                // Two slideTile calls of 19 px each have moved the tiles a whole cell by tick 2,
                // and slideTile does nothing on tick 3. The array swap follows on tick 3.
                if (frameCounter == 3)
                {
                    // finish the swap and look for matches
                    swapWith(moveDir);
                    // findMatches sets cascading, which is read straight after this call.
                    findMatches();
                    if (cascading)
                    {
                        slideOffset = 0;
                        frameCounter = 0;
                        playState = 20;
                    } else
                    {
                        slideOffset = 0;
                        frameCounter = 0;
                        playState = 15;
                    }
                }
                break;
            }

            // The swap made no match, so the tiles slide back. State 1 reset slideOffset, so
            // slideTile moves them 38 px back over two ticks, and swapWith then restores the
            // array.
            case 15:
            {
                // no match: run the swap animation again before returning to input
                slideTile(moveDir);
                frameCounter++;
                if (frameCounter == 2)
                {
                    swapWith(moveDir);
                    slideOffset = 0;
                    frameCounter = 0;
                    playState = 18;
                }
                break;
            }

            // Entered after every swap, cascade and refill. The target-score and time-up checks at
            // the end of updatePlay() only act in this state.
            case 18:
            {
                // idle input state where the player can move the cursor or trigger a swap
                boardFilled = false;
                handleKeys();
                // halfway to the level target the character uses its effect once
                if (level > 8 && score >= (targetScoreFor(level) - targetScoreFor(level - 1)) / 2 + targetScoreFor(level - 1) && !trapUsed && !timeFrozen && character != null)
                {
                    // The threshold is halfway between the previous and current targets; targets
                    // of 1000 and 3000 give 2000. This only applies to levels above 8, never while
                    // time is frozen, and trapUsed limits it to a single use.
                    if (character.variant == 1)
                    {
                        applyTrap(character.slots[0], trapCount);
                        trapUsed = true;
                    } else
                    if (character.variant == 2)
                    {
                        applyTrap(character.slots[RandomUtil.nextInt(1)], trapCount);
                        trapUsed = true;
                    }
                }
                // verify that at least one legal move still exists
                findHint();
                if (!hintAvailable)
                    playState = 38;
                break;
            }

            case 20: // matched gems are being removed
            {
                if (tutorialStep == 8)
                    tutorialStep = 9;
                // Arrow handling here matches handleKeys, so the cursor can move while gems are
                // removed. Fire and the soft keys are not read in this state.
                if (Input.isPressed(Input.BIT_UP))
                {
                    if (tutorialStep != TUTORIAL_PICK_GEM)
                    {
                        if (!gemPicked)
                        {
                            // without a picked gem the keys move the cursor and wrap around
                            cursorY -= S_TILE_SIZE;
                            cursorRow--;
                            if (cursorY < 35)
                            {
                                cursorY = 225;
                                cursorRow = 5;
                            }
                        } else // with a picked gem, swap with the neighbour unless either is blocked
                        if (cursorRow != 0 && !tiles[cursorRow][cursorCol].locked && !tiles[cursorRow - 1][cursorCol].locked)
                        {
                            moveDir = 0;
                            playState = 1;
                        }
                    }
                } else
                if (Input.isPressed(Input.BIT_DOWN))
                {
                    if (tutorialStep != TUTORIAL_PICK_GEM)
                    {
                        if (!gemPicked)
                        {
                            cursorY += S_TILE_SIZE;
                            cursorRow++;
                            if (cursorY > 225)
                            {
                                cursorY = 35;
                                cursorRow = 0;
                            }
                        } else
                        if (cursorRow != 5 && !tiles[cursorRow][cursorCol].locked && !tiles[cursorRow + 1][cursorCol].locked)
                        {
                            moveDir = 1;
                            playState = 1;
                        }
                    }
                } else
                if (Input.isPressed(Input.BIT_LEFT))
                {
                    if (tutorialStep != TUTORIAL_PICK_GEM)
                    {
                        if (!gemPicked)
                        {
                            cursorX -= S_TILE_SIZE;
                            cursorCol--;
                            if (cursorX < 25)
                            {
                                cursorX = 215;
                                cursorCol = 5;
                            }
                        } else
                        if (cursorCol != 0 && !tiles[cursorRow][cursorCol].locked && !tiles[cursorRow][cursorCol - 1].locked)
                        {
                            moveDir = 2;
                            playState = 1;
                        }
                    }
                } else
                if (Input.isPressed(Input.BIT_RIGHT) && tutorialStep != TUTORIAL_PICK_GEM)
                {
                    if (!gemPicked)
                    {
                        cursorX += S_TILE_SIZE;
                        cursorCol++;
                        if (cursorX > 215)
                        {
                            cursorX = 25;
                            cursorCol = 0;
                        }
                    } else
                    if (cursorCol != 5 && !tiles[cursorRow][cursorCol].locked && !tiles[cursorRow][cursorCol + 1].locked)
                    {
                        moveDir = 3;
                        playState = 1;
                    }
                }
                // on the first tick start the removal effect and send a flying gem from every matched cell
                frameCounter++;
                // frameCounter is 0 on entry, so this block runs once per removal; startRemoval checks
                // the same condition. Each matched gem sends out one flying gem.
                if (frameCounter == 1)
                {
                    startRemoval();
                    for (int row = 0; row < 6; row++)
                    {
                        for (int column = 0; column < 6; column++)
                            if (tiles[row][column].matched)
                                flyingGems.addElement(new FlyingGem(tiles[row][column].x, tiles[row][column].y));
                    }
                }
                // once the removal effect reaches frame 3, score the matched gems and collapse the board
                boolean isActive = false;
                // Scoring happens once. The first matched gem to reach frame 3 scores every matched
                // gem at getPoints() * scoreMultiplier; for example, three 2-point gems with a
                // multiplier of 3 give 18. The state then moves to 24, so no gem is counted twice.
                // isActive breaks out of both loops.
                for (int row = 0; row < 6; row++)
                {
                    for (int column = 0; column < 6; column++)
                    {
                        if (tiles[row][column].matched && tiles[row][column].getFrame() == 3)
                        {
                            for (int row2 = 0; row2 < 6; row2++)
                            {
                                for (int column2 = 0; column2 < 6; column2++)
                                {
                                    if (tiles[row2][column2].matched)
                                    {
                                        score += tiles[row2][column2].getPoints() * scoreMultiplier;
                                        tiles[row2][column2].anim = null;
                                    }
                                }
                            }
                            // countMatched runs after scoring and before the board collapses.
                            countMatched();
                            cascading = false;
                            frameCounter = 0;
                            playState = 24;
                            isActive = true;
                            break;
                        }
                    }
                    if (isActive)
                        break;
                }
                break;
            }

            case 22: // gems are falling into the gaps
            {
                // The same arrow handling as state 20, so the cursor can move while gems fall.
                if (Input.isPressed(Input.BIT_UP))
                {
                    if (tutorialStep != TUTORIAL_PICK_GEM)
                    {
                        if (!gemPicked)
                        {
                            cursorY -= S_TILE_SIZE;
                            cursorRow--;
                            if (cursorY < 35)
                            {
                                cursorY = 225;
                                cursorRow = 5;
                            }
                        } else
                        if (cursorRow != 0 && !tiles[cursorRow][cursorCol].locked && !tiles[cursorRow - 1][cursorCol].locked)
                        {
                            moveDir = 0;
                            playState = 1;
                        }
                    }
                } else
                if (Input.isPressed(Input.BIT_DOWN))
                {
                    if (tutorialStep != TUTORIAL_PICK_GEM)
                    {
                        if (!gemPicked)
                        {
                            cursorY += S_TILE_SIZE;
                            cursorRow++;
                            if (cursorY > 225)
                            {
                                cursorY = 35;
                                cursorRow = 0;
                            }
                        } else
                        if (cursorRow != 5 && !tiles[cursorRow][cursorCol].locked && !tiles[cursorRow + 1][cursorCol].locked)
                        {
                            moveDir = 1;
                            playState = 1;
                        }
                    }
                } else
                if (Input.isPressed(Input.BIT_LEFT))
                {
                    if (tutorialStep != TUTORIAL_PICK_GEM)
                    {
                        if (!gemPicked)
                        {
                            cursorX -= S_TILE_SIZE;
                            cursorCol--;
                            if (cursorX < 25)
                            {
                                cursorX = 215;
                                cursorCol = 5;
                            }
                        } else
                        if (cursorCol != 0 && !tiles[cursorRow][cursorCol].locked && !tiles[cursorRow][cursorCol - 1].locked)
                        {
                            moveDir = 2;
                            playState = 1;
                        }
                    }
                } else
                if (Input.isPressed(Input.BIT_RIGHT) && tutorialStep != TUTORIAL_PICK_GEM)
                {
                    if (!gemPicked)
                    {
                        cursorX += S_TILE_SIZE;
                        cursorCol++;
                        if (cursorX > 215)
                        {
                            cursorX = 25;
                            cursorCol = 0;
                        }
                    } else
                    if (cursorCol != 5 && !tiles[cursorRow][cursorCol].locked && !tiles[cursorRow][cursorCol + 1].locked)
                    {
                        moveDir = 3;
                        playState = 1;
                    }
                }
                // move every falling gem one cell down until it has covered its fall distance
                for (int row = 0; row < 6; row++)
                {
                    // Each tick moves a falling gem one whole cell (38 pixels) while slideOffset
                    // is below its fallDistance. For example, a gem dropping two rows has a
                    // fallDistance of 76 and moves on the ticks with offsets 0 and 38.
                    for (int column = 0; column < 6; column++)
                        if (tiles[row][column].falling && slideOffset < tiles[row][column].fallDistance)
                        {
                            tiles[row][column].y += S_TILE_SIZE;
                            tiles[row][column].moveTo(tiles[row][column].x, tiles[row][column].y);
                        }

                }
                // count the gems that have landed
                for (int row = 0; row < 6; row++)
                {
                    // landedTicks counts ticks since a gem landed, so each gem adds to landedCount
                    // only once, on its first landed tick. In the example above that is the tick
                    // with offset 76.
                    for (int column = 0; column < 6; column++)
                        if (tiles[row][column].falling && slideOffset >= tiles[row][column].fallDistance)
                        {
                            tiles[row][column].landedTicks++;
                            if (tiles[row][column].landedTicks == 1)
                                landedCount++;
                        }

                }

                slideOffset += S_TILE_SIZE;
                if (landedCount == fallingCount)
                {
                    // Every cell's falling flag and landedTicks are cleared for the next fall.
                    landedCount = 0;
                    fallingCount = 0;
                    for (int row = 0; row < 6; row++)
                    {
                        for (int column = 0; column < 6; column++)
                        {
                            tiles[row][column].falling = false;
                            tiles[row][column].landedTicks = 0;
                        }
                    }
                    // spawnSpecials runs only after the whole fall has settled. State 24 then
                    // collapses again to close any gaps still left.
                    spawnSpecials();
                    gemsFalling = false;
                    slideOffset = 0;
                    playState = 24;
                    specialFired = false;
                    lightningFired = false;
                    blastFired = false;
                    crossFired = false;
                    bombReady = false;
                    lightningQueued = false;
                    blastQueued = false;
                    freezeQueued = false;
                    crossQueued = false;
                }
                break;
            }

            case 24: // collapse the columns and look for new matches
            {
                // Each call collapses only a column's lowest run, so a column with two separate
                // runs takes two rounds of states 24 and 22.
                for (int column = 0; column < 6; column++)
                    collapseColumn(column);
                // check whether any gem has to fall
                for (int row = 0; row < 6; row++)
                {
                    for (int column = 0; column < 6; column++)
                        if (tiles[row][column].falling)
                        {
                            gemsFalling = true;
                            break;
                        }
                    if (gemsFalling)
                        break;
                }
                // fallingCount must be counted before entering state 22, which ends when the
                // landed count matches it. gemsFalling is only cleared at the end of that fall.
                if (gemsFalling)
                {
                    for (int row = 0; row < 6; row++)
                    {
                        for (int column = 0; column < 6; column++)
                            if (tiles[row][column].falling)
                                fallingCount++;
                    }
                    playState = 22;
                } else
                {
                    findMatches();
                    if (cascading)
                    {
                        playState = 20;
                        // Only the first cascade of a move vibrates and shakes; later cascades
                        // only raise combo.
                        combo++;
                        if (vibration == 1 && combo == 1)
                            Display.getDisplay(MainMIDlet.getInstance()).vibrate(250);
                        if (combo == 1)
                        {
                            shakeActive = true;
                            setShakeMode((short)3);
                        }
                    } else
                    {
                        if (combo >= bestCombo)
                            bestCombo = combo;
                        combo = 0;
                        playState = 18;
                    }
                }
                break;
            }

            case 26: // end-of-level animation
            {
                // Frame 17 of character starts the cloud, and frame 18 stops character and drops
                // it.
                if (character != null && character.getFrame() == 17)
                {
                    cloudAnim = new AnimPlayer(Resource.getImageRes(340), 70, 320);
                    cloudAnim.setAction(0, 0);
                }
                if (character != null && character.getFrame() == 18)
                {
                    character.anim.source.release();
                    character = null;
                }
                if (cloudAnim != null)
                    cloudAnim.nextFrame();
                // Step 5 of the cloud ends the level. levelEndBanner must be set at this
                // point, which it is when state 36 was reached with a level other than -1.
                if (cloudAnim != null && cloudAnim.currentFrame == 5)
                {
                    cloudAnim.source.release();
                    cloudAnim = null;
                    levelEndBanner.source.release();
                    levelEndBanner = null;
                    // Level -1 leaves levelStartScore unchanged.
                    if (level != -1)
                        levelStartScore = score;
                    phase = 2;
                    state = 13;
                }
                break;
            }

            case 30:
            {
                // pick the gem under the cursor, or give up after 30 ticks
                if (Input.isPressed(Input.BIT_FIRE))
                {
                    gemPicked = true;
                    pickAnim.setPosition(cursorX, cursorY);
                    // A special gem takes the selection without the highlight animation and
                    // nudge.
                    if (!tiles[cursorRow][cursorCol].special)
                    {
                        pickAnim.setAction(0, -1);
                        tiles[cursorRow][cursorCol].nudge(1, 0);
                    }
                    playState = 18;
                    hintTicks = 0;
                    if (tutorialStep == 2)
                        tutorialStep = 3;
                }
                hintTicks++;
                if (hintTicks > 30)
                {
                    playState = 18;
                    hintTicks = 0;
                }
                break;
            }

            case 32: // slide the board down, middle columns first
            {
                slidesDone++;
                // The check passes on every tick after the increment. The middle columns start on
                // tick 1, columns 1 and 4 on tick 3 and the outer columns on tick 5, each moving
                // 20 px per tick.
                if (slidesDone >= 1)
                {
                    for (int row = 0; row < 6; row++)
                    {
                        tiles[row][2].y += 20;
                        tiles[row][3].y += 20;
                        tiles[row][2].moveTo(tiles[row][2].x, tiles[row][2].y);
                        tiles[row][3].moveTo(tiles[row][3].x, tiles[row][3].y);
                    }
                }

                if (slidesDone >= 3)
                {
                    for (int row = 0; row < 6; row++)
                    {
                        tiles[row][1].y += 20;
                        tiles[row][4].y += 20;
                        tiles[row][1].moveTo(tiles[row][1].x, tiles[row][1].y);
                        tiles[row][4].moveTo(tiles[row][4].x, tiles[row][4].y);
                    }
                }

                if (slidesDone >= 5)
                {
                    for (int row = 0; row < 6; row++)
                    {
                        tiles[row][0].y += 20;
                        tiles[row][5].y += 20;
                        tiles[row][0].moveTo(tiles[row][0].x, tiles[row][0].y);
                        tiles[row][5].moveTo(tiles[row][5].x, tiles[row][5].y);
                    }
                }

                // Row 0 of column 0 starts at y 35 and moves from tick 5, so it reaches 295 on
                // tick 17, and state 36 takes over.
                if (tiles[0][0].y >= 290)
                {
                    playState = 36;
                    frameCounter = 0;
                }
                // Row 3 of column 0 starts at y 149 and passes 270 on tick 11 (289), so the banner
                // appears while the board is still sliding.
                if (tiles[3][0].y >= 270)
                    if (level != -1)
                    {
                        if (levelEndBanner == null)
                        {
                            levelEndBanner = new AnimPlayer(Resource.getImageRes(655), 120, 160, 0);
                            levelEndBanner.setAction(0, -1);
                        }
                    } else
                    if (challengeEndBanner == null)
                    {
                        challengeEndBanner = new AnimPlayer(Resource.getImageRes(715), 120, 160, 0);
                        challengeEndBanner.setAction(0, -1);
                    }
                break;
            }

            case 34: // start the level completion presentation
            {
                // Nothing happens until character is set. The finish animation, the closing panel
                // and the end of any freeze then start together, and state 26 plays them out.
                if (character != null)
                {
                    characterIdle = false;
                    timeBarEndAnim.setAction(1, -1);
                    character.setAction(4, 0);
                    finishAnim = new AnimPlayer(Resource.getImageRes(299), 55, 291);
                    finishAnim.setAction(0, 0);
                    if (freezeAnim != null)
                    {
                        freezeAnim.setAction(1, 0);
                        timeFrozen = false;
                    }
                    playState = 26;
                }
                break;
            }

            // For normal levels, the banner's frame 10 hands over to state 34, and the banner is
            // then held at frame 10 until state 26 releases it. For level -1, the challenge banner
            // leads straight to the results page.
            case 36: // wait for the closing banner to finish
            {
                if (level != -1)
                {
                    if (levelEndBanner.currentFrame == 10)
                    {
                        playState = 34;
                        levelEndBanner.seek(0, 10);
                    }
                } else
                if (challengeEndBanner.currentFrame == 10)
                {
                    if (hud != null)
                    {
                        ResourceManager.removeCached(hud.id);
                        hud = null;
                    }
                    phase = 2;
                    state = 13;
                    challengeEndBanner.source.release();
                    challengeEndBanner = null;
                }
                break;
            }

            case 38: // no moves left: replace the board
            {
                for (int row = 0; row < 6; row++)
                {
                    for (int column = 0; column < 6; column++)
                    {
                        // The board moves down 19 px per tick. Row 0 starts at y 35 and passes 250
                        // after 12 ticks (263).
                        tiles[row][column].y += S_TILE_HALF;
                        tiles[row][column].moveTo(tiles[row][column].x, tiles[row][column].y);
                    }
                }

                // boardFilled ensures the refill happens only once; state 18 clears it.
                if (tiles[0][0].y >= 250 && !boardFilled)
                {
                    // refill the board once it has slid far enough
                    fillBoard(level);
                    // scrollBoard places the new board 228 px above its cells, so it slides in
                    // from the top.
                    scrollBoard();
                    boardFilled = true;
                }
                // finish the slide and return to the normal gameplay state once all gems settle
                if (boardFilled)
                {
                    for (int row = 0; row < 6; row++)
                    {
                        for (int column = 0; column < 6; column++)
                        {
                            tiles[row][column].y += S_TILE_HALF;
                            tiles[row][column].moveTo(tiles[row][column].x, tiles[row][column].y);
                        }
                    }
                    // After scrollBoard, row 5 of column 0 is at 225 - 228 = -3 and moves 19 px
                    // per tick, reaching 225 after 12 ticks. Every tile is then snapped to its
                    // exact cell centre.
                    if (tiles[5][0].y >= 225)
                    {
                        if (shuffleSprite != null)
                        {
                            ResourceManager.removeCached(599);
                            shuffleSprite = null;
                        }
                        playState = 18;
                        for (int row = 0; row < 6; row++)
                        {
                            for (int column = 0; column < 6; column++)
                            {
                                tiles[row][column].x = column * S_TILE_SIZE + GRID_ANCHOR_X + S_TILE_HALF;
                                tiles[row][column].y = row * S_TILE_SIZE + GRID_ANCHOR_Y + S_TILE_HALF;
                                tiles[row][column].moveTo(tiles[row][column].x, tiles[row][column].y);
                            }
                        }
                    }
                }
                break;
            }

            case 40: // tutorial steps
            {
                // Step 0 moves to 1 after 25 ticks and step 1 to 2 after 40. Steps 2 and 3 then
                // chain through to 4 in the same tick because the checks run in order. Step 4
                // returns to input and waits for the cursor check at the top of updatePlay().
                if (tutorialStep == 0 && levelTicks > 25L)
                    tutorialStep = 1;
                if (tutorialStep == 1 && levelTicks > 40L)
                {
                    tutorialStep = 2;
                    findHint();
                }
                if (tutorialStep == 2)
                    tutorialStep = 3;
                if (tutorialStep == 3)
                {
                    tutorialStep = TUTORIAL_MOVE_CURSOR;
                    playState = 18;
                }
                if (tutorialStep == TUTORIAL_CURSOR_ARRIVED)
                {
                    tutorialStep = TUTORIAL_PICK_GEM;
                    playState = 18;
                }
                if (tutorialStep == TUTORIAL_GEM_PICKED)
                {
                    tutorialStep = 8;
                    playState = 18;
                }
                break;
            }
        }

        // Input.clear runs after all of this tick's key checks.
        Input.clear();
        // finish the level once the target score is reached
        if (level != -1 && score >= targetScore && playState == 18)
        {
            playState = 32;
            slidesDone = 0;
        }
        if (finishAnim != null)
            finishAnim.nextFrame();
        if (finishAnim != null && finishAnim.currentFrame == 3)
        {
            finishAnim.source.release();
            finishAnim = null;
        }

        // the time is up
        if (timeLimit - levelTicks / 15L <= 0L && playState == 18)
        {
            // Normal levels go to the time-up slide (state 11, then 18). A level -1 run ends with
            // the board slide, like a finished level.
            if (level != -1)
            {
                if (slideAnim == null)
                    slideAnim = new AnimPlayer(Resource.getImageRes(148), 0, 197);
                slideAnim.setAction(0, -1);
                if (character != null)
                    character.setAction(5, -1);
                frameCounter = 0;
                if (hud != null)
                {
                    ResourceManager.removeCached(hud.id);
                    hud = null;
                }
                phase = 2;
                state = 11;
            } else
            {
                playState = 32;
                slidesDone = 0;
            }
        }

        if (levelEndBanner != null)
            levelEndBanner.nextFrame();
        
        if (challengeEndBanner != null)
            challengeEndBanner.nextFrame();
        
        // start the tutorial on level 1
        if (levelTicks > 10L && level == 1 && tutorialStep == 0)
            playState = 40;
    }

    /**
     * Compacts one column after matches are cleared and spawns new falling gems above it.
     * <p>
     * Gems slide downward to close the gaps, while replacement pieces receive a
     * starting offset so they can animate into place.
     *
     * @param column column being collapsed and refilled
     */
    public final void collapseColumn(int column)
    {
        // Handles only the lowest run of matched gems in the column and then returns. Matched gems
        // higher up are shifted down with the rest and handled on a later call. A column without
        // matched gems is left unchanged.
        int count = 0;
        for (int row = 5; row >= 0; row--)
        {
            if (!tiles[row][column].matched)
                continue;
            
            // count the matched gems stacked upward from this one
            for (int cell = row; cell >= 0 && tiles[cell][column].matched; cell--)
                count++;

            // Every gem above the run moves down count rows. row and col get its new cell, and
            // fallDistance gets the fall distance; a count of 2 gives 76 pixels.
            for (int cell = row; cell - count >= 0; cell--)
            {
                // move the gems above down and mark them as falling
                tiles[cell][column] = tiles[cell - count][column];
                tiles[cell][column].row = cell;
                tiles[cell][column].col = column;
                tiles[cell][column].falling = true;
                tiles[cell][column].fallDistance = count * S_TILE_SIZE;
            }

            for (int cell = 0; cell < count; cell++)
            {
                // spawn a new gem above the board so it can fall into place
                randomIndex = RandomUtil.nextInt(gemTypes.length);
                // A new gem starts at y = 35 - (count - cell + 1) * 38, and its fallDistance is one cell
                // more than for the shifted gems, so each lands exactly on its row. With count 2,
                // cell 0 goes from -79 to 35 and cell 1 goes from -41 to 73.
                gemLayer[cell][column] = new Actor(gemTypes[randomIndex], column * S_TILE_SIZE + GRID_ANCHOR_X + S_TILE_HALF, 35 - (count - cell) * S_TILE_SIZE - S_TILE_SIZE);
                gemLayer[cell][column].fallDistance = count * S_TILE_SIZE + S_TILE_SIZE;
                gemLayer[cell][column].falling = true;
                tiles[cell][column] = gemLayer[cell][column];
                tiles[cell][column].row = cell;
                tiles[cell][column].col = column;
            }

            return;
        }
    }

    /**
     * Starts the removal effect of every matched gem on the board.
     * <p>
     * This only acts on the first tick of the removal state.
     */
    public final void startRemoval()
    {
        // Only acts when frameCounter is 1, the first tick of state 20; other calls do nothing.
        if (frameCounter == 1)
        {
            for (int row = 0; row < 6; row++)
            {
                for (int column = 0; column < 6; column++)
                    if (tiles[row][column].matched)
                        tiles[row][column].startEffect();
            }

            return;
        }
    }

  //===========================================================================
  //  Grid helpers
  //===========================================================================

  public final void swapWith(int direction) {
    // Swaps the tile at (cursorRow, col) with its neighbour up (0), down (1), left (2) or right
    // (3). It then rewrites row and col on both tiles to their new cell.
    // There is no bounds check, so the neighbour must lie inside the 6x6 grid. selectedTile is
    // overwritten as scratch.
    switch (direction) {
      case 0:
        selectedTile = tiles[cursorRow][cursorCol];
        tiles[cursorRow][cursorCol] = tiles[cursorRow - 1][cursorCol];
        tiles[cursorRow][cursorCol].row = cursorRow;
        tiles[cursorRow][cursorCol].col = cursorCol;
        tiles[cursorRow - 1][cursorCol] = selectedTile;
        tiles[cursorRow - 1][cursorCol].row = cursorRow - 1;
        tiles[cursorRow - 1][cursorCol].col = cursorCol;
        break;
      case 1:
        selectedTile = tiles[cursorRow][cursorCol];
        tiles[cursorRow][cursorCol] = tiles[cursorRow + 1][cursorCol];
        tiles[cursorRow][cursorCol].row = cursorRow;
        tiles[cursorRow][cursorCol].col = cursorCol;
        tiles[cursorRow + 1][cursorCol] = selectedTile;
        tiles[cursorRow + 1][cursorCol].row = cursorRow + 1;
        tiles[cursorRow + 1][cursorCol].col = cursorCol;
        break;
      case 2:
        selectedTile = tiles[cursorRow][cursorCol];
        tiles[cursorRow][cursorCol] = tiles[cursorRow][cursorCol - 1];
        tiles[cursorRow][cursorCol].row = cursorRow;
        tiles[cursorRow][cursorCol].col = cursorCol;
        tiles[cursorRow][cursorCol - 1] = selectedTile;
        tiles[cursorRow][cursorCol - 1].row = cursorRow;
        tiles[cursorRow][cursorCol - 1].col = cursorCol - 1;
        break;
      case 3:
        selectedTile = tiles[cursorRow][cursorCol];
        tiles[cursorRow][cursorCol] = tiles[cursorRow][cursorCol + 1];
        tiles[cursorRow][cursorCol].row = cursorRow;
        tiles[cursorRow][cursorCol].col = cursorCol;
        tiles[cursorRow][cursorCol + 1] = selectedTile;
        tiles[cursorRow][cursorCol + 1].row = cursorRow;
        tiles[cursorRow][cursorCol + 1].col = cursorCol + 1;
        break;
    }

  }

  //===========================================================================
  //  Animated slide-swap
  //  Slides the selected tile toward its neighbour by half a tile per call.
  //===========================================================================

  public final void slideTile(int direction) {
    // slideOffset 38 means the whole cell has been covered, so later calls do nothing until the
    // caller resets it.
    if (slideOffset >= S_TILE_SIZE) {
      return;
    }

    switch (direction) {
      case 0:
        // Slide the selected tile up by one step
        gemPicked = false;
        tiles[cursorRow][cursorCol].y -= S_TILE_HALF;
        tiles[cursorRow - 1][cursorCol].y += S_TILE_HALF;
        slideOffset += S_TILE_HALF;
        tiles[cursorRow][cursorCol].moveTo(tiles[cursorRow][cursorCol].x, tiles[cursorRow][cursorCol].y);
        tiles[cursorRow - 1][cursorCol].moveTo(tiles[cursorRow - 1][cursorCol].x, tiles[cursorRow - 1][cursorCol].y);
        // Only the selected tile's animation is restarted, and only when it is not special; the
        // neighbour's animation is left as it is.
        if (!tiles[cursorRow][cursorCol].special) {
          tiles[cursorRow][cursorCol].setAction(0, -1);
        }
        break;
      case 1:
        // Slide the selected tile down by one step
        gemPicked = false;
        tiles[cursorRow][cursorCol].y += S_TILE_HALF;
        tiles[cursorRow + 1][cursorCol].y -= S_TILE_HALF;
        slideOffset += S_TILE_HALF;
        tiles[cursorRow][cursorCol].moveTo(tiles[cursorRow][cursorCol].x, tiles[cursorRow][cursorCol].y);
        tiles[cursorRow + 1][cursorCol].moveTo(tiles[cursorRow + 1][cursorCol].x, tiles[cursorRow + 1][cursorCol].y);
        if (!tiles[cursorRow][cursorCol].special) {
          tiles[cursorRow][cursorCol].setAction(0, -1);
        }
        break;
      case 2:
        // Slide the selected tile left by one step
        gemPicked = false;
        tiles[cursorRow][cursorCol].x -= S_TILE_HALF;
        tiles[cursorRow][cursorCol - 1].x += S_TILE_HALF;
        slideOffset += S_TILE_HALF;
        tiles[cursorRow][cursorCol].moveTo(tiles[cursorRow][cursorCol].x, tiles[cursorRow][cursorCol].y);
        tiles[cursorRow][cursorCol - 1].moveTo(tiles[cursorRow][cursorCol - 1].x, tiles[cursorRow][cursorCol - 1].y);
        if (!tiles[cursorRow][cursorCol].special) {
          tiles[cursorRow][cursorCol].setAction(0, -1);
        }
        break;
      case 3:
        // Slide the selected tile right by one step
        gemPicked = false;
        tiles[cursorRow][cursorCol].x += S_TILE_HALF;
        tiles[cursorRow][cursorCol + 1].x -= S_TILE_HALF;
        slideOffset += S_TILE_HALF;
        tiles[cursorRow][cursorCol].moveTo(tiles[cursorRow][cursorCol].x, tiles[cursorRow][cursorCol].y);
        tiles[cursorRow][cursorCol + 1].moveTo(tiles[cursorRow][cursorCol + 1].x, tiles[cursorRow][cursorCol + 1].y);
        if (!tiles[cursorRow][cursorCol].special) {
          tiles[cursorRow][cursorCol].setAction(0, -1);
        }
        break;
    }

  }

  //===========================================================================
  //  Exit check
  //  Returns true if the pointer is over one of the soft-key areas at the
  //  bottom corners of the screen.
  //===========================================================================

  private boolean inExitArea() {
    if (Input.pointerX > 0 && Input.pointerX < 40 && Input.pointerY > 300) {
      return true;
    }
    if (Input.pointerX > 200 && Input.pointerY > 300) {
      return true;
    }
    return false;
  }

  //===========================================================================
  //  Touch input
  //  Handles tile selection and the swap direction from pointer presses on
  //  the grid.
  //===========================================================================

  private void handleTouch() {
    // The board is only read when a touch is reported and the pointer is outside both soft-key
    // corners.
    if (!Input.isTouched((byte) 1, Input.pointerX, Input.pointerY, 38, 38) || inExitArea()) {
      return;
    }

    if (!gemPicked) {
      // First touch: select tile under finger
      cursorCol = (Input.pointerX - GRID_ANCHOR_X) / S_TILE_SIZE;
      cursorRow = (Input.pointerY - GRID_ANCHOR_Y) / S_TILE_SIZE;
      if (cursorRow < 6) {
        if (cursorCol < 6) {
          cursorX = (Input.pointerX - GRID_ANCHOR_X) / S_TILE_SIZE * S_TILE_SIZE + GRID_ANCHOR_X + S_TILE_HALF;
          cursorY = (Input.pointerY - GRID_ANCHOR_Y) / S_TILE_SIZE * S_TILE_SIZE + GRID_ANCHOR_Y + S_TILE_HALF;
        }
      }
      // Skip cells outside the grid and locked tiles
      if (cursorRow >= 6 || cursorCol >= 6 || tiles[cursorRow][cursorCol].locked) {
        // A touch below or right of the board keeps the cell the cursor still shows.
        cursorCol = (cursorX - GRID_ANCHOR_X) / S_TILE_SIZE;
        cursorRow = (cursorY - GRID_ANCHOR_Y) / S_TILE_SIZE;
        return;
      }
      // While the tutorial waits at stage 5, a touch only moves the cursor.
      if (level == 1 && tutorialStep == TUTORIAL_CURSOR_ARRIVED) {
        return;
      }
      if (tutorialStep == TUTORIAL_MOVE_CURSOR) {
        // Only the tile at the remembered position may be picked
        if (cursorX != tiles[hintRow][hintCol].x || cursorY != tiles[hintRow][hintCol].y) {
          return;
        }
      }
      gemPicked = true;
      pickAnim.setPosition(cursorX, cursorY);
      if (!tiles[cursorRow][cursorCol].special) {
        pickAnim.setAction(0, -1);
        tiles[cursorRow][cursorCol].nudge(1, 0);
      }
    } else {
      // Second touch: determine which neighbour tile was touched and start swap
      targetCol = (Input.pointerX - GRID_ANCHOR_X) / S_TILE_SIZE;  // col of 2nd touch
      targetRow = (Input.pointerY - GRID_ANCHOR_Y) / S_TILE_SIZE;  // row of 2nd touch

      // Only an orthogonally adjacent pair of active tiles queues a move; playState is set to 1
      // together with moveDir.
      if (targetRow + 1 == cursorRow && targetCol == cursorCol) {
        // Tile above
        if (cursorRow != 0 && !tiles[cursorRow][cursorCol].locked && !tiles[targetRow][cursorCol].locked) {
          moveDir = 0;
          playState = 1;
        }
      } else if (targetRow - 1 == cursorRow && targetCol == cursorCol) {
        // Tile below
        if (cursorRow != 5 && !tiles[cursorRow][cursorCol].locked && !tiles[targetRow][cursorCol].locked) {
          moveDir = 1;
          playState = 1;
        }
      } else if (targetCol + 1 == cursorCol && targetRow == cursorRow) {
        // Tile to the left (second touch col is one less than current)
        if (cursorCol != 0 && !tiles[cursorRow][cursorCol].locked && !tiles[cursorRow][targetCol].locked) {
          moveDir = 2;
          playState = 1;
        }
      } else if (targetCol - 1 == cursorCol && targetRow == cursorRow) {
        // Tile to the right
        if (cursorCol != 5 && !tiles[cursorRow][cursorCol].locked && !tiles[cursorRow][targetCol].locked) {
          moveDir = 3;
          playState = 1;
        }
      }
      // Every second touch clears the selection, so a touch that is not next to the picked gem
      // just drops it.
      gemPicked = false;
    }
  }

  //===========================================================================
  //  Keyboard / D-pad input
  //  Handles the soft keys, cursor movement and tile selection from the keypad.
  //===========================================================================

  private void handleKeys() {
    // Pointer input is handled first
    handleTouch();

    if (Input.isPressed(Input.BIT_SOFT_LEFT) || Input.isTouched((byte) 1, 0, 300, 40, 20)) {
      // Left soft key
      gemPicked = false;
      // Kept from when a touch outside the grid could leave cursorRow or col at
      // 6 or more.
      if (cursorRow < 6 && cursorCol < 6 && !tiles[cursorRow][cursorCol].special) {
        tiles[cursorRow][cursorCol].setAction(0, -1);
        // 4 is not one of the swap directions 0..3; it is set when a selection on a tile that is
        // not special is dropped.
        moveDir = 4;
      }
      phase = 2;
      state = 4;
    } else if (Input.isPressed(Input.BIT_SOFT_RIGHT) || Input.isTouched((byte) 1, 200, 300, 40, 20)) {
      // Right soft key
      gemPicked = false;
      if (!tiles[cursorRow][cursorCol].special) {
        tiles[cursorRow][cursorCol].setAction(0, -1);
        moveDir = 4;
      }
      // Right soft opens the item page with its first row highlighted.
      phase = 2;
      state = 22;
      menuIndex = 0;
    } else if (Input.isPressed(Input.BIT_UP)) {
      // In TUTORIAL_PICK_GEM the arrows neither move the cursor nor queue a move; only fire leaves
      // that stage.
      if (tutorialStep != TUTORIAL_PICK_GEM) {
        if (!gemPicked) {
          // Move cursor up one row
          cursorY -= S_TILE_SIZE;
          cursorRow--;
          if (cursorY < 35) {
            // Wrap cursor to bottom row
            cursorY = 225;
            cursorRow = 5;
          }
        } else if (cursorRow != 0 && !tiles[cursorRow][cursorCol].locked && !tiles[cursorRow - 1][cursorCol].locked) {
          moveDir = 0;
          playState = 1;
        }
      }
    } else if (Input.isPressed(Input.BIT_DOWN)) {
      if (tutorialStep != TUTORIAL_PICK_GEM) {
        if (!gemPicked) {
          // Move cursor down one row
          cursorY += S_TILE_SIZE;
          cursorRow++;
          if (cursorY > 225) {
            // Wrap cursor to top row
            cursorY = 35;
            cursorRow = 0;
          }
        } else if (cursorRow != 5 && !tiles[cursorRow][cursorCol].locked && !tiles[cursorRow + 1][cursorCol].locked) {
          moveDir = 1;
          playState = 1;
        }
      }
    } else if (Input.isPressed(Input.BIT_LEFT)) {
      if (tutorialStep != TUTORIAL_PICK_GEM) {
        if (!gemPicked) {
          // Move cursor left one column
          cursorX -= S_TILE_SIZE;
          cursorCol--;
          if (cursorX < 25) {
            // Wrap cursor to rightmost column
            cursorX = 215;
            cursorCol = 5;
          }
        } else if (cursorCol != 0 && !tiles[cursorRow][cursorCol].locked && !tiles[cursorRow][cursorCol - 1].locked) {
          moveDir = 2;
          playState = 1;
        }
      }
    } else if (Input.isPressed(Input.BIT_RIGHT)) {
      if (tutorialStep != TUTORIAL_PICK_GEM) {
        if (!gemPicked) {
          // Move cursor right one column
          cursorX += S_TILE_SIZE;
          cursorCol++;
          if (cursorX > 215) {
            // Wrap cursor to leftmost column
            cursorX = 25;
            cursorCol = 0;
          }
        } else if (cursorCol != 5 && !tiles[cursorRow][cursorCol].locked && !tiles[cursorRow][cursorCol + 1].locked) {
          moveDir = 3;
          playState = 1;
        }

      }
    } else if (Input.isPressed(Input.BIT_FIRE)) {
      // Center key (fire): select / confirm swap
      // Cannot select a locked tile

      if (!tiles[cursorRow][cursorCol].locked) {
        // In level 1 the fire key cannot select during TUTORIAL_MOVE_CURSOR; touch input in that
        // stage is limited to the remembered tile instead.
        if (level != 1 || tutorialStep != TUTORIAL_MOVE_CURSOR) {
          // Toggle drag state
          if (gemPicked) {
            gemPicked = false;
          } else {
            gemPicked = true;
          }

          if (gemPicked) {
            pickAnim.setPosition(cursorX, cursorY);
            if (!tiles[cursorRow][cursorCol].special) {
              pickAnim.setAction(0, -1);
              tiles[cursorRow][cursorCol].nudge(1, 0);
            }
            // Selecting any tile in TUTORIAL_PICK_GEM ends the stage: tutorialStepTime records
            // levelTicks and playState becomes 40.
            if (tutorialStep == TUTORIAL_PICK_GEM) {
              tutorialStep = TUTORIAL_GEM_PICKED;
              tutorialStepTime = levelTicks;
              playState = 40;
            }
          } else if (!tiles[cursorRow][cursorCol].special) {
            tiles[cursorRow][cursorCol].setAction(0, -1);
            moveDir = 4;
          }
        }
      }
    }

    Input.clear();
  }

  //===========================================================================
  //  Paint
  //  Draws the splash and intro screens for the current intro step.
  //===========================================================================

  private void paintSplash(Graphics g) {
    // Step 0 draws the logo centred on white. Step 1 builds the title from halves of tileSheet and
    // its derived images chosen by pieceIndex. Step 2 shows the sound prompt with two soft-key
    // labels (637 and 638) over bgSprite.
    switch (introStep) {

    case 0:
      if (splashLogo == null) {
        splashLogo = ImageUtil.loadImage("/splogo.png");
      }
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, 240, 320);
      g.drawImage(splashLogo, (240 - splashLogo.getWidth()) / 2, (320 - splashLogo.getHeight()) / 2, 0);
      break;

    case 1:
      g.drawImage(bgImage, 0, 277, 0);
      if (frame < 16) {
        // Only the right half of each image is drawn. Every image is positioned with tileSheet's
        // size, so all pieces line up on the same spot.
        g.drawRegion(frameImages[pieceIndex], tileSheet.getWidth() / 2, 0, tileSheet.getWidth() / 2, tileSheet.getHeight(), 0, (240 - tileSheet.getWidth() / 2) / 2, (320 - tileSheet.getHeight()) / 2, 0);
      }

      if (frame >= 16) {
        g.drawRegion(frameImages[3], tileSheet.getWidth() / 2, 0, tileSheet.getWidth() / 2, tileSheet.getHeight(), 0, (240 - tileSheet.getWidth() / 2) / 2, (320 - tileSheet.getHeight()) / 2, 0);
      }

      if (frame > 20 && frame < 30) {
        // From frame 21 to 29 one sixth of backgroundImage is drawn, the slice chosen by
        // pieceIndex (1 to 5), 92 px right of the title's left edge.
        g.drawRegion(backgroundImage, backgroundImage.getWidth() / 6 * pieceIndex, 0, backgroundImage.getWidth() / 6, backgroundImage.getHeight(), 0, (240 - tileSheet.getWidth() / 2) / 2 + 92, (320 - tileSheet.getHeight()) / 2, 0);
      }

      if (frame >= 30) {
        g.drawRegion(frameImages[3], tileSheet.getWidth() / 2, 0, tileSheet.getWidth() / 2, tileSheet.getHeight(), 0, (240 - tileSheet.getWidth() / 2) / 2, (320 - tileSheet.getHeight()) / 2, 0);
      }

      if (frame >= 34 && frame < 48) {
        // The left half of the title grows in from frame 34 and is drawn from the full sheet from
        // frame 48.
        g.drawRegion(frameImages[pieceIndex], 0, 0, tileSheet.getWidth() / 2, tileSheet.getHeight(), 0, (240 - tileSheet.getWidth() / 2) / 2, (320 - tileSheet.getHeight()) / 2, 0);
      }

      if (frame >= 48) {
        g.drawRegion(frameImages[3], 0, 0, tileSheet.getWidth() / 2, tileSheet.getHeight(), 0, (240 - tileSheet.getWidth() / 2) / 2, (320 - tileSheet.getHeight()) / 2, 0);
      }

      if (frame >= 48) {
        // The clip width (frame - 52) * 6 is 6 px at frame 53 and 168 px at frame 80, so
        // overlayImage is revealed from left to right.
        g.setClip((240 - tileSheet.getWidth() / 2) / 2 + 45, (320 - tileSheet.getHeight()) / 2 + 42, (frame - 52) * 6, 9);
        g.drawImage(overlayImage, (240 - tileSheet.getWidth() / 2) / 2 + 45, (320 - tileSheet.getHeight()) / 2 + 42, 0);
      }
      break;

    case 2:
      if (bgSprite == null) {
        bgSprite = Resource.getBitmap(348);
      }
      bgSprite.draw(g, 0, 0, 1);
      bgSprite.draw(g, 0, 320 - bgSprite.getHeight(), 0);

      if (soundPrompt == null) {
        soundPrompt = Resource.getBitmap(685);
      }
      Resource.drawRes(g, soundPrompt, (240 - soundPrompt.getWidth()) / 2, (320 - soundPrompt.getHeight()) / 2, 0);
      Resource.drawById(g, 637, 0, 295, 0);
      Resource.drawById(g, 638, 215, 295, 0);

      break;
    }
  }

	/**
	 * Draws the page chosen by state and loads each sprite it needs on first use. updateMenu
	 * releases them when the page is left, so any sprite drawn here without a load of its own
	 * depends on an earlier page.
	 */
	private void paintMenu(final Graphics g) {
		switch (state) {
		case 4:
			if (pageCorner == null) {
				pageCorner = Resource.getBitmap(300);
			}
			if (mainBackground == null) {
				mainBackground = Resource.getBitmap(303);
			}
			mainBackground.draw(g, 0, 0, 0);

			Resource.drawById(g, 328, 0, 152, 0);
			Resource.drawById(g, 328, 0, 185, 0);
			Resource.drawById(g, 331, 65, 152, 0);
			Resource.drawById(g, 331, 120, 152, 0);
			Resource.drawById(g, 328, 174, 152, 2);
			Resource.drawById(g, 328, 174, 185, 2);
			pageCorner.draw(g, 120 - pageCorner.getWidth(), 0, 0);
			pageCorner.draw(g, 120, 0, 2);
			pageCorner.draw(g, 120 - pageCorner.getWidth(), 320 - pageCorner.getHeight(), 1);
			pageCorner.draw(g, 120, 320 - pageCorner.getHeight(), 3);
			if (gameMenuRows == null) {
				gameMenuRows = Resource.getBitmap(311);
			}
			// Six rows 30 px apart, centred on y 160: row i sits at 160 + (i - 3) * 30, from 70 to
			// 220, matching updateMenu's touch boxes.
			for (int idx = 0; idx < 6; idx++) {
				if (menuIndex == idx) {
					Resource.drawRegion(g, gameMenuRows.getImage(), 0, idx
							* gameMenuRows.getHeight() / 6, gameMenuRows.getWidth() / 2,
							gameMenuRows.getHeight() / 6, 0, 120 - gameMenuRows.getWidth() / 4,
							160 + (idx - 3) * 30, 0);
				} else {
					Resource.drawRegion(g, gameMenuRows.getImage(), gameMenuRows.getWidth() / 2,
							idx * gameMenuRows.getHeight() / 6, gameMenuRows.getWidth() / 2,
							gameMenuRows.getHeight() / 6, 0, 120 - gameMenuRows.getWidth() / 4,
							160 + (idx - 3) * 30, 0);
				}
			}
			break;
		case 6: {
			if (mainBackground == null) {
				mainBackground = Resource.getBitmap(303);
			}
			mainBackground.draw(g, 0, 0, 0);
			if (bannerSprite == null) {
				bannerSprite = Resource.getBitmap(305);
			}
			if (pageTitles == null) {
				pageTitles = Resource.getBitmap(307);
			}
			if (pageCorner == null) {
				pageCorner = Resource.getBitmap(300);
			}
			if (meterFrame == null) {
				meterFrame = Resource.getBitmap(312);
			}
			if (volumeMeter == null) {
				volumeMeter = Resource.getBitmap(313);
			}
			if (help_arrow == null) {
				help_arrow = Resource.getBitmap(314);
			}
			if (optionRows == null) {
				optionRows = Resource.getBitmap(590);
			}
			if (vibrationSwitch == null) {
				vibrationSwitch = Resource.getBitmap(589);
			}
			pageCorner.draw(g, 110, 60, 2);
			pageCorner.draw(g, 10, 60, 0);
			pageCorner.draw(g, 10, pageCorner.getHeight() - 50, 1);
			pageCorner.draw(g, 110, pageCorner.getHeight() - 50, 3);
			// The two arrows sit 60 px apart per entry and drift outward with arrowNudge, the left
			// one mirrored.
			help_arrow.draw(g, 180 + arrowNudge, menuIndex * 60 + 110, 0);
			help_arrow.draw(g, 100 - arrowNudge, menuIndex * 60 + 110, 2);
			arrowNudge++;
			if (arrowNudge > 5) {
				arrowNudge = 0;
			}
			meterFrame.draw(g, 119, 114, 0);
			// The meter fill is meterLevel thirds of the sheet's width, skipping its top 16 px, so
			// level 3 shows the whole width.
			Resource.drawRegion(g, volumeMeter.getImage(), 0, 16, meterLevel
					* volumeMeter.getWidth() / 3, volumeMeter.getHeight() - 16, 0, 119,
					114, 0);

			// Top row of a 2x2 sheet. menuIndex (0 or 1) picks the column.
			Resource.drawRegion(g, optionRows.getImage(),
					menuIndex * optionRows.getWidth() / 2, 0,
					optionRows.getWidth() / 2, optionRows.getHeight() / 2, 0, 40, 105, 0);
			if (menuIndex == 1) {
				Resource.drawRegion(g, optionRows.getImage(), 0, optionRows.getHeight() / 2,
						optionRows.getWidth() / 2, optionRows.getHeight() / 2, 0, 40, 165, 0);
				// vibration picks the left or right half of the switch sheet. Both branches draw
				// the switch the same way; only the label row changes with the highlight.
				Resource.drawRegion(g, vibrationSwitch.getImage(), vibration
						* vibrationSwitch.getWidth() / 2, 0, vibrationSwitch.getWidth() / 2,
						vibrationSwitch.getHeight(), 0, 135, 165, 0);
			} else {
				Resource.drawRegion(g, optionRows.getImage(), optionRows.getWidth() / 2,
						optionRows.getHeight() / 2, optionRows.getWidth() / 2,
						optionRows.getHeight() / 2, 0, 40, 165, 0);
				Resource.drawRegion(g, vibrationSwitch.getImage(), vibration
						* vibrationSwitch.getWidth() / 2, 0, vibrationSwitch.getWidth() / 2,
						vibrationSwitch.getHeight(), 0, 135, 165, 0);
			}

			bannerSprite.draw(g, (240 - bannerSprite.getWidth()) / 2, 0, 0);
			Resource.drawRegion(g, pageTitles.getImage(), 0, pageTitles.getHeight() / 7 * 5,
					pageTitles.getWidth(), pageTitles.getHeight() / 7, 0,
					(240 - pageTitles.getWidth()) / 2, 30, 0);

			Resource.drawRegion(g, softKeyLabels.getImage(), 0, 0, softKeyLabels.getWidth(),
					softKeyLabels.getHeight() / 6, 0, 0, 320 - softKeyLabels.getHeight() / 6 + 5, 0);
			Resource.drawRegion(g, softKeyLabels.getImage(), 0, softKeyLabels.getHeight() / 6,
					softKeyLabels.getWidth(), softKeyLabels.getHeight() / 6, 0, 240 - softKeyLabels.getWidth(),
					320 - softKeyLabels.getHeight() / 6 + 5, 0);
			break;
		}
		case 11:
			if (bgSprite == null) {
				bgSprite = Resource.getBitmap(348);
			}
			bgSprite.draw(g, 0, 0, 1);
			bgSprite.draw(g, 0, 320 - bgSprite.getHeight(), 0);
			slideAnim.paint(g, 0);
			if (character != null) {
				character.draw(g);
			}
			break;
		case 12:
			if (bg_page == null) {
				bg_page = Resource.getBitmap(342);
			}
			bg_page.draw(g, 0, 0, 0);
			if (menuLabels == null) {
				menuLabels = Resource.getBitmap(648);
			}
			if (bg_page_bg == null) {
				bg_page_bg = Resource.getBitmap(341);
			}
			if (help_arrow == null) {
				help_arrow = Resource.getBitmap(314);
			}
			Resource.drawRes(g, bg_page_bg,
					(240 - bg_page_bg.getWidth()) / 2, 285, 0);

			// Nine stacked rows, one per menuIndex value, placed 10 px above the bottom edge.
			Resource.drawRegion(g, menuLabels.getImage(), 0, menuIndex
					* menuLabels.getHeight() / 9, menuLabels.getWidth(),
					menuLabels.getHeight() / 9, 0, (240 - menuLabels.getWidth()) / 2,
					320 - menuLabels.getHeight() / 9 - 10, 0);
			Resource.drawRes(g, help_arrow,
					(240 + menuLabels.getWidth()) / 2 + arrowNudge, 286, 0);
			Resource.drawRes(g, help_arrow,
					(240 - menuLabels.getWidth()) / 2 - 20 - arrowNudge, 286, 2);
			arrowNudge++;
			if (arrowNudge > 5) {
				arrowNudge = 0;
			}
			break;
		// Results page. Normal levels show the best combo plus 1, the seconds used, matched gems,
		// actions and score. Level -1 shows another label set and the best challenge score.
		case 13:
			if (mainBackground == null) {
				mainBackground = Resource.getBitmap(303);
			}
			mainBackground.draw(g, 0, 0, 0);
			if (bannerSprite == null) {
				bannerSprite = Resource.getBitmap(305);
			}
			if (pageTitles == null) {
				pageTitles = Resource.getBitmap(307);
			}
			if (resultLabels == null) {
				resultLabels = Resource.getBitmap(310);
			}
			drawFrame(g);
			Resource.drawRegion(g, pageTitles.getImage(), 0, 0, pageTitles.getWidth(),
					pageTitles.getHeight() / 7, 0, (240 - pageTitles.getWidth()) / 2, 30, 0);
			if (level != -1) {
				g.setClip(30, 100, 80, 135);
				resultLabels.draw(g, 30, 100, 0);
				g.setClip(0, 0, 240, 320);
				drawNumberRightward(g, digits.getImage(),
						bestCombo + 1, 130, 105);
				drawNumberRightward(g, digits.getImage(),
						(int) levelTicks / 15, 130, 132);
				drawNumberRightward(g, digits.getImage(), matchedCount,
						130, 160);
				drawNumberRightward(g, digits.getImage(), actionCount,
						130, 190);
				drawNumberRightward(g, digits.getImage(), score,
						130, 215);
			} else {
				Resource.drawById(g, 705, 30, 100, 0);
				Resource.drawById(g, 707, 30, 130, 0);
				Resource.drawById(g, 708, 30, 160, 0);
				Resource.drawById(g, 711, 30, 190, 0);
				Resource.drawById(g, 710, 30, 220, 0);
				drawNumberRightward(g, digits.getImage(),
						bestCombo + 1, 130, 105);
				drawNumberRightward(g, digits.getImage(), matchedCount,
						130, 135);
				drawNumberRightward(g, digits.getImage(), actionCount,
						130, 165);
				drawNumberRightward(g, digits.getImage(), score,
						130, 195);
				// A zero challengeBest repeats score in the last row instead of showing 0.
				if (challengeBest == 0) {
					drawNumberRightward(g, digits.getImage(),
							score, 130, 225);
				} else {
					drawNumberRightward(g, digits.getImage(), challengeBest,
							130, 225);
				}
			}
			Resource.drawRegion(g, softKeyLabels.getImage(), 0, 0, softKeyLabels.getWidth(),
					softKeyLabels.getHeight() / 6, 0, 120 - softKeyLabels.getWidth() / 2,
					320 - softKeyLabels.getHeight() / 6, 0);
			break;
		// The slide-in shows the target of the level about to start, except in the level -1 run.
		// startLevel sets targetScore on the first frame, before this paint.
		case 15:
			if (bgSprite == null) {
				bgSprite = Resource.getBitmap(348);
			}
			bgSprite.draw(g, 0, 0, 1);
			bgSprite.draw(g, 0, 320 - bgSprite.getHeight(), 0);
			slideAnim.paint(g, 0);
			if (character != null) {
				character.draw(g);
			}
			if (startMode != 4) {
				if (targetLabel == null) {
					targetLabel = Resource.getBitmap(598);
				}
				targetLabel.draw(g, (240 - targetLabel.getWidth()) / 2 - 35, 240, 0);

				drawNumberRightward(g, digits.getImage(), targetScore, 130,
						245);
			}
			break;
		case 16: {
			if (mainBackground == null) {
				mainBackground = Resource.getBitmap(303);
			}
			mainBackground.draw(g, 0, 0, 0);
			if (bannerSprite == null) {
				bannerSprite = Resource.getBitmap(305);
			}
			drawFrame(g);
			if (pageTitles == null) {
				pageTitles = Resource.getBitmap(307);
			}
			g.setColor(0xfddd7b);
			// Wraps in a 200 px box at (20, 80), at most ten lines tall, from help line cursor on.
			// helpTexts needs at least one entry.
			drawWrappedText(g, helpTexts[0], cursor, 20, 80, 200,
					font.getHeight() * 10, 0);
			Resource.drawRegion(g, pageTitles.getImage(), 0, pageTitles.getHeight() / 7,
					pageTitles.getWidth(), pageTitles.getHeight() / 7, 0,
					(240 - pageTitles.getWidth()) / 2, 30, 0);

			Resource.drawRegion(g, softKeyLabels.getImage(), 0, 0, softKeyLabels.getWidth(),
					softKeyLabels.getHeight() / 6, 0, 0,
					320 - softKeyLabels.getHeight() / 6 + 5, 0);
			Resource.drawRegion(g, softKeyLabels.getImage(), 0, softKeyLabels.getHeight() / 6,
					softKeyLabels.getWidth(), softKeyLabels.getHeight() / 6,
					0, 240 - softKeyLabels.getWidth(),
					320 - softKeyLabels.getHeight() / 6 + 5, 0);
			break;
		}
		case 18:
			if (mainBackground == null) {
				mainBackground = Resource.getBitmap(303);
			}
			mainBackground.draw(g, 0, 0, 0);

			if (timeUpImage == null) {
				timeUpImage = Resource.getBitmap(649);
			}
			Resource.drawRes(g, timeUpImage, 120 - timeUpImage.getWidth() / 2,
					160 - timeUpImage.getHeight() / 2, 0);
			Resource.drawById(g, 652, 0, 295, 0);
			Resource.drawById(g, 653, 165, 295, 0);
			break;
		case 20:
			if (mainBackground == null) {
				mainBackground = Resource.getBitmap(303);
			}
			mainBackground.draw(g, 0, 0, 0);
			if (bannerSprite == null) {
				bannerSprite = Resource.getBitmap(305);
			}
			if (pageTitles == null) {
				pageTitles = Resource.getBitmap(307);
			}
			if (cardImage == null) {
				cardImage = Resource.getBitmap(345);
			}
			drawFrame(g);
			Resource.drawRegion(g, cardImage.getImage(), 0, 0, cardImage.getWidth() / 3,
					cardImage.getHeight(), 0,
					(240 - cardImage.getWidth() / 3) / 2 - 80, 78, 0);
			Resource.drawRegion(g, cardImage.getImage(), cardImage.getWidth() / 3, 0,
					cardImage.getWidth() / 3, cardImage.getHeight(), 0,
					(240 - cardImage.getWidth() / 3) / 2 - 20, 78, 0);
			Resource.drawRegion(g, cardImage.getImage(), cardImage.getWidth() / 3 * 2, 0,
					cardImage.getWidth() / 3, cardImage.getHeight(), 0,
					(240 - cardImage.getWidth() / 3) / 2 + 80, 78, 0);
			bannerSprite.draw(g, (240 - bannerSprite.getWidth()) / 2, -5, 0);
			Resource.drawRegion(g, pageTitles.getImage(), 0, 4 * pageTitles.getHeight() / 7,
					pageTitles.getWidth(), pageTitles.getHeight() / 7, 0,
					(240 - pageTitles.getWidth()) / 2, 30, 0);
			// topNames and topScores need at least five entries. Names step 31 px while numbers
			// step 30, so the two drift 1 px apart per row.
			for (int idx = 0; idx < 5; idx++) {
				drawNumberRightward(g, digits.getImage(), idx + 1, 30, 110 + idx
						* 30);
				g.drawString(topNames[idx],
						(240 - font.stringWidth(topNames[idx])) / 2
						- 25, 100 + idx * 31, 0);
				drawNumberLeftward(g, digits.getImage(), topScores[idx], 205,
						110 + idx * 30);
			}

			Resource.drawRegion(g, softKeyLabels.getImage(), 0, 0, softKeyLabels.getWidth(),
					softKeyLabels.getHeight() / 6, 0, 0,
					320 - softKeyLabels.getHeight() / 6 + 5, 0);
			Resource.drawRegion(g, softKeyLabels.getImage(), 0, softKeyLabels.getHeight() / 6,
					softKeyLabels.getWidth(), softKeyLabels.getHeight() / 6, 0,
					240 - softKeyLabels.getWidth(), 320 - softKeyLabels.getHeight() / 6 + 5, 0);
			break;
		case 22:
			if (mainBackground == null) {
				mainBackground = Resource.getBitmap(303);
			}
			mainBackground.draw(g, 0, 0, 0);
			if (bannerSprite == null) {
				bannerSprite = Resource.getBitmap(305);
			}
			if (pageTitles == null) {
				pageTitles = Resource.getBitmap(307);
			}
			if (frameCorner == null) {
				frameCorner = Resource.getBitmap(304);
			}
			if (frameImage == null) {
				frameImage = Resource.getBitmap(301);
			}
			if (stockDigits == null) {
				stockDigits = Resource.getBitmap(617);
			}
			if (itemButtons == null) {
				itemButtons = Resource.getBitmap(343);
			}
			if (itemIcons == null) {
				itemIcons = Resource.getBitmap(93);
			}
			frameCorner.draw(g, 25, -15, 0);
			frameCorner.draw(g, 240 - frameCorner.getWidth() - 30, -15, 2);
			for (int idx = 0; idx < 4; idx++) {
				Resource.drawRegion(g, frameImage.getImage(), 0, 0, 54, 43, 0, 25,
						35 + idx * 55, 0);
				Resource.drawRegion(g, frameImage.getImage(), 54, 0, 66, 43, 0, 79,
						35 + idx * 55, 0);
				Resource.drawRegion(g, frameImage.getImage(), 54, 0, 66, 43, 0, 90,
						35 + idx * 55, 0);
				Resource.drawRegion(g, frameImage.getImage(), 120, 0, 54, 43, 0, 155,
						35 + idx * 55, 0);
				Resource.drawRegion(g, frameImage.getImage(), 0, 75, 54, 20, 0, 25,
						78 + idx * 55, 0);
				Resource.drawRegion(g, frameImage.getImage(), 54, 75, 66, 20, 0, 79,
						78 + idx * 55, 0);
				Resource.drawRegion(g, frameImage.getImage(), 54, 75, 66, 20, 0, 90,
						78 + idx * 55, 0);
				Resource.drawRegion(g, frameImage.getImage(), 120, 75, 54, 20, 0, 155,
						78 + idx * 55, 0);
			}

			for (int idx = 0; idx < 4; idx++) {
				if (menuIndex == idx) {
					Resource.drawRegion(g, itemButtons.getImage(),
							itemButtons.getWidth() / 2, idx
							* itemButtons.getHeight() / 4,
							itemButtons.getWidth() / 2, itemButtons.getHeight() / 4,
							0, 80, 55 * idx + 60, 0);
					// Row 3 shows the lock only when scoreMultiplier is 2 and never shows a count.
					// Rows 0..2 read itemStock, so itemStock needs three entries.
					if (idx == 3) {
						if (scoreMultiplier == 2) {
							Resource.drawRegion(g, lock_cat.getImage(), lock_cat.getWidth() / 2,
									0, lock_cat.getWidth() / 2,
									lock_cat.getHeight(), 0, 165, 227, 0);
						}
					} else {
						drawNumberRow(g, stockDigits.getImage(), itemStock[idx],
								165, idx * 55 + 65, false);
					}
				} else {
					Resource.drawRegion(g, itemButtons.getImage(), 0, idx
							* itemButtons.getHeight() / 4, itemButtons.getWidth()
							/ 2, itemButtons.getHeight() / 4, 0, 80,
							55 * idx + 60, 0);
					if (idx == 3) {
						if (scoreMultiplier == 2) {
							Resource.drawRegion(g, lock_cat.getImage(), 0, 0,
									lock_cat.getWidth() / 2, lock_cat.getHeight(), 0, 165, 227,
									0);
						}
					} else {
						drawNumberRow(g, stockDigits.getImage(), itemStock[idx],
								165, idx * 55 + 65, true);
					}
				}
			}
			Resource.drawRegion(g, itemIcons.getImage(), itemIcons.getWidth() / 4,
					0, itemIcons.getWidth() / 4, itemIcons.getHeight(), 0,
					55, 58, 0);

			Resource.drawRegion(g, itemIcons.getImage(), 0, 0,
					itemIcons.getWidth() / 4, itemIcons.getHeight(), 0, 55, 113,
					0);

			Resource.drawRegion(g, itemIcons.getImage(), 2 * itemIcons.getWidth() / 4,
					0, itemIcons.getWidth() / 4,
					itemIcons.getHeight(), 0, 55, 168, 0);

			Resource.drawRegion(g, itemIcons.getImage(), 3 * itemIcons.getWidth() / 4,
					0, itemIcons.getWidth() / 4,
					itemIcons.getHeight(), 0, 55, 223, 0);
			bannerSprite.draw(g, (240 - bannerSprite.getWidth()) / 2, -40, 0);
			Resource.drawRegion(g, pageTitles.getImage(), 0, 2 * pageTitles.getHeight() / 7,
					pageTitles.getWidth(), pageTitles.getHeight() / 7, 0,
					(240 - pageTitles.getWidth()) / 2, 0, 0);

			// Left soft key: on row 3 it appears only when scoreMultiplier is 1. On other rows it
			// shows footer row 5 when the count is positive, row 3 when enabled is set, or
			// nothing.
			if (menuIndex == 3) {
				if (scoreMultiplier == 1) {
					Resource.drawRegion(g, softKeyLabels.getImage(), 0, softKeyLabels.getHeight()
							/ 6 * 3, softKeyLabels.getWidth(), softKeyLabels.getHeight() / 6, 0,
							0, 320 - softKeyLabels.getHeight() / 6, 0);
				}
			} else if (itemStock[menuIndex] > 0) {
				Resource.drawRegion(g, softKeyLabels.getImage(), 0, softKeyLabels.getHeight() / 6
						* 5, softKeyLabels.getWidth(), softKeyLabels.getHeight() / 6, 0, 0,
						320 - softKeyLabels.getHeight() / 6, 0);
			} else if (enabled) {
				Resource.drawRegion(g, softKeyLabels.getImage(), 0, softKeyLabels.getHeight() / 6
						* 3, softKeyLabels.getWidth(), softKeyLabels.getHeight() / 6, 0, 0,
						320 - softKeyLabels.getHeight() / 6, 0);
			}
			Resource.drawRegion(g, softKeyLabels.getImage(), 0, softKeyLabels.getHeight() / 6,
					softKeyLabels.getWidth(), softKeyLabels.getHeight() / 6, 0, 240 - softKeyLabels.getWidth(),
					320 - softKeyLabels.getHeight() / 6, 0);
			g.setColor(0xffffff);
			// itemDescriptions is indexed by menuIndex, so it needs an entry for each of rows 0..3.
			g.drawString(itemDescriptions[menuIndex], 120 - font
					.stringWidth(itemDescriptions[menuIndex]) / 2, 265, 0);
			break;
		case 24:
			if (mainBackground == null) {
				mainBackground = Resource.getBitmap(303);
			}
			Resource.drawRes(g, mainBackground, 0, 0, 0);
			if (bottomBanner == null) {
				bottomBanner = Resource.getBitmap(601);
			}
			if (bannerSprite == null) {
				bannerSprite = Resource.getBitmap(305);
			}
			// idx * 66 < 240 allows idx 0 to 3, so each strip is drawn four times, at x 0, 66, 132
			// and 198.
			for (int idx = 0; idx * 66 < 240; idx++) {
				Resource.drawById(g, 320, idx * 66, 50, 0);
			}
			for (int idx = 0; idx * 66 < 240; idx++) {
				Resource.drawById(g, 322, idx * 66, 93, 0);
			}
			for (int idx = 0; idx * 66 < 240; idx++) {
				Resource.drawById(g, 322, idx * 66, 125, 0);
			}
			for (int idx = 0; idx * 66 < 240; idx++) {
				Resource.drawById(g, 322, idx * 66, 157, 0);
			}
			for (int idx = 0; idx * 66 < 240; idx++) {
				Resource.drawById(g, 320, idx * 66, 170, 1);
			}
			Resource.drawRes(g, bannerSprite, 0, -10, 0);
			Resource.drawRes(g, bottomBanner,
					(240 - bottomBanner.getWidth()) / 2,
					320 - bottomBanner.getHeight() - 3, 0);
			Resource.drawRegion(g, softKeyLabels.getImage(), 0, softKeyLabels.getHeight() / 6 * 4,
					softKeyLabels.getWidth(), softKeyLabels.getHeight() / 6, 0, -5,
					320 - softKeyLabels.getHeight() / 6, 0);
			Resource.drawRegion(g, softKeyLabels.getImage(), 0, softKeyLabels.getHeight() / 6,
					softKeyLabels.getWidth(), softKeyLabels.getHeight() / 6, 0,
					240 - softKeyLabels.getWidth() + 5, 320 - softKeyLabels.getHeight() / 6, 0);

			Resource.drawById(g, 346, 14, 97, 0);
			Resource.drawById(g, 347, 50, 145, 0);
			break;
		case 28:
			if (bgSprite == null) {
				bgSprite = Resource.getBitmap(348);
			}
			bgSprite.draw(g, 0, 0, 1);
			bgSprite.draw(g, 0, 320 - bgSprite.getHeight(), 0);
			g.setColor(0);

			g.drawString(
					"Bắt đầu trò chơi mới, trò chơi cũ sẽ bị mất",
					120
					- font
					.stringWidth("Bắt đầu trò chơi mới, trò chơi cũ sẽ bị mất") / 2,
					160 - font.getHeight(), 0);
			g.drawString("Có nên tiếp tục", 120
					- font.stringWidth("Có nên tiếp tục") / 2, 160, 0);
			Resource.drawById(g, 637, 0, 295, 0);
			Resource.drawById(g, 638, 215, 295, 0);
			break;
		case 30:
			if (mainBackground == null) {
				mainBackground = Resource.getBitmap(303);
			}
			mainBackground.draw(g, 0, 0, 0);
			for (int idx = 0; idx * 66 < 240; idx++) {
				Resource.drawById(g, 320, idx * 66, 50, 0);
			}
			for (int idx = 0; idx * 66 < 240; idx++) {
				Resource.drawById(g, 322, idx * 66, 93, 0);
			}
			for (int idx = 0; idx * 66 < 240; idx++) {
				Resource.drawById(g, 322, idx * 66, 125, 0);
			}
			for (int idx = 0; idx * 66 < 240; idx++) {
				Resource.drawById(g, 322, idx * 66, 157, 0);
			}
			for (int idx = 0; idx * 66 < 240; idx++) {
				Resource.drawById(g, 320, idx * 66, 170, 1);
			}
			if (targetLabel == null) {
				targetLabel = Resource.getBitmap(598);
			}
			targetLabel.draw(g, (240 - targetLabel.getWidth()) / 2, 106, 0);

			// Level -1 has no target, so 0 is shown.
			if (level != -1) {
				drawNumberRightward(g, digits.getImage(), targetScore, 85, 150);
			} else {
				drawNumberRightward(g, digits.getImage(), 0, 120, 150);
			}
			Resource.drawRegion(g, softKeyLabels.getImage(), 0, 0, softKeyLabels.getWidth(),
					softKeyLabels.getHeight() / 6, 0, (240 - softKeyLabels.getWidth()) / 2,
					320 - softKeyLabels.getHeight() / 6, 0);
			break;
		case 32:
			if (bgSprite == null) {
				bgSprite = Resource.getBitmap(348);
			}
			bgSprite.draw(g, 0, 0, 1);
			bgSprite.draw(g, 0, 320 - bgSprite.getHeight(), 0);
			if (inGame) {
				if (quitLevelImage == null) {
					quitLevelImage = Resource.getBitmap(684);
				}
				Resource.drawRes(g, quitLevelImage,
						(240 - quitLevelImage.getWidth()) / 2,
						(320 - quitLevelImage.getHeight()) / 2, 0);
			} else {
				if (exitGameImage == null) {
					exitGameImage = Resource.getBitmap(683);
				}
				Resource.drawRes(g, exitGameImage,
						(240 - exitGameImage.getWidth()) / 2,
						(320 - exitGameImage.getHeight()) / 2, 0);
			}
			// The soft-key labels are placed from hintFrame2's size, which initAssets loads.
			Resource.drawById(g, 637, 0, 320 - hintFrame2.getHeight(), 0);
			Resource.drawById(g, 638, 240 - hintFrame2.getWidth() / 2,
					320 - hintFrame2.getHeight(), 0);
			break;
		case 34: {
			if (mainBackground == null) {
				mainBackground = Resource.getBitmap(303);
			}
			mainBackground.draw(g, 0, 0, 0);
			if (bannerSprite == null) {
				bannerSprite = Resource.getBitmap(305);
			}
			drawFrame(g);
			if (pageTitles == null) {
				pageTitles = Resource.getBitmap(307);
			}
			g.setColor(0xfddd7b);
			drawWrappedText(g, credits[0], 0, 20, 85, 203, 200, 0);

			Resource.drawRegion(g, pageTitles.getImage(), 0, pageTitles.getHeight() / 7 * 3,
					pageTitles.getWidth(), pageTitles.getHeight() / 7, 0,
					(240 - pageTitles.getWidth()) / 2, 30, 0);
			Resource.drawRegion(g, softKeyLabels.getImage(), 0, 0, softKeyLabels.getWidth(),
					softKeyLabels.getHeight() / 6, 0, 0,
					320 - softKeyLabels.getHeight() / 6 + 5, 0);
			Resource.drawRegion(g, softKeyLabels.getImage(), 0, softKeyLabels.getHeight() / 6,
					softKeyLabels.getWidth(), softKeyLabels.getHeight() / 6, 0,
					240 - softKeyLabels.getWidth(), 320 - softKeyLabels.getHeight() / 6 + 5, 0);
			break;
		}
		case 36:
			navigator.paint(g, 240, 320);
			break;
		case 38:
			if (mainBackground == null) {
				mainBackground = Resource.getBitmap(303);
			}
			mainBackground.draw(g, 0, 0, 0);
			if (skillFrame == null) {
				skillFrame = Resource.getBitmap(699);
			}
			if (skillCaptions == null) {
				skillCaptions = Resource.getBitmap(700);
			}
			drawFrame(g);
			Resource.drawRes(g, skillFrame, 120 - skillFrame.getWidth() / 2, 96, 0);

			g.setColor(0xfddd7b);

			// Only levels 2, 4, 6 and 7 add a caption. They map to skillCaptions rows 0, 1, 3, 2, not
			// in order, and to skillDescriptions 0..3. Other levels show only the character and footer.
			if (level == 2) {
				Resource.drawById(g, 22, 102, 106 + skillFrame.getHeight() - 10, 0);
				Resource.drawRegion(g, skillCaptions.getImage(), 0, 0, skillCaptions.getWidth(),
						skillCaptions.getHeight() / 4, 0, 120 - skillCaptions.getWidth() / 2,
						106 + skillFrame.getHeight() + 50 - 22, 0);
				drawWrappedText(g, skillDescriptions[0], 0, 20, 106 + skillFrame.getHeight()
						+ 56 + font.getHeight() - 22, 200, font
						.getHeight() * 4, 0);
			} else if (level == 4) {
				Resource.drawById(g, 44, 102, 106 + skillFrame.getHeight() - 10, 0);
				Resource.drawRegion(g, skillCaptions.getImage(), 0, skillCaptions.getHeight() / 4,
						skillCaptions.getWidth(), skillCaptions.getHeight() / 4, 0,
						120 - skillCaptions.getWidth() / 2,
						106 + skillFrame.getHeight() + 50 - 22, 0);
				drawWrappedText(g, skillDescriptions[1], 0, 20, 106 + skillFrame.getHeight()
						+ 56 + font.getHeight() - 22, 200, font
						.getHeight() * 4, 0);
			} else if (level == 6) {
				Resource.drawById(g, 29, 102, 106 + skillFrame.getHeight() - 10, 0);
				Resource.drawRegion(g, skillCaptions.getImage(), 0, skillCaptions.getHeight() / 4 * 3,
						skillCaptions.getWidth(), skillCaptions.getHeight() / 4, 0,
						120 - skillCaptions.getWidth() / 2,
						106 + skillFrame.getHeight() + 50 - 22, 0);
				drawWrappedText(g, skillDescriptions[2], 0, 20, 106 + skillFrame.getHeight()
						+ 56 + font.getHeight() - 22, 200, font
						.getHeight() * 4, 0);
			} else if (level == 7) {
				Resource.drawById(g, 41, 102, 106 + skillFrame.getHeight() - 10, 0);
				Resource.drawRegion(g, skillCaptions.getImage(), 0, skillCaptions.getHeight() / 4 * 2,
						skillCaptions.getWidth(), skillCaptions.getHeight() / 4, 0,
						120 - skillCaptions.getWidth() / 2,
						106 + skillFrame.getHeight() + 50 - 22, 0);
				drawWrappedText(g, skillDescriptions[3], 0, 20, 106 + skillFrame.getHeight()
						+ 56 + font.getHeight() - 22, 200, font
						.getHeight() * 4, 0);
			}
			Resource.drawRegion(g, softKeyLabels.getImage(), 0, 0, softKeyLabels.getWidth(),
					softKeyLabels.getHeight() / 6, 0, 120 - softKeyLabels.getWidth() / 2,
					320 - softKeyLabels.getHeight() / 6 + 5, 0);
			break;
		case 40:
			if (challengeNotice == null) {
				challengeNotice = Resource.getBitmap(712);
			}
			Resource.drawRes(g, bg_page, 0, 0, 0);

			Resource.drawById(g, 327, -1, 99, 0);
			Resource.drawById(g, 330, 65, 99, 0);
			Resource.drawById(g, 330, 120, 99, 2);
			Resource.drawById(g, 327, 175, 99, 2);
			Resource.drawById(g, 327, -1, 160, 1);
			Resource.drawById(g, 330, 65, 160, 1);
			Resource.drawById(g, 330, 120, 160, 3);
			Resource.drawById(g, 327, 175, 160, 3);
			Resource.drawRes(g, challengeNotice, 120 - challengeNotice.getWidth() / 2,
					160 - challengeNotice.getHeight() / 2, 0);

			Resource.drawRegion(g, softKeyLabels.getImage(), 0, 0, softKeyLabels.getWidth(),
					softKeyLabels.getHeight() / 6, 0, 120 - softKeyLabels.getWidth() / 2,
					320 - softKeyLabels.getHeight() / 6, 0);
			break;
		case 42:
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.setColor(0xffffff);
			g.drawString(
					"Đình chỉ trong ...",
					120 - font.stringWidth("Đình chỉ trong ...") / 2,
					160 - font.getHeight(), 0);

			g.drawString(
					"Nhấn phím bất kỳ để tiếp tục",
					120
					- font
					.stringWidth("Nhấn phím bất kỳ để tiếp tục") / 2,
					160, 0);

			break;
		case 44:
			navigator.paint(g, 240, 320);
			break;
		// Notice page reached after level 8: bitmap 716 at (20,145) and a centred soft-key label.
		case 46:
			if (bgSprite == null) {
				bgSprite = Resource.getBitmap(348);
			}
			bgSprite.draw(g, 0, 0, 1);
			bgSprite.draw(g, 0, 320 - bgSprite.getHeight(), 0);
			Resource.drawById(g, 716, 20, 145, 0);
			Resource.drawRegion(g, softKeyLabels.getImage(), 0, 0, softKeyLabels.getWidth(),
					softKeyLabels.getHeight() / 6, 0, 120 - softKeyLabels.getWidth() / 2,
					320 - softKeyLabels.getHeight() / 6, 0);
			break;
		default:
			break;
		}
	}

   /**
    * Paints the border around the 240-px-wide screen from a tile sheet. Only frameImage and
    * frameCorner are loaded here, so bannerSprite must already be loaded unless state is 38.
    */
   public final void drawFrame(Graphics g) {
      if (this.frameImage == null) {
         this.frameImage = Resource.getBitmap(301);
      }

      if (this.frameCorner == null) {
         this.frameCorner = Resource.getBitmap(304);
      }

      this.frameCorner.draw(g, 0, 0, 0);
      this.frameCorner.draw(g, 240 - this.frameCorner.getWidth(), 0, 2);
      Resource.drawRegion(g, this.frameImage.getImage(), 0, 0, 54, 43, 0, 0, this.frameCorner.getHeight(), 0);
      Resource.drawRegion(g, this.frameImage.getImage(), 54, 0, 66, 43, 0, 54, this.frameCorner.getHeight(), 0);
      Resource.drawRegion(g, this.frameImage.getImage(), 54, 0, 66, 43, 0, 120, this.frameCorner.getHeight(), 0);
      Resource.drawRegion(g, this.frameImage.getImage(), 120, 0, 54, 43, 0, 186, this.frameCorner.getHeight(), 0);

      int i;
      // Five repeats, each drawing the 32 px middle band three times 10 px apart, fill from the
      // corner height + 43 downward. The last band ends at + 223, where the 20 px bottom band (43
      // + 160 + 20) is drawn.
      for(i = 0; i < 5; ++i) {
         Resource.drawRegion(g, this.frameImage.getImage(), 0, 43, 54, 32, 0, 0, this.frameCorner.getHeight() + 43 + 32 * i, 0);
         Resource.drawRegion(g, this.frameImage.getImage(), 54, 43, 66, 32, 0, 54, this.frameCorner.getHeight() + 43 + 32 * i, 0);
         Resource.drawRegion(g, this.frameImage.getImage(), 54, 43, 66, 32, 0, 120, this.frameCorner.getHeight() + 43 + 32 * i, 0);
         Resource.drawRegion(g, this.frameImage.getImage(), 120, 43, 54, 32, 0, 186, this.frameCorner.getHeight() + 43 + 32 * i, 0);
         Resource.drawRegion(g, this.frameImage.getImage(), 0, 43, 54, 32, 0, 0, this.frameCorner.getHeight() + 43 + 32 * i + 10, 0);
         Resource.drawRegion(g, this.frameImage.getImage(), 54, 43, 66, 32, 0, 54, this.frameCorner.getHeight() + 43 + 32 * i + 10, 0);
         Resource.drawRegion(g, this.frameImage.getImage(), 54, 43, 66, 32, 0, 120, this.frameCorner.getHeight() + 43 + 32 * i + 10, 0);
         Resource.drawRegion(g, this.frameImage.getImage(), 120, 43, 54, 32, 0, 186, this.frameCorner.getHeight() + 43 + 32 * i + 10, 0);
         Resource.drawRegion(g, this.frameImage.getImage(), 0, 43, 54, 32, 0, 0, this.frameCorner.getHeight() + 43 + 32 * i + 10 + 10, 0);
         Resource.drawRegion(g, this.frameImage.getImage(), 54, 43, 66, 32, 0, 54, this.frameCorner.getHeight() + 43 + 32 * i + 10 + 10, 0);
         Resource.drawRegion(g, this.frameImage.getImage(), 54, 43, 66, 32, 0, 120, this.frameCorner.getHeight() + 43 + 32 * i + 10 + 10, 0);
         Resource.drawRegion(g, this.frameImage.getImage(), 120, 43, 54, 32, 0, 186, this.frameCorner.getHeight() + 43 + 32 * i + 10 + 10, 0);
      }

      Resource.drawRegion(g, this.frameImage.getImage(), 0, 75, 54, 20, 0, 0, this.frameCorner.getHeight() + 43 + 160 + 10 + 10, 0);
      Resource.drawRegion(g, this.frameImage.getImage(), 54, 75, 66, 20, 0, 54, this.frameCorner.getHeight() + 43 + 160 + 10 + 10, 0);
      Resource.drawRegion(g, this.frameImage.getImage(), 54, 75, 66, 20, 0, 120, this.frameCorner.getHeight() + 43 + 160 + 10 + 10, 0);
      Resource.drawRegion(g, this.frameImage.getImage(), 120, 75, 54, 20, 0, 186, this.frameCorner.getHeight() + 43 + 160 + 10 + 10, 0);
      if (this.state != 38) {
         this.bannerSprite.draw(g, (240 - this.bannerSprite.getWidth()) / 2, -5, 0);
      }

   }

   /**
    * Moves scoreIcon left as the score gains digits: 0 puts it at x 180, up to 999 at 155, up to
    * 9999 at 140. A score of 10,000,000 or more draws no icon.
    */
   public final void drawScoreIcon(Graphics g, int i) {
      if (i == 0) {
         Resource.drawRes(g, this.scoreIcon, 180, -2, 0);
      } else if (i < 1000) {
         Resource.drawRes(g, this.scoreIcon, 155, -2, 0);
      } else if (i < 10000) {
         Resource.drawRes(g, this.scoreIcon, 140, -2, 0);
      } else if (i < 100000) {
         Resource.drawRes(g, this.scoreIcon, 130, -2, 0);
      } else if (i < 1000000) {
         Resource.drawRes(g, this.scoreIcon, 115, -2, 0);
      } else if (i < 10000000) {
         Resource.drawRes(g, this.scoreIcon, 100, -2, 0);
      }

   }

   /**
    * Draws the play screen from back to front: HUD, selection highlight, tiles clipped to the
    * board with score popups, effects, flying gems, character and time bar, cursor, combo,
    * animations, opening bars, soft keys, banners, shuffle notice and tutorial overlays.
    */
   private void paintPlay(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      // While lightningFired is set, the HUD, score, level and timer are replaced by a black
      // screen.
      if (!this.lightningFired) {
         this.hud.draw(g, 0 + offsetX, 0 + offsetY, 0);
         this.drawNumberLeftward(g, this.scoreDigits.getImage(), this.score, 220, 1);
         this.drawScoreIcon(g, this.score);
         this.drawNumberRightward(g, this.scoreDigits.getImage(), this.level, 50, 1);
         // levelTicks is divided by 15 before it is taken from timeLimit. For example, timeLimit 60 and
         // levelTicks 150 show 50.
         this.drawPaddedNumber(g, this.digits.getImage(), (int)(this.timeLimit - this.levelTicks / 15L), 186, 267);
      } else {
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
      }

      if (this.gemPicked && this.playState != 32) {
         this.pickAnim.paint(g, 0);
      }

      // 6 + 228 = 234 and 16 + 228 = 244, so the clip covers exactly the six-by-six cells.
      g.setClip(6, 16, 228, 228);
      int i;
      int j;
      for(i = 0; i < 6; ++i) {
         for(j = 0; j < 6; ++j) {
            this.tiles[i][j].draw(g);
            // Every matched tile shows the points it will add: getPoints() times scoreMultiplier.
            if (this.tiles[i][j].matched) {
               this.drawScorePopup(g, this.tiles[i][j].getPoints() * this.scoreMultiplier, this.tiles[i][j].x, this.tiles[i][j].y);
            }
         }
      }

      if (this.lockAnim != null) {
         this.lockAnim.paint(g, 0);
      }

      // The clip must go back to the full screen before markers, flying gems and overlays are drawn,

      // or they would be cut to the board area.
      g.setClip(0, 0, 240, 320);
      if (this.blastFired && this.burstSparkle != null) {
         this.drawSpecialEffect(g, this.blastX, this.blastY, 2);
      }

      if (this.crossFired && this.burstSparkle != null) {
         this.drawSpecialEffect(g, this.crossX, this.crossY, 4);
      }

      if (this.lightningFired && this.lightningSparkle != null) {
         this.drawSpecialEffect(g, this.blastX, this.blastY, 1);
      }

      // Flying gems are drawn from last to first, so earlier entries end up on top.
      for(i = this.flyingGems.size() - 1; i >= 0; --i) {
         ((FlyingGem)this.flyingGems.elementAt(i)).draw(g);
      }

      this.counter_img.paint(g, 0);
      this.timeBarEndAnim.setPosition(this.timeBarEnd + offsetX, 305 + offsetY);
      this.timeBarEndAnim.paint(g, 0);
      if (this.character != null) {
         this.character.draw(g);
      }

      if (this.playState != 26) {
         this.timeBarAnim.paint(g, 0);
      }

      if (this.characterIdle) {
         this.characterIdleAnim.paint(g, 0);
      }

      this.cursorAnim.setPosition(this.cursorX + offsetX, this.cursorY + offsetY);
      if (this.playState != 32 && this.playState != 34 && this.playState != 26 && this.playState != 36 && this.playState != 38) {
         this.cursorAnim.paint(g, 0);
      }

      if (this.playState == 30) {
         this.drawArrow(g, this.hintDir);
      }

      // combo counts cascades after the first match, so a combo of 1 is shown as 2.
      if (this.combo >= 1) {
         this.comboBg.draw(g, 120, (320 - this.comboBg.getHeight()) / 2, 0);
         this.drawNumberLeftward(g, this.comboDigits.getImage(), this.combo + 1, 120 - this.comboDigits.getWidth() / 10 * 2, (320 - this.comboBg.getHeight()) / 2 + 3);
      }

      if (this.freezeAnim != null) {
         this.freezeAnim.paint(g, 0);
      }

      if (this.cloudAnim != null) {
         this.cloudAnim.paint(g, 0);
      }

      if (this.finishAnim != null) {
         this.finishAnim.paint(g, 0);
      }

      // For the first 10 ticks two black bars cover the screen from the top and the bottom, each
      // 320 * (10 - t) / 20 high. At tick 0 each is 160 px and they meet; at tick 5 each is 80 px.
      if (this.levelTicks < 10L) {
         g.setColor(0, 0, 0);

         if (this.levelTicks < 10) {
            g.fillRect(0, 0, 240, 320 * (10 - (int)this.levelTicks) / 20);
            g.fillRect(0, 320 - 320 * (10 - (int)this.levelTicks) / 20, 240, 320 * (10 - (int)this.levelTicks) / 20);
         }

         // Tick 0 also draws a white strip with a caption around the level number.
         if (this.levelTicks == 0L) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 150, 240, 20);
            g.setColor(255, 0, 0);
            g.drawString("S" + this.level + "Đóng", 100, 151, 0);
         }
      }

      if (this.phase == 10) {
         // The two glyphs of softKeys are drawn in swapped order: the right one in the bottom-left
         // corner and the left one in the bottom-right corner.
         Resource.drawRegion(g, this.softKeys.getImage(), 31, 0, 31, 16, 0, 0, 320 - this.softKeys.getHeight(), 0);
         Resource.drawRegion(g, this.softKeys.getImage(), 0, 0, 31, 16, 0, 240 - this.softKeys.getWidth() / 2, 320 - this.softKeys.getHeight(), 0);
      }

      if (this.levelEndBanner != null) {
         this.levelEndBanner.paint(g, 0);
      }

      if (this.challengeEndBanner != null) {
         this.challengeEndBanner.paint(g, 0);
      }

      // Loaded on first use in playState 38 and kept afterwards.
      if (this.playState == 38) {
         if (this.shuffleSprite == null) {
            this.shuffleSprite = Resource.getBitmap(599);
         }

         Resource.drawRes(g, this.shuffleSprite, (240 - this.shuffleSprite.getWidth()) / 2, (320 - this.shuffleSprite.getHeight()) / 2, 0);
      }

      // The pointer is created once, at the tile hintRow/hintCol names at that moment. Its
      // position is not updated on later frames.
      if (this.level == 1 && (this.tutorialStep == 2 || this.tutorialStep == 4 || this.tutorialStep == 3)) {
         if (this.tutorialPointer == null) {
            this.tutorialPointer = new AnimPlayer(Resource.getImageRes(698), this.tiles[this.hintRow][this.hintCol].x, this.tiles[this.hintRow][this.hintCol].y);
            this.tutorialPointer.setAction(0, -1);
         }

         this.tutorialPointer.paint(g, 0);
      }

      // Tutorial bitmaps are loaded lazily, only in level 1, and only after the opening bars have
      // cleared (levelTicks > 10).
      if (this.level == 1 && this.tutorialStep < 9 && this.levelTicks > 10L) {
         if (this.tutorialPanel == null) {
            this.tutorialPanel = Resource.getBitmap(693);
         }

         if (this.tutorialText0 == null) {
            this.tutorialText0 = Resource.getBitmap(687);
         }

         if (this.tutorialText1 == null) {
            this.tutorialText1 = Resource.getBitmap(691);
         }

         if (this.tutorialText3 == null) {
            this.tutorialText3 = Resource.getBitmap(690);
         }

         if (this.tutorialText5 == null) {
            this.tutorialText5 = Resource.getBitmap(689);
         }

         if (this.tutorialText7 == null) {
            this.tutorialText7 = Resource.getBitmap(688);
         }

         if (this.tutorialStep != 0 && this.tutorialStep != 1) {
            Resource.drawRes(g, this.tutorialPanel, 1, 242, 0);
         } else {
            Resource.drawRes(g, this.tutorialPanel, 0, 106, 0);
         }

         if (this.tutorialStep == 0) {
            Resource.drawRes(g, this.tutorialText0, 120 - this.tutorialText0.getWidth() / 2, 151, 0);
         } else if (this.tutorialStep == 1) {
            Resource.drawRes(g, this.tutorialText1, 120 - this.tutorialText1.getWidth() / 2, 153, 0);
         } else if (this.tutorialStep == 3 || this.tutorialStep == 4) {
            Resource.drawRes(g, this.tutorialText3, 120 - this.tutorialText3.getWidth() / 2 - 5, 288, 0);
         } else if (this.tutorialStep == 5 || this.tutorialStep == 6) {
            Resource.drawRes(g, this.tutorialText5, 120 - this.tutorialText5.getWidth() / 2, 288, 0);
         } else if (this.tutorialStep == 7 || this.tutorialStep == 8) {
            Resource.drawRes(g, this.tutorialText7, 120 - this.tutorialText7.getWidth() / 2, 288, 0);
         }
      }

      // The step-10 message is shown for 15 ticks after tutorialStepTime.
      if (this.level == 1 && this.tutorialStep == 10 && this.levelTicks - this.tutorialStepTime < 15L) {
         if (this.tutorialPanel == null) {
            this.tutorialPanel = Resource.getBitmap(693);
         }

         Resource.drawRes(g, this.tutorialPanel, 0, 106, 0);
         if (this.tutorialText10 == null) {
            this.tutorialText10 = Resource.getBitmap(692);
         }

         Resource.drawRes(g, this.tutorialText10, 120 - this.tutorialText10.getWidth() / 2, 151, 0);
      }

      // After 25 ticks, the tutorial panel, pointer and arrow are released and nulled. Any later
      // draw reloads them through the null checks. This branch does not check the level.
      if (this.levelTicks - this.tutorialStepTime > 25L && this.tutorialStep == 10) {
         if (this.tutorialPanel != null) {
            ResourceManager.removeCached(this.tutorialPanel.id);
            this.tutorialPanel = null;
         }

         if (this.tutorialPointer != null) {
            this.tutorialPointer.source.release();
            this.tutorialPointer = null;
         }

         if (this.tutorialArrows != null) {
            ResourceManager.removeCached(this.tutorialArrows.id);
            this.tutorialArrows = null;
         }
      }

      if (this.level == 1 && this.tutorialStep == 8) {
         if (this.tutorialArrows == null) {
            this.tutorialArrows = Resource.getBitmap(686);
         }

         if (this.hintDir == 0) {
            Resource.drawRegion(g, this.tutorialArrows.getImage(), this.tutorialArrows.getWidth() / 4, 0, this.tutorialArrows.getWidth() / 4, this.tutorialArrows.getHeight(), 0, this.tiles[this.hintRow][this.hintCol].x - 10, this.tiles[this.hintRow][this.hintCol].y - 35, 0);
         } else if (this.hintDir == 1) {
            Resource.drawRegion(g, this.tutorialArrows.getImage(), this.tutorialArrows.getWidth() / 4 * 3, 0, this.tutorialArrows.getWidth() / 4, this.tutorialArrows.getHeight(), 0, this.tiles[this.hintRow][this.hintCol].x - 10, this.tiles[this.hintRow][this.hintCol].y + 25, 0);
         } else if (this.hintDir == 2) {
            Resource.drawRegion(g, this.tutorialArrows.getImage(), 0, 0, this.tutorialArrows.getWidth() / 4, this.tutorialArrows.getHeight(), 0, this.tiles[this.hintRow][this.hintCol].x - 35, this.tiles[this.hintRow][this.hintCol].y - 13, 0);
         } else if (this.hintDir == 3) {
            Resource.drawRegion(g, this.tutorialArrows.getImage(), this.tutorialArrows.getWidth() / 4 * 2, 0, this.tutorialArrows.getWidth() / 4, this.tutorialArrows.getHeight(), 0, this.tiles[this.hintRow][this.hintCol].x + 10, this.tiles[this.hintRow][this.hintCol].y - 13, 0);
         }
      }

   }

   // Score popup that rises over a tile, switching digit images every six frames.
   private void drawScorePopup(Graphics g, int value, int x, int y) {
      // popupFrame is shared by all tiles and advanced once per showing tile per frame. Several
      // popups at once therefore step through the cycle faster.
      ++this.popupFrame;
      // After the increment, values 1 to 5 draw at y, 6 to 11 at y - 10, 12 to 17 at y - 15 and 18
      // to 23 at y - 20. The 24th call draws nothing and restarts the cycle.
      if (this.popupFrame < 6) {
         this.drawNumber(g, this.popupDigitsStart.getImage(), value, x, y);
      } else if (this.popupFrame < 12) {
         this.drawNumber(g, this.popupDigitsRise.getImage(), value, x, y - 10);
      } else if (this.popupFrame < 18) {
         this.drawNumber(g, this.popupDigitsHigh.getImage(), value, x, y - 15);
      } else if (this.popupFrame < 24) {
         this.drawNumber(g, this.popupDigitsTop.getImage(), value, x, y - 20);
      } else {
         this.popupFrame = 0;
      }

   }

   // Draws text wrapped into the given box, skipping lines before firstLine; returns the number of lines passed.
   public static final int drawWrappedText(Graphics g, String text, int firstLine, int x, int y, int width, int height, int lineGap) {
      int lineX = x;
      int lineY = y;
      int lineCount = 0;

      while(text.length() > 0) {
         // One past the first newline, or 0 when there is none.
         int newlineEnd = text.indexOf("\n") + 1;
         int maxChars = (width - (lineX - x)) / font.charWidth('\u5bbd');
         // A newline within the estimate ends the line there; otherwise the estimate is taken.
         int take = newlineEnd > 0 && newlineEnd <= maxChars ? newlineEnd : maxChars;
         String line;
         if ((line = text.substring(0, text.length() > take ? take : text.length())).endsWith("\n")) {
            String trimmed = line.substring(0, line.length() - 1);
            lineX = x;
            text = text.substring(take);
            if (lineCount >= firstLine) {
               g.drawString(trimmed, x, lineY, 0);
               lineY = lineY + font.getHeight() + lineGap;
            }

            ++lineCount;
            if (lineY + font.getHeight() < y + height) {
               continue;
            }
         } else {
            // A piece without a newline is then extended one character at a time while it still
            // fits the width and no newline comes next.
            lineX += font.stringWidth(line);
            if (text.length() > take) {
               for(text = text.substring(take); lineX + font.charWidth(text.charAt(0)) < x + width && text.charAt(0) != '\n'; text = text.substring(1)) {
                  lineX += font.charWidth(text.charAt(0));
                  line = line + text.charAt(0);
                  if (text.length() <= 1) {
                     text = "";
                     break;
                  }
               }

               if (lineCount >= firstLine) {
                  g.drawString(line, x, lineY, 0);
                  lineY = lineY + font.getHeight() + lineGap;
               }

               ++lineCount;
               if (text.length() > 0) {
                  lineX = x;
               }

               // Stops early once the next line would not fit in the height.
               if (lineY + font.getHeight() >= y + height) {
                  return lineCount;
               }

               continue;
            }

            if (lineCount >= firstLine) {
               g.drawString(line, x, lineY, 0);
            }

            ++lineCount;
         }

         // The loop only repeats through the two continue statements. A final piece that fits
         // whole, or a newline line that fills the height, ends it.
         break;
      }

      return lineCount;
   }

   /**
    * Draws from a sheet of eleven glyphs. The eleventh glyph is always drawn one cell left of x as
    * a prefix, then two or three digits start at x; for 45, 4 is drawn at x and 5 one cell right.
    * Values below 10 or from 1000 up draw only the prefix.
    */
   public final void drawNumber(Graphics g, Image image, int value, int x, int y) {
      Resource.drawRegion(g, image, 10 * image.getWidth() / 11, 0, image.getWidth() / 11, image.getHeight(), 0, x - image.getWidth() / 11, y, 0);
      if (value >= 10 && value < 100) {
         Resource.drawRegion(g, image, value % 10 * image.getWidth() / 11, 0, image.getWidth() / 11, image.getHeight(), 0, x + image.getWidth() / 11, y, 0);
         Resource.drawRegion(g, image, value / 10 * image.getWidth() / 11, 0, image.getWidth() / 11, image.getHeight(), 0, x, y, 0);
      } else if (value >= 100 && value < 1000) {
         Resource.drawRegion(g, image, value % 10 * image.getWidth() / 11, 0, image.getWidth() / 11, image.getHeight(), 0, x + image.getWidth() / 11 * 2, y, 0);
         Resource.drawRegion(g, image, value / 10 % 10 * image.getWidth() / 11, 0, image.getWidth() / 11, image.getHeight(), 0, x + image.getWidth() / 11, y, 0);
         Resource.drawRegion(g, image, value / 100 * image.getWidth() / 11, 0, image.getWidth() / 11, image.getHeight(), 0, x, y, 0);
      }

   }

	// The image is a strip of ten digit glyphs; digits are laid out to the right of x.
	public final void drawNumberRightward(Graphics g, Image img, int value, int x, int y) {
		// Each band draws exactly as many digits as the value has. For 305, 3 is drawn at x, 0 at
		// x + w and 5 at x + 2w, where w is a tenth of the strip. Negative values draw nothing.
		if ((value >= 0) && (value < 10))
			Resource.drawRegion(g, img, value * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x, y, 0);
		if ((value >= 10) && (value < 100)) {
			Resource.drawRegion(g, img, value % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10, y, 0);
			Resource.drawRegion(g, img, value / 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x, y, 0);
		}
		if ((value >= 100) && (value < 1000)) {
			Resource.drawRegion(g, img, value % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10 * 2, y, 0);
			Resource.drawRegion(g, img, value / 10 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10, y, 0);
			Resource.drawRegion(g, img, value / 100 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x, y, 0);
		}
		if ((value >= 1000) && (value < 10000)) {
			Resource.drawRegion(g, img, value % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10 * 3, y, 0);
			Resource.drawRegion(g, img, value / 10 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10 * 2, y, 0);
			Resource.drawRegion(g, img, value / 100 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10, y, 0);
			Resource.drawRegion(g, img, value / 1000 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x, y, 0);
		}
		if ((value >= 10000) && (value < 100000)) {
			Resource.drawRegion(g, img, value % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10 * 4, y, 0);
			Resource.drawRegion(g, img, value / 10 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10 * 3, y, 0);
			Resource.drawRegion(g, img, value / 100 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10 * 2, y, 0);
			Resource.drawRegion(g, img, value / 1000 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10, y, 0);
			Resource.drawRegion(g, img, value / 10000 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x, y, 0);
		}
		if ((value >= 100000) && (value < 1000000)) {
			Resource.drawRegion(g, img, value % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10 * 5, y, 0);
			Resource.drawRegion(g, img, value / 10 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10 * 4, y, 0);
			Resource.drawRegion(g, img, value / 100 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10 * 3, y, 0);
			Resource.drawRegion(g, img, value / 1000 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10 * 2, y, 0);
			Resource.drawRegion(g, img, value / 10000 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10, y, 0);
			Resource.drawRegion(g, img, value / 100000 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x, y, 0);
		}
		if (value < 1000000)
			return;
		Resource.drawRegion(g, img, value % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10 * 6, y, 0);
		Resource.drawRegion(g, img, value / 10 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10 * 5, y, 0);
		Resource.drawRegion(g, img, value / 100 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10 * 4, y, 0);
		Resource.drawRegion(g, img, value / 1000 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10 * 3, y, 0);
		Resource.drawRegion(g, img, value / 10000 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10 * 2, y, 0);
		Resource.drawRegion(g, img, value / 100000 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10, y, 0);
		Resource.drawRegion(g, img, value / 1000000 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x, y, 0);
	}

	// Same digit strip, but x is the position of the last digit and higher digits go to the left.
	public final void drawNumberLeftward(Graphics g, Image img, int value, int x, int y) {
		// For 305, 5 is drawn at x, 0 at x - w and 3 at x - 2w, so numbers of any length end at
		// the same place. Negative values draw nothing.
		if ((value >= 0) && (value < 10))
			Resource.drawRegion(g, img, value * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x, y, 0);
		if ((value >= 10) && (value < 100)) {
			Resource.drawRegion(g, img, value % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x, y, 0);
			Resource.drawRegion(g, img, value / 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10, y, 0);
		}
		if ((value >= 100) && (value < 1000)) {
			Resource.drawRegion(g, img, value % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x, y, 0);
			Resource.drawRegion(g, img, value / 10 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10, y, 0);
			Resource.drawRegion(g, img, value / 100 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10 * 2, y, 0);
		}
		if ((value >= 1000) && (value < 10000)) {
			Resource.drawRegion(g, img, value % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x, y, 0);
			Resource.drawRegion(g, img, value / 10 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10, y, 0);
			Resource.drawRegion(g, img, value / 100 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10 * 2, y, 0);
			Resource.drawRegion(g, img, value / 1000 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10 * 3, y, 0);
		}
		if ((value >= 10000) && (value < 100000)) {
			Resource.drawRegion(g, img, value % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x, y, 0);
			Resource.drawRegion(g, img, value / 10 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10, y, 0);
			Resource.drawRegion(g, img, value / 100 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10 * 2, y, 0);
			Resource.drawRegion(g, img, value / 1000 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10 * 3, y, 0);
			Resource.drawRegion(g, img, value / 10000 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10 * 4, y, 0);
		}
		if ((value >= 100000) && (value < 1000000)) {
			Resource.drawRegion(g, img, value % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x, y, 0);
			Resource.drawRegion(g, img, value / 10 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10, y, 0);
			Resource.drawRegion(g, img, value / 100 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10 * 2, y, 0);
			Resource.drawRegion(g, img, value / 1000 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10 * 3, y, 0);
			Resource.drawRegion(g, img, value / 10000 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10 * 4, y, 0);
			Resource.drawRegion(g, img, value / 100000 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10 * 5, y, 0);
		}
		if (value < 1000000)
			return;
		Resource.drawRegion(g, img, value % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x, y, 0);
		Resource.drawRegion(g, img, value / 10 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10, y, 0);
		Resource.drawRegion(g, img, value / 100 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10 * 2, y, 0);
		Resource.drawRegion(g, img, value / 1000 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10 * 3, y, 0);
		Resource.drawRegion(g, img, value / 10000 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10 * 4, y, 0);
		Resource.drawRegion(g, img, value / 100000 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10 * 5, y, 0);
		Resource.drawRegion(g, img, value / 1000000 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10 * 6, y, 0);
	}

	// The image holds two rows of eleven glyphs; the eleventh is drawn as a prefix, and flag picks the row.
	public final void drawNumberRow(Graphics g, Image img, int value, int x, int y, boolean flag) {
		// Values below 10 get a leading zero: 7 draws the prefix, 0 and 7. Values of 100 or more
		// draw only the prefix.
		if (flag) {
			Resource.drawRegion(g, img, 10 * img.getWidth() / 11, 0, img.getWidth() / 11, img.getHeight() / 2, 0, x - img.getWidth() / 11, y, 0);
			if (value < 10) {
				Resource.drawRegion(g, img, 0, 0, img.getWidth() / 11, img.getHeight() / 2, 0, x, y, 0);
				Resource.drawRegion(g, img, value * img.getWidth() / 11, 0, img.getWidth() / 11, img.getHeight() / 2, 0, x + img.getWidth() / 11, y, 0);
			} else if ((value >= 10) && (value < 100)) {
				Resource.drawRegion(g, img, value % 10 * img.getWidth() / 11, 0, img.getWidth() / 11, img.getHeight() / 2, 0, x + img.getWidth() / 11, y, 0);
				Resource.drawRegion(g, img, value / 10 * img.getWidth() / 11, 0, img.getWidth() / 11, img.getHeight() / 2, 0, x, y, 0);
			}
		} else {
			Resource.drawRegion(g, img, 10 * img.getWidth() / 11, img.getHeight() / 2, img.getWidth() / 11, img.getHeight() / 2, 0, x - img.getWidth() / 11, y, 0);
			if (value < 10) {
				Resource.drawRegion(g, img, 0, img.getHeight() / 2, img.getWidth() / 11, img.getHeight() / 2, 0, x, y, 0);
				Resource.drawRegion(g, img, value * img.getWidth() / 11, img.getHeight() / 2, img.getWidth() / 11, img.getHeight() / 2, 0, x + img.getWidth() / 11, y, 0);
			} else if ((value >= 10) && (value < 100)) {
				Resource.drawRegion(g, img, value % 10 * img.getWidth() / 11, img.getHeight() / 2, img.getWidth() / 11, img.getHeight() / 2, 0, x + img.getWidth() / 11, y, 0);
				Resource.drawRegion(g, img, value / 10 * img.getWidth() / 11, img.getHeight() / 2, img.getWidth() / 11, img.getHeight() / 2, 0, x, y, 0);
			}
		}
	}

	// Draws the value as three digits, padded with leading zeros.
	public final void drawPaddedNumber(Graphics g, Image img, int value, int x, int y) {
		// Always three digits: 7 shows as 007, 42 as 042 and 180 as 180. A negative value, such as
		// time left below zero, draws nothing.
		if ((value >= 0) && (value < 10)) {
			Resource.drawRegion(g, img, 0, 0, img.getWidth() / 10, img.getHeight(), 0, x, y, 0);
			Resource.drawRegion(g, img, 0, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10, y, 0);
			Resource.drawRegion(g, img, value * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10 * 2, y, 0);
		}
		if ((value >= 10) && (value < 100)) {
			Resource.drawRegion(g, img, 0, 0, img.getWidth() / 10, img.getHeight(), 0, x, y, 0);
			Resource.drawRegion(g, img, value % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10 * 2, y, 0);
			Resource.drawRegion(g, img, value / 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10, y, 0);
		}
		if (value < 100)
			return;
		Resource.drawRegion(g, img, value % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10 * 2, y, 0);
		Resource.drawRegion(g, img, value / 10 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10, y, 0);
		Resource.drawRegion(g, img, value / 100 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x, y, 0);
	}

	/**
	 * The player is created on first use and stopped before the new track is loaded, so no earlier
	 * track plays alongside it.
	 */
	public final void startMusic(String name, int loops) {
		// The player is created here on first use, which is what lets switchMusic's callers call
		// setVolume afterwards.
		if (audioPlayer == null)
			audioPlayer = new AudioPlayer();
		audioPlayer.stop();
		audioPlayer.load(0, name, loops);
		audioPlayer.play();
	}

	/**
	 * When meterLevel is 0 the name is only kept, and null also clears what was kept. Otherwise a
	 * non-null track starts at once, looping (-1), and null is ignored.
	 */
	public final void switchMusic(String name) {
		// With sound off the name is only stored, so raising the volume later has to call
		// switchMusic again to hear anything.
		if (meterLevel == 0) {
			pendingMusic = name;
			return;
		}
		if (name == null)
			return;
		startMusic(name, -1);
	}

	/**
	 * Only stops the player once one exists; with sound off from the start none has been made yet.
	 */
	public final void stopMusic() {
		if (audioPlayer == null)
			return;
		audioPlayer.stop();
	}

	/**
	 * Appends a one-byte placeholder and returns its id, or 0 if adding fails. loadRecords ignores
	 * the id and relies on ids being handed out in order.
	 */
	public final int addEmptyRecord() {
		byte[] data = { 0 };
		int id = 0;
		try {
			id = saveStore.addRecord(data, 0, data.length);
		} catch (Exception e) {
			id = 0;
		}
		return id;
	}

	/**
	 * Replaces record id with the four big-endian bytes of value. A failure, such as a missing
	 * record, is printed and otherwise ignored.
	 */
	public final void writeRecordInt(int id, int value) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeInt(value);
			dos.flush();
			byte[] data = bos.toByteArray();
			saveStore.setRecord(id, data, 0, data.length);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * Gives 0 when the record is missing or shorter than four bytes, such as a one-byte
	 * placeholder that was never written.
	 */
	public final int readRecordInt(int id) {
		try {
			byte[] data = saveStore.getRecord(id);
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bis);
			return dis.readInt();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return 0;
	}

	/**
	 * writeUTF stores a two-byte length followed by modified UTF-8. A failure, including a null
	 * text, is printed and ignored.
	 */
	public final void writeRecordString(int id, String text) {
		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		try {
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStream(bos);
			dos.writeUTF(text);
			byte[] data = bos.toByteArray();
			try {
				saveStore.setRecord(id, data, 0, data.length);
			} catch (Exception e) {
				e.printStackTrace();
			}
			bos.close();
			dos.close();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * Gives null when reading fails, and loadRecords stores that null in topNames.
	 */
	public final String readRecordString(int id) {
		String value = null;
		try {
			byte[] data = saveStore.getRecord(id);
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bis);
			value = dis.readUTF();
			bis.close();
			dis.close();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return value;
	}

    /**
     * Handles one tick of the purchase pages chosen by comboCount: the prompt (30), waiting for
     * the send (33), success (35) and failure (38 and 40).
     */
    private void updateState() {
        switch (comboCount) {

            case 30:
                // Purchase prompt: left soft key sends the SMS, right soft key goes back, two keys scroll the text
                if ((Input.isPressed(131072)) || (Input.isTouched((byte) 1, 0, 300, 40, 20))) {
                    Input.clear();
                    // An existing request is reused. Otherwise, while a promotion's free message
                    // is still unsent it goes first; every later message uses footer and
                    // promoName.
                    if (dialog == null) {
                        if (hasPromo && musicOn == 0) {
                            dialog = new SmsRequest(promoCode, promoPhone, 1);
                        } else {
                            dialog = new SmsRequest(footer, promoName, 1);
                        }
                    }
                    dialog.send();
                    comboCount = 33;
                } else if ((Input.isPressed(262144)) || (Input.isTouched((byte) 1, 200, 300, 40, 20))) {
                    Input.clear();
                    // chargeIndex 0 leaves the game (inGame false, state 12). Any other value
                    // returns to state 22.
                    if (chargeIndex == 0) {
                        inGame = false;
                        phase = 2;
                        state = 12;
                    } else {
                        phase = 2;
                        state = 22;
                    }
                } else if (Input.isPressed(2)) {
                    if (cursor < 10) {
                        cursor++;
                    }

                }
                else if (Input.isPressed(1)) {
                    if (cursor > 0) {
                        cursor--;
                    }
                }
                break;


            case 33:
                // Waiting until the SMS request has finished
                if (dialog != null && !dialog.sending) {
                    if (dialog.result == 0) {
                        // The first message of a promotion is counted apart from the paid ones
                        if (hasPromo && musicOn == 0) {
                            musicOn = 1;
                            saveRecord(chargeTag, index);
                            comboCount = 35;
                        } else {
                            sentCount++;
                            saveRecord(chargeTag, index);
                            comboCount = 35;
                        }
                    } else {
                        comboCount = 38;
                    }
                    dialog = null;
                }
                break;

            case 35:
                // SMS sent; the item is granted once all required messages have been sent
                if ((Input.isPressed(131072)) || (Input.isTouched((byte) 1, 0, 300, 40, 20))) {
                    Input.clear();
                    if (sentCount >= difficulty) {
                        deleteRecord(chargeTag, index);
                        if (chargeIndex == 1) {
                            // Items 0..2 set their count to 5 and store it under ids 14..16. Item
                            // 3 sets scoreMultiplier to 2 under id 13.
                            switch (index) {
                                case 0:
                                    itemStock[(index)] = 5;
                                    writeRecordInt(14, itemStock[index]);
                                    break;
                                case 1:
                                    itemStock[(index)] = 5;
                                    writeRecordInt(15, itemStock[index]);
                                    break;
                                case 2:
                                    itemStock[(index)] = 5;
                                    writeRecordInt(16, itemStock[index]);
                                    break;
                                case 3:
                                    scoreMultiplier = 2;
                                    writeRecordInt(13, scoreMultiplier);
                                    break;
                            }
                            phase = 2;
                            state = 22;
                        } else if (chargeIndex == 0) {
                            startGame();
                        }
                        Input.clear();
                    } else {
                        comboCount = 30;
                        // More messages are needed: the prompt text is rebuilt with the new counts
                        // and the cost chosen by chargeIndex.
                        chargeCode = buildMessage(labels[index], index, costs[chargeIndex]);
                    }
                }
                break;

            case 38:
            case 40:
                // Sending failed: back to the prompt
                if ((Input.isPressed(262144)) || (Input.isTouched((byte) 1, 200, 300, 40, 20))) {
                    comboCount = 30;
                }
                break;


        }
        // Like the other pages, a press is handled once: a scroll key moves one line and the
        // failure page's back key stops on the prompt.
        Input.clear();
    }

    /**
     * Draws the purchase page chosen by comboCount. comboCount 40 has no page here.
     */
    private void paint2(Graphics graphics) {

        switch (comboCount) {

            case 30:
                // Purchase prompt with its two soft key labels
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(0xFFFFFF);
                // The prompt starts at line cursor, which the two scroll keys in updateState move
                // between 0 and 10.
                drawWrappedText(graphics, chargeCode, cursor, 10, 10, 240 - 20, 320 - font.getHeight(), 5);
                graphics.drawString("Nhu cầu", 0, 320 - font.getHeight(), 0);
                graphics.drawString("Quay lại", 240 - font.stringWidth("Quay lại"), 320 - font.getHeight(), 0);
                break;
            case 33:
                // Sending in progress
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(0xFFFFFF);
                drawWrappedText(graphics, "SMS, xin vui lòng chờ đợi", 0, 120 - font.stringWidth("SMS, xin vui lòng chờ đợi") / 2, 160, 240 - 20, 150, 5);
                break;

            case 35:
                // Sending succeeded
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(0xFFFFFF);
                drawWrappedText(graphics, "hoạt động của bạn đã thành công. ", 0, 10, 10, 240 - 20, 150, 5);
                graphics.drawString("Tiếp tục", 0, 320 - font.getHeight(), 0);
                break;

            case 38:
                // Sending failed
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(0xFFFFFF);
                graphics.drawString("Điều này không, xin vui lòng quay trở lại", 0, 160 - font.getHeight() / 2, 0);
                graphics.drawString("Quay lại", 240 - font.stringWidth("Quay lại"), 320 - font.getHeight(), 0);

                break;
        }
    }

    /**
     * Saves billing progress for one item. Records start at index 2 and the scan stops at the
     * first empty slot, so records must stay contiguous. Layout: short item id, boolean promo
     * flag, then (only if the flag is set) byte musicOn, UTF promoPhone and UTF promoCode, then
     * byte sentCount, byte difficulty, int credit and UTF promoName, footer and caption.
     * loadRecord must read in exactly this order.
     */
    public final void saveRecord(String storeName, int itemId) {

        boolean isPro;
        if (!recordStore.isOpen(storeName)) {
            recordStore.open(storeName);
        }

        int count = 2;

        // Slots 2, 3 and on are read until getRecord returns null, so the first empty slot ends
        // the scan.
        for (byte[] data = recordStore.getRecord(2); data != null; data = recordStore.getRecord(count)) {

            if (data != null) {

                ByteArrayInputStream byteArrayInputStream;
                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream = new ByteArrayInputStream(data));

                try {
                    short recordId;
                    // A matching record is rewritten field by field. Fields read from the old
                    // bytes are copied unchanged, except musicOn and sentCount, which take the
                    // current static values.
                    if ((recordId = dataInputStream.readShort()) == itemId) {

                        // Tìm thấy bản ghi lưu
                        isPro = dataInputStream.readBoolean();

                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        DataOutputStream dataOutputStream;
                        (dataOutputStream = new DataOutputStream(byteArrayOutputStream)).writeShort(itemId);
                        dataOutputStream.writeBoolean(isPro);
                        if (isPro) {
                            dataInputStream.readByte();
                            dataOutputStream.writeByte(musicOn);
                            dataOutputStream.writeUTF(dataInputStream.readUTF());
                            dataOutputStream.writeUTF(dataInputStream.readUTF());
                        }
                        dataInputStream.readByte();
                        dataOutputStream.writeByte(sentCount);
                        dataOutputStream.writeByte(dataInputStream.readByte());
                        dataOutputStream.writeInt(dataInputStream.readInt());
                        dataOutputStream.writeUTF(dataInputStream.readUTF());
                        dataOutputStream.writeUTF(dataInputStream.readUTF());
                        dataOutputStream.writeUTF(dataInputStream.readUTF());
                        recordStore.setRecord(count, byteArrayOutputStream.toByteArray());
                        try {
                            dataInputStream.close();
                            dataOutputStream.close();
                        } catch (IOException iOException) {
                            iOException.printStackTrace();
                        }
                        return;
                    }
                } catch (IOException iOException) {
                    iOException.printStackTrace();
                }

                try {
                    dataInputStream.close();
                } catch (IOException iOException) {
                    iOException.printStackTrace();
                }
            }

            count++;
        }

        // No record for this item yet: append a new one
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeShort(itemId);
            if (hasPromo) {
                dataOutputStream.writeBoolean(true);
                dataOutputStream.writeByte(musicOn);
                dataOutputStream.writeUTF(promoPhone);
                dataOutputStream.writeUTF(promoCode);
            } else {
                dataOutputStream.writeBoolean(false);
            }
            dataOutputStream.writeByte(sentCount);
            dataOutputStream.writeByte(difficulty);
            dataOutputStream.writeInt(credit);
            dataOutputStream.writeUTF(promoName);
            dataOutputStream.writeUTF(footer);
            dataOutputStream.writeUTF(caption);
            // Written to the first empty slot the scan reached, which keeps the slots contiguous.
            recordStore.setRecord(count, byteArrayOutputStream.toByteArray());
            dataOutputStream.close();
        } catch (IOException iOException) {
            iOException.printStackTrace();
        }
        // The update path above returns before this close.
        recordStore.close();

    }

    /**
     * Reads the record for itemId into the static billing fields and returns true. When no slot
     * from 2 onward holds that id it returns false and leaves them unchanged. The fields are read
     * in the order saveRecord writes them.
     */
    public final boolean loadRecord(String storeName, int itemId) {
        boolean hasSaved;
        hasSaved = false;

        if (!recordStore.isOpen(storeName)) {
            recordStore.open(storeName);
        }

        int count = 2;

        for (byte[] data = recordStore.getRecord(2); data != null; data = recordStore.getRecord(count)) {

            if (data != null) {

                ByteArrayInputStream byteArrayInputStream;
                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream = new ByteArrayInputStream(data));

                try {
                    short recordId;

                    if ((recordId = dataInputStream.readShort()) == itemId) {

                        // Tìm thấy bản ghi lưu
                        hasPromo = dataInputStream.readBoolean();
                        if  (hasPromo) {
                            musicOn = dataInputStream.readByte();
                            promoPhone = dataInputStream.readUTF();
                            promoCode = dataInputStream.readUTF();
                        }
                        sentCount = dataInputStream.readByte();
                        difficulty = dataInputStream.readByte();
                        credit = dataInputStream.readInt();
                        promoName = dataInputStream.readUTF();
                        footer = dataInputStream.readUTF();
                        caption = dataInputStream.readUTF();
                        hasSaved = true;
                        try {
                            dataInputStream.close();
                        } catch (IOException iOException) {
                            iOException.printStackTrace();
                        }

                        break;
                    }
                } catch (IOException iOException) {
                    iOException.printStackTrace();
                }

                try {
                    dataInputStream.close();
                } catch (IOException iOException) {
                    iOException.printStackTrace();
                }
            }

            count++;
        }

        recordStore.close();
        return hasSaved;
    }

    /**
     * Finds the item's slot, copies each later record one slot down and deletes the last one, so
     * the slots stay contiguous for the scans. With items in slots 2, 3 and 4, deleting the one in
     * 3 moves 4 to 3 and deletes 4.
     */
    public final void deleteRecord(String storeName, int itemId) {


        if (!recordStore.isOpen(storeName)) {
            recordStore.open(storeName);
        }

        int count = 2;
        for (byte[] data = recordStore.getRecord(2); data != null; data = recordStore.getRecord(count)) {


            ByteArrayInputStream byteArrayInputStream;
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream = new ByteArrayInputStream(data));

            try {
                short recordId;

                if ((recordId = dataInputStream.readShort()) == itemId) {
                    int idx2 = count + 1;

                    // Shift the following records down one slot, then drop the last one
                    for (byte[] byte1 = recordStore.getRecord(idx2); byte1 != null; byte1 = recordStore.getRecord(idx2)) {
                        recordStore.setRecord(idx2 - 1, byte1);
                        idx2++;
                    }

                    recordStore.deleteRecord(idx2 - 1);
                    try {
                        dataInputStream.close();
                    } catch (IOException iOException) {
                        iOException.printStackTrace();
                    }
                    break;
                }
            } catch (IOException iOException) {
                iOException.printStackTrace();
            }

            try {
                dataInputStream.close();
            } catch (IOException iOException) {
                iOException.printStackTrace();
            }

            count++;
        }

        recordStore.close();
    }

    /**
     * Builds the prompt text for an item. When loadRecord finds saved progress for itemId, the
     * static fields keep those values; otherwise they are fetched from smsService and the counters
     * start at 0. The text gives the price per message and how many messages have been sent and
     * are still needed.
     */
    public final String buildMessage(String itemName, int itemId, int cost) {
        StringBuffer stringBuffer = new StringBuffer();
        String host = null;
        String command = null;
        String port = null;
        String price = null;

        host = "581";
        command = "006";
        port = null;
        price = cost + "";

        String smsindex = "107";
        if (loadRecord(chargeTag, itemId)) {

        } else {

            String smsidx = null;
            // The switch reads the field index rather than itemId; every caller passes index as
            // itemId, so they match.
            switch (index) {
                case 0:
                    smsidx = "01";
                    break;
                case 1:
                    smsidx = "02";
                    break;
                case 2:
                    smsidx = "03";
                    break;
                case 3:
                    smsidx = "04";
                    break;
                case 4:
                    smsidx = "00";
                    break;
                default:
                    break;

            }

            SmsInfo smsinfo = smsService.getSmsInfo(host, command, smsidx, smsindex, price);
            promoPhone = smsinfo.promoPhone;
            if (promoPhone == null) {
                hasPromo = false;
            } else {
                hasPromo = true;
            }

            musicOn = 0;
            promoCode = smsinfo.promoCode;
            sentCount = 0;
            credit = smsinfo.credit;
            // difficulty divides cost below, so smsInfo.smsCount must not be 0.
            difficulty = (byte) smsinfo.smsCount;
            promoName = smsinfo.info;
            footer = smsinfo.footer;
            caption = smsinfo.caption;

        }

        String text;
        stringBuffer.append("SMS theo yêu cầu, bạn sẽ nhận được");
        stringBuffer.append(itemName);
        text = ", Thông tin học phí";
        stringBuffer.append(text);
        // With cost 4 and difficulty 2, each message costs 2.
        stringBuffer.append(cost / difficulty);
        text = "Nhân dân tệ / tổng số";
        stringBuffer.append(text);
        stringBuffer.append(difficulty);
        text = "Điều ";
        stringBuffer.append(text);
        text = "Tổng số";
        stringBuffer.append(text + cost + "Triệu đồng, trừ chi phí truyền thông. Click vào \"nhu cầu\" bắt đầu tận hưởng những dịch vụ, trả lại không phải là khoản chiết khấu.");
        text = "Đt: 0900000000";
        stringBuffer.append(text);
        // After the first paid message, caption from its fifth character on follows a fixed
        // greeting, so caption needs at least four characters.
        text = sentCount == 0 ? caption : "Chào mừng đến với" + caption.substring(4);
        stringBuffer.append(text + "\n");

        stringBuffer.append("Bạn đã gửi");
        // With a promotion the free message counts too: sent = musicOn + sentCount and needed =
        // difficulty + 1 - sentCount - musicOn. For difficulty 2, musicOn 1 and sentCount 0 that
        // is 1 sent and 2 needed.
        stringBuffer.append(hasPromo ? (musicOn + sentCount) : sentCount);
        stringBuffer.append("SMS, cần gửi");
        stringBuffer.append(hasPromo ? (difficulty + 1 - sentCount - musicOn) : (difficulty - sentCount));
        stringBuffer.append("SMS");
        if (hasPromo) {
            stringBuffer.append(", " + "Đầu tiên miễn phí tin nhắn văn bản được sử dụng để nhận thông tin trò chơi miễn phí.");
        } else {
            stringBuffer.append("。");
        }
        stringBuffer.append("\n");
        return stringBuffer.toString();

    }

    /**
     * Phase 10 is turned into phase 2, state 42 with menuIndex reset. The music is stopped only
     * while meterLevel is above 0.
     */
    public final void pause() {

        if (phase == 10) {
            phase = 2;
            state = 42;
            menuIndex = 0;
        }
        if (meterLevel > 0) {
            stopMusic();
        }
    }

    /**
     * With sound on, restarts the track for the current context (game or menu) at the set volume.
     * Any exception is swallowed.
     */
    public final void playMusic() {
        try {
            if (meterLevel <= 0) {
                return;
            }

            if (inGame) {
                switchMusic("gameMusic");

            } else {
                switchMusic("menuMusic");
            }

            audioPlayer.setVolume(meterLevel * 33);

        } catch (Exception exception) {
        }

    }

    /**
     * Frees the board gems, the character and the play and menu sprites when play ends. tiles and
     * gemLayer are left full of nulls, so fillBoard has to run before the board is read again.
     */
    public final void releaseResources() {
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 6; j++) {
                if (tiles[i][j] != null) {
                    tiles[i][j].anim.source.release();
                    tiles[i][j] = null;
                }
                if (gemLayer[i][j] != null) {
                    if (gemLayer[i][j].anim != null) {
                        gemLayer[i][j].anim.source.release();
                    }
                    gemLayer[i][j] = null;
                }
            }
        }
        if (character != null) {
            character.anim.source.release();
            character = null;
        }
        // Releases ids 318 to 326 and then 327 to 332, the same ranges as in-game menu row 0.
        for (int k = 0; 318 + k < 327; k++) {
            ResourceManager.removeCached(318 + k);
        }
        for (int k = 0; 327 + k < 333; k++) {
            ResourceManager.removeCached(327 + k);
        }
        if (hud != null) {
            ResourceManager.removeCached(hud.id);
            hud = null;
        }
        if (cascadeEffect != null) {
            cascadeEffect.source.release();
            cascadeEffect = null;
        }
        if (messagePanel != null) {
            messagePanel.source.release();
            messagePanel = null;
        }
        if (bgSprite != null) {
            ResourceManager.removeCached(bgSprite.id);
            bgSprite = null;
        }
        if (gameMenuRows != null) {
            ResourceManager.removeCached(gameMenuRows.id);
            gameMenuRows = null;
        }
        if (mainBackground != null) {
            ResourceManager.removeCached(mainBackground.id);
            mainBackground = null;
        }
        if (pageCorner != null) {
            ResourceManager.removeCached(pageCorner.id);
            pageCorner = null;
        }
        if (frameImage != null) {
            ResourceManager.removeCached(frameImage.id);
            frameImage = null;
        }
        if (burstSparkle != null) {
            burstSparkle.source.release();
            burstSparkle = null;
        }
        if (lightningSparkle != null) {
            lightningSparkle.source.release();
            lightningSparkle = null;
        }

        // 346 and 347 are the bitmaps the score page (state 24) draws by number.
        ResourceManager.removeCached(346);
        ResourceManager.removeCached(347);
    }
}
