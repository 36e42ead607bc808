package unnamed;
import java.util.Vector;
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

    public boolean enabled = true;
    public int phase;
    public int cutsceneStart;
    public int comboCount;
    public int levelIndex;

    public static Font font;

    private int cursorX;
    private int cursorY;
    /** 画面震动的当前偏移 */
    private static short offsetX;
    private static short offsetY;

    private static Random random;

    private Actor[][] tiles;
    private Actor selectedTile;
    private Actor[][] gemLayer;
    public Actor cursor2;

    private Sprite title;
    private Sprite bg;
    private Sprite bg2;
    private AnimPlayer introAnim;
    private Sprite bg_page;
    private Sprite mainBackground;
    private Sprite bg_page_bg;
    private Sprite help_arrow;
    private Sprite help_arrow2;
    private Sprite page_bg_sl;
    private Sprite frameImage;
    private Sprite gemShadow;
    private Sprite bannerSprite;
    private Sprite page_bg_sl2;
    private Sprite bannerImage2;
    private Sprite episidebaner_pine;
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
    private Sprite blackframe;
    private Sprite buttonLeftImage;
    private Sprite buttonRightImage;
    private Sprite arrowImage;
    private Sprite sun_num_top;
    private Sprite item_shop_pt;
    private AnimPlayer item_mix_bd;
    private AnimPlayer boardEffect;
    public AnimPlayer item_mix_op;
    private AnimPlayer mns_ch001_cakir;
    private AnimPlayer equip;
    private AnimPlayer counter_img;
    private AnimPlayer mns_ch001_face_sml;
    private AnimPlayer mns_ch001_nami1;
    private AnimPlayer gemSprite;
    private AnimPlayer cursorSprite;
    public short[] image;
    public int chestTap;
    public int level;
    private int moveDir;
    private int randomIndex;
    private int animFrame;
    private int blankPos;
    public int frameCounter;
    private int animTicks;
    public int hintShown;
    private int bombRotate;
    private int combo;
    private int bestIdleTicks;
    private int slideOffset;
    private int lastChoice;
    private int cursorCol;
    private int cursorRow;
    private int introStep;
    private int offset_y;
    private int offset_x;
    private int targetCol;
    private int targetRow;
    private int bestScore;
    private int pendingSlides;
    private int targetX;
    private int targetY;
    private int slidesDone;
    private int bonusValue2;
    public int counter;
    private int animFrame2;
    private int selectedRow;
    private int selectedCol;
    private int bonusStage;
    private int actionCount;
    private long elapsed;
    private long elapsedTime;
    private String[] menuItems;
    private String[] messages;
    public static final String[] skillDescriptions = {"B\u1ecb lo\u1ea1i, c\u00f3 th\u1ec3 ph\u00e1t h\u00e0nh s\u00e9t m\u1ea1nh m\u1ebd, m\u00e0n h\u00ecnh \u0111\u1ec3 lo\u1ea1i b\u1ecf t\u1ea5t c\u1ea3 xo\u00e0i",
            "B\u1ecb lo\u1ea1i, kh\u00f4ng c\u00f2n ch\u1ecbu \u0111\u1ef1ng s\u1ef1 t\u1ee9c gi\u1eadn c\u1ee7a m\u00ecnh, t\u1ee9c gi\u1eadn b\u00f9ng n\u1ed5 v\u1edbi c\u00e1c \u0111\u1ed3ng nghi\u1ec7p c\u1ee7a h\u1ecd xung quanh h\u1ed9p 9",
            "B\u1ecb lo\u1ea1i, l\u00e0 trung t\u00e2m c\u1ee7a ri\u00eang n\u00f3, t\u1ea5t c\u1ea3 c\u00e1c \u0111\u1ed3ng \u0111\u1eb7t ra to\u00e0n m\u00e0n h\u00ecnh ngang t\u1ea7m",
            "Lo\u1ea1i b\u1ecf, c\u00e1c linh h\u1ed3n m\u00ecnh cho tinh th\u1ec3 n\u01b0\u1edbc \u0111\u00e1, \u0111\u00f4ng zombie h\u00e0nh \u0111\u1ed9ng, k\u00e9o d\u00e0i trong 15 gi\u00e2y"};
    public static final String[] itemDescriptions = {"T\u0103ng th\u00eam 30 gi\u00e2y",
            "M\u1ed9t c\u1eb7p c\u1ee7a \u0111\u1ed1i t\u01b0\u1ee3ng c\u00f3 th\u1ec3 lo\u1ea1i b\u1ecf",
            "S\u1eafp x\u1ebfp l\u1ea1i c\u00e1c \u0111i\u1ec3m",
            "Xo\u00e1 b\u1ecf c\u00e1c t\u00edch ph\u00e2n \u0111\u00f4i \u0111\u1ec3 c\u00f3 \u0111\u01b0\u1ee3c"};
    public static final String[] credits = {"Vi\u1ec7t h\u00f3a by localizer \n \u0110i\u1ec7n tho\u1ea1i 0900000000 \n Email: localizer@mail.example"};
    private String[] itemNames;
    private boolean cascading;
    public boolean dragging;
    private boolean hasMatch;
    private boolean bombReady;
    private boolean wallHit;
    private boolean bonusPending;
    private boolean menuPressed;
    private boolean swapPending;
    private boolean dirty;
    private boolean bombBlocked;
    private boolean bombFlag;
    private boolean flagO;
    private boolean animating;
    private boolean hintActive;
    private boolean hintAvailable;
    private boolean locked;
    private int randomStep;
    public int meterLevel;
    private RecordStore recordStore2;
    public int recordCount;
    private int bestScoreValue;
    private int[] itemCounts;
    public int[] counts;
    private Image tileSheet;
    private Image bgImage;
    private Image tileImage30;
    private Image tileImage60;
    private Image tileImage90;
    private Image[] frameImages;
    private Image backgroundImage;
    private int frame;

    /** 画面震动上一帧的时间点，初始化 0 */
    public static long shakeStartTime = 0L;
    /** 本次震动开始的时间，用于判断持续时长 */
    public static long rngSeed = 0L;
    /** 画面震动方式，初始化 0 */
    public static short cheatCode = 0;
    /** 画面震动偏移值，初始化 NULL */
    public static short[] cheatBuffer = null;
    /** 画面震动偏移数组的当前下标 */
    public static int frameCounter2 = 0;

    private String latestName;
    private int hintTicks2;
    public int unlockState;
    private boolean bonusShown;
    private Sprite hintFrame2;
    private Sprite hintFrame3;
    private AnimPlayer pm_average;
    private AnimPlayer cartEffect;
    private boolean cleared;
    private int cartTimer;
    private int cartStep;
    private Sprite lock_cat;
    private Sprite result_article;
    private Sprite namewindow;
    private int pieceIndex;
    private Image overlayImage;
    private int coinCount;
    private int gemCount;
    private int pickX;
    private int pickY;
    private int bestScore3;
    public String[] labels;
    public Vector messageList;
    private AnimPlayer cone22;
    private Sprite itemframe;
    private int bonusPenalty;
    private long lastTick;
    private boolean shakeActive;
    private boolean fastMusic;
    private boolean boardFilled;
    private Sprite winImage;
    private Sprite loseImage;
    private Sprite resultFrame;
    private Sprite resultBoard;
    private Sprite scorePanel;
    private Sprite timePanel;
    private Sprite noframe;
    private long resultTime;
    private AnimPlayer cash_in;
    private Sprite fish;
    private Sprite start_w;
    private Sprite blackframe2;
    private Sprite dialogFrame;
    private Sprite dialogArrow;
    private Sprite dialogBox;
    private AnimPlayer fish2;
    private int cursor;
    private Image flagImage;
    public String pendingText;
    public MessageBox audioPlayer;
    private String chargeCode;
    public String chargeTag;
    public RecordStore2 recordStore;
    public SmsRequest dialog;
    public int index;
    private int chargeIndex;
    public int[] costs;
    public static boolean hasPromo = false;
    public static byte difficulty = 0;
    public static byte musicOn = 0;
    public static byte sentCount = 0;
    public static int credit = 0;
    public static String promoPhone = null;
    public static String promoCode = null;
    public static String promoName = null;
    public static String footer = null;
    public static String caption = null;

    /**
     * Selects one of three shake tables and restarts it. Each table holds (x, y) pairs read two at
     * a time, so the index goes back to 0 to keep pairs aligned. Any other mode keeps the previous
     * table. Both timestamps are taken at the end: shakeStartTime paces the steps, rngSeed marks
     * the start for the duration check in updateShake.
     */
    public static final void setShakeMode(short mode) {
        // 设置震动模数
        cheatCode = mode;
        frameCounter2 = 0;
        switch (cheatCode) {
            case 1:
                cheatBuffer = new short[] { 0, -1, 0, 0, 0, 1, 0, 0 };
                break;

            case 2:
                cheatBuffer = new short[] { -2, 0, 0, 0, 2, 0, 0, 0 };
                break;

            case 3:
                cheatBuffer = new short[] { -2, 0, 0, 2, 2, 0, 0, -2 };
                break;
            default:
                break;
        }
        // Read by updateShake for the 10 ms step spacing; it is overwritten on every step.
        shakeStartTime = System.currentTimeMillis();
        // Fixed for the whole shake; updateShake measures runTime from it.
        rngSeed = shakeStartTime;
    }

    /**
     * Advances the shake by at most one pair every 10 ms and reports whether it is still running.
     * Requires a prior setShakeMode with mode 1 to 3 so that cheatBuffer is set. A negative
     * runTime never expires; otherwise it returns false once runTime ms have passed since
     * setShakeMode, and clears shakeActive.
     */
    public final boolean updateShake(long runTime) {
        if (System.currentTimeMillis() - shakeStartTime >= 10L) {
            switch (cheatCode) {
                case 1:
                case 2:
                case 3:
                    // The pair is read at frameCounter2 and frameCounter2 + 1. Every table has an
                    // even length (8), so the second read stays in range.
                    offsetX = cheatBuffer[frameCounter2];
                    offsetY = cheatBuffer[frameCounter2 + 1];
                    break;
            }
            frameCounter2 += 2;
            // Wraps after the last pair, e.g. 6 + 2 = 8 equals the length of 8, so the index
            // returns to 0.
            frameCounter2 = ((frameCounter2 >= cheatBuffer.length) ? 0 : frameCounter2);
            shakeStartTime = System.currentTimeMillis();
            for (int row = 0; row < 6; row++) {
                for (int col = 0; col < 6; col++) {
                    // The offset is added to the tile's current position, so moves add up. Each
                    // table sums to zero over a full cycle (mode 3: (-2,0),(0,2),(2,0),(0,-2)), so
                    // tiles are back where they started only after whole cycles.
                    tiles[row][col].moveTo(tiles[row][col].x + offsetX, tiles[row][col].y + offsetY);
                }
            }
            if (shakeActive) {
                if (equip != null) {
                    // Like the tiles, equip moves relative to where it already is.
                    equip.setPos(equip.posX + offsetX, equip.posY + offsetY);
                }
                if (cursor2 != null) {
                    // cursor2 and counter_img are set from fixed base positions plus the offset,
                    // so they do not drift.
                    cursor2.moveTo(27 + offsetX, 304 + offsetY);
                }
                if (counter_img != null) {
                    counter_img.setPos(offsetX, 308 + offsetY);
                }
            }
        }

        // 负数表示持续震动
        if (runTime < 0L) {
            return true;
        }

        // Measured from rngSeed, not shakeStartTime, which moves forward on every step.
        if (System.currentTimeMillis() - rngSeed >= runTime) {
            shakeActive = false;
            return false;
        }
        return true;
    }

    /**
     * Clears only the stored offsets; tiles already moved by updateShake stay where they are.
     */
    public final void resetShake() {
        offsetX = 0;
        offsetY = 0;
    }

    public GameScreen() {
        new Vector<>();
        slideOffset = 0;
        cursorCol = 0;
        cursorRow = 0;
        // Starting count that applyTileEffect lowers for each cleared tile whose refId is 72.
        bonusValue2 = 2;
        counter = 0;
        // applyTileEffect vibrates only while this is 1.
        animFrame2 = 1;
        // -1 means no tile is selected. drawArrow and useItem index tiles with these, so a
        // selection must exist before they are called.
        selectedRow = -1;
        selectedCol = -1;
        bonusStage = -1;

        menuItems = new String[] { "Bắt đầu trò chơi",
                "Để tiếp tục trò chơi", "", "Thiết lập game",
                "Trợ giúp", "Top Games", "Giới thiệu về trò chơi",
                "Thêm Trò chơi", "Thoát Game" };

        String[] s = new String[] { "Trở lại Game", "Điều kiện chiến thắng", "Top Games",
                "Thiết lập game", "Trợ giúp", "Quay lại menu chính" };
        messages = new String[] { "Ph\u00edm tr\u00e1i: Tr\u1edf v\u1ec1/Menu\nPh\u00edm ph\u1ea3i: v\u1eadt ph\u1ea9m h\u1ed7 tr\u1ee3\nPh\u00edm gi\u1eefa ho\u1eb7c ph\u00edm 5: Ch\u1ecdn\nPh\u00edm m\u0169i t\u00ean ho\u1eb7c ph\u00edm s\u1ed1 4/6/2/8: Tr\u00e1i/ph\u1ea3i/l\u00ean/xu\u1ed1ng\nT\u1ea5n c\u00f4ng zombie b\u1eb1n c\u00e1ch s\u1eafp x\u1ebfp item " };
        itemNames = new String[] { "xxxx", "xxxx", "xxxx",
                "xxxx", "xxxx" };
        this.hintActive = true;
        this.itemCounts = new int[] { 0, 0, 0, 0, 0 };
        this.latestName = "xxxx";
        this.unlockState = 1;

        labels = new String[] { "Thời gian truy cập", "Sunshine Hướng dẫn", "Làm lại", "Nhân 2 điểm",
                "Đầy đủ câu chuyện" };

        String[] labels2 = new String[] { "Props để mua thời gian để truy cập, là 2 nhân dân tệ",
                "Sunshine đạo cụ hướng dẫn mua hàng, là 2 nhân dân tệ",
                "trình bày lại các nhà máy mua đạo cụ, là 2 nhân dân tệ",
                "Mua điểm hai đạo cụ, là 2 nhân dân tệ" };

        String[] s3 = new String[] { "01", "02", "03", "04" };

        messageList = new Vector<String>();
        this.pendingText = "";
        this.chargeTag = "evaCharge";

        this.recordStore = new RecordStore2();
        this.costs = new int[] { 4, 2 };
        // Font.FACE_SYSTEM, STYLE_PLAIN, SIZE_SMALL.
        font = Font.getFont(0, 0, 8);
        new ActorTable();
    }

    /**
     * Builds the 6x6 boards and loads the save. counts must exist before loadRecords, which both
     * fills it and writes it.
     */
    public final void initGame() {

        ResourceManager.configure(null, 10, 4000000);

        ResourceManager.stop();
        this.tiles = new Actor[6][6];
        this.gemLayer = new Actor[6][6];
        this.counts = new int[3];
        this.cursorX = 25;
        this.cursorY = 35;
        this.initAssets();
        this.loadRecords();
        // recordCount is loaded from record 1 by loadRecords, so this check has to follow it.
        if (this.recordCount > 1) {
            this.hintShown = 1;
        }
        this.phase = 1;
    }

    /**
     * Replaces cursor2 with a new Actor spawned at (-20, 197). For n below 9 the first argument is
     * n + 9, e.g. 3 gives 12. From 9 up, the value repeats every 8: (n - 1) % 8 == 0 gives 18, so
     * 9 and 17 give 18 and 16 gives 17. For n = -1 the first branch gives 8, then the last check
     * changes it to 10.
     */
    public final void setSpawnSlot(final int n) {
        if (n < 9) {
            this.cursor2 = new Actor(n + 9, -20, 197);
        } else if ((n - 1) % 8 == 0) {
            this.cursor2 = new Actor(18, -20, 197);
        } else if ((n - 2) % 8 == 0) {
            this.cursor2 = new Actor(19, -20, 197);
        } else if ((n - 3) % 8 == 0) {
            this.cursor2 = new Actor(20, -20, 197);
        } else if ((n - 4) % 8 == 0) {
            this.cursor2 = new Actor(21, -20, 197);
        } else if ((n - 5) % 8 == 0) {
            this.cursor2 = new Actor(14, -20, 197);
        } else if ((n - 6) % 8 == 0) {
            this.cursor2 = new Actor(15, -20, 197);
        } else if ((n - 7) % 8 == 0) {
            this.cursor2 = new Actor(16, -20, 197);
        } else if ((n - 8) % 8 == 0) {
            this.cursor2 = new Actor(17, -20, 197);
        }
        if (n == -1) {
            this.cursor2 = new Actor(10, -20, 197);
        }
    }

    /**
     * Opens the save, or creates and fills it from the current field values when it does not
     * exist. Record layout: 1 recordCount, 2 bestScoreValue, 3..12 five name/count pairs (entry k
     * at 2k+3 and 2k+4), 13 unlockState, 14..16 counts[0..2], 17 coinCount, 18 gemCount, 19
     * bestScore3.
     */
    private void loadRecords() {
        boolean b = true;
        try {
            // With createIfNecessary false, MIDP throws if the store is missing; that failure is
            // what selects the first-run branch.
            this.recordStore2 = RecordStore.openRecordStore("SaveEvaRMSV1.2", false);
        } catch (Exception ex) {
            b = false;
            ex.printStackTrace();
        }
        if (!b) {
            // 首次运行：创建存档并写入默认值
            try {
                this.recordStore2 = RecordStore.openRecordStore("SaveEvaRMSV1.2", true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            int n = 0;
            int i = 0;
            // RMS record IDs start at 1 and are assigned in order. Each addEmptyRecord must come
            // before the write to its ID, so this sequence fixes the layout.
            this.addEmptyRecord();
            this.addEmptyRecord();
            this.writeRecordInt(1, this.recordCount);
            this.writeRecordInt(2, this.bestScoreValue);
            // i steps by 2 and n by 1, so the loop runs 5 times and writes records 3..12 for
            // itemNames[0..4] and itemCounts[0..4].
            while (i < 10) {
                this.addEmptyRecord();
                this.addEmptyRecord();
                this.writeRecordString(i + 3, this.itemNames[n]);
                this.writeRecordInt(i + 4, this.itemCounts[n]);
                ++i;
                ++i;
                ++n;
            }
            this.addEmptyRecord();
            this.writeRecordInt(13, this.unlockState);
            this.addEmptyRecord();
            this.writeRecordInt(14, this.counts[0]);
            this.addEmptyRecord();
            this.writeRecordInt(15, this.counts[1]);
            this.addEmptyRecord();
            this.writeRecordInt(16, this.counts[2]);
            this.addEmptyRecord();
            this.writeRecordInt(17, this.coinCount);
            this.addEmptyRecord();
            this.writeRecordInt(18, this.gemCount);
            this.addEmptyRecord();
            this.writeRecordInt(19, this.bestScore3);
        } else {
            this.recordCount = this.readRecordInt(1);
            this.bestScoreValue = this.readRecordInt(2);
            int n2 = 0;
            // Same pairing as on creation: entry i is read from records 2i+3 and 2i+4.
            for (int i = 0; i < 5; ++i) {
                this.itemNames[i] = this.readRecordString(n2 + 3);
                this.itemCounts[i] = this.readRecordInt(n2 + 4);
                ++n2;
                ++n2;
            }
            this.unlockState = this.readRecordInt(13);
            this.counts[0] = this.readRecordInt(14);
            this.counts[1] = this.readRecordInt(15);
            this.counts[2] = this.readRecordInt(16);
            this.coinCount = this.readRecordInt(17);
            this.gemCount = this.readRecordInt(18);
            this.bestScore3 = this.readRecordInt(19);
        }
    }

    private void storeInt(final int n, final int n2) {
        this.writeRecordInt(n, n2);
    }

    /**
     * Renames only the top entry and writes record 3; its count in record 4 is left as is.
     */
    public final void setPlayerName(final String latestName) {

        this.latestName = latestName;
        this.itemNames[0] = this.latestName;
        this.writeRecordString(3, this.itemNames[0]);
    }

    /**
     * Pushes a new entry onto the top of the five-entry list and drops the last one. The loop goes
     * from the bottom up so no entry is overwritten before it is copied. Entry i goes to records
     * 2i+3 and 2i+4, e.g. i = 4 goes to 11 and 12.
     */
    private void shiftRecords() {
        for (int i = 4; i > 0; --i) {
            this.itemNames[i] = this.itemNames[i - 1];
            this.itemCounts[i] = this.itemCounts[i - 1];
            this.writeRecordString(i * 2 + 3, this.itemNames[i]);
            this.writeRecordInt(i * 2 + 4, this.itemCounts[i]);
        }
        this.itemNames[0] = this.latestName;
        // The new top entry pairs latestName with bestScore.
        this.itemCounts[0] = this.bestScore;
        this.writeRecordString(3, this.itemNames[0]);
        this.writeRecordInt(4, this.itemCounts[0]);
    }

    /**
     * n selects the direction around the selected tile: 0 above, 1 below, 2 left, 3 right, each 18
     * px from the tile. Any other n draws nothing.
     */
    public final void drawArrow(final Graphics graphics, final int n) {
        switch (n) {
            case 0: {

                Resource.drawById(graphics, 646, this.tiles[this.selectedRow][this.selectedCol].x - 7,
                        this.tiles[this.selectedRow][this.selectedCol].y - 18 - 15, 0);
                break;
            }
            case 1: {

                Resource.drawById(graphics, 646, this.tiles[this.selectedRow][this.selectedCol].x - 7,
                        this.tiles[this.selectedRow][this.selectedCol].y + 18 - 15, 0);
                break;
            }
            case 2: {

                Resource.drawById(graphics, 645, this.tiles[this.selectedRow][this.selectedCol].x - 18 - 15,
                        this.tiles[this.selectedRow][this.selectedCol].y - 10, 0);
                break;
            }
            case 3: {

                Resource.drawById(graphics, 645, this.tiles[this.selectedRow][this.selectedCol].x + 18 - 15,
                        this.tiles[this.selectedRow][this.selectedCol].y - 10, 0);
                break;
            }
        }
    }

    /**
     * Applies item n and then releases the item screen's cached images, whatever n was.
     * frameImage, bannerImage2, bannerSprite, arrowImage and both button images are dereferenced
     * without checks, so they must be loaded. Only mainBackground and gemShadow may be null.
     */
    public final void useItem(final int n) {
        switch (n) {
            case 0: {
                // Only applied below 970, which keeps elapsed under 1000: 969 becomes 999.
                // Otherwise nothing is spent, but the phase still changes.
                if (this.elapsed < 970L) {
                    this.elapsed += 30L;
                    final int[] counts = this.counts;
                    final int n2 = 0;
                    --counts[n2];
                    // Each item count is saved to its own record as soon as it changes:
                    // counts[0..2] go to 14..16.
                    this.writeRecordInt(14, this.counts[0]);
                }
                this.phase = 10;
                break;
            }
            case 1: {
                // The hint item is spent only when findHints reports a hint. If none is found,
                // neither the phase nor the count changes.
                this.findHints();
                if (this.hintAvailable) {
                    this.cursorX = this.tiles[this.selectedRow][this.selectedCol].x;
                    this.cursorY = this.tiles[this.selectedRow][this.selectedCol].y;
                    // curFrame and frameCount are the row and column that applyTileEffect uses to
                    // index tiles.
                    this.cursorRow = this.tiles[this.selectedRow][this.selectedCol].curFrame;
                    this.cursorCol = this.tiles[this.selectedRow][this.selectedCol].frameCount;
                    final int[] counts2 = this.counts;
                    final int n3 = 1;
                    --counts2[n3];
                    this.writeRecordInt(15, this.counts[1]);
                    this.levelIndex = 30;
                    this.phase = 10;
                    break;
                }

                break;
            }

            case 2: {
                this.phase = 10;
                this.levelIndex = 38;
                final int[] counts3 = this.counts;
                final int n4 = 2;
                --counts3[n4];
                this.writeRecordInt(16, this.counts[2]);
                break;
            }
            case 3: {
                // Saved straight to record 13, the same record loadRecords reads unlockState from.
                this.unlockState = 2;
                this.writeRecordInt(13, this.unlockState);
                this.phase = 10;
                break;
            }
        }
        // 释放道具界面用到的资源
        if (this.mainBackground != null) {
            ResourceManager.removeCached(this.mainBackground.resId);
            this.mainBackground = null;
        }

        ResourceManager.removeCached(this.frameImage.resId);
        this.frameImage = null;
        if (this.gemShadow != null) {
            ResourceManager.removeCached(this.gemShadow.resId);
            this.gemShadow = null;
        }
        ResourceManager.removeCached(this.bannerImage2.resId);
        this.bannerImage2 = null;

        ResourceManager.removeCached(this.bannerSprite.resId);
        this.bannerSprite = null;
        ResourceManager.removeCached(this.arrowImage.resId);
        this.arrowImage = null;
        ResourceManager.removeCached(this.buttonLeftImage.resId);
        this.buttonLeftImage = null;
        ResourceManager.removeCached(this.buttonRightImage.resId);

        this.buttonRightImage = null;
        ResourceManager.removeCached(93);
        ResourceManager.removeCached(343);
    }

    /**
     * Applies the clearing effect of actor.kind by setting hidden on tiles. The actor's curFrame
     * and frameCount are used as row and column on the 6x6 board. Every call, even an unknown
     * kind, sets dirty and counts one action.
     */
    public final void applyTileEffect(final Actor actor) {
        switch (actor.kind) {
            case 1: {
                for (int i = 0; i < 6; ++i) {
                    for (int j = 0; j < 6; ++j) {
                        // Kind 1 hides every tile on the board with the same refId as the actor.
                        if (this.tiles[i][j].getRefId() == actor.getRefId()) {
                            if (this.level == 3 && this.bonusStage == 2) {
                                this.bonusStage = 3;
                            }
                            this.tiles[i][j].hidden = true;
                            // Only one gemSprite is made, placed at the first matching tile found
                            // scanning row by row.
                            if (this.gemSprite == null) {
                                this.gemSprite = new AnimPlayer(Resource.getImageRes(146),
                                        this.tiles[i][j].x, this.tiles[i][j].y);
                                this.gemSprite.setOffset(0, 0);
                            }
                        }
                    }
                }
                this.bombBlocked = true;
                this.shakeActive = true;
                setShakeMode((short) 3);
                if (this.animFrame2 == 1) {
                    Display.getDisplay(MainMIDlet.getInstance()).vibrate(250);
                }
                break;
            }
            case 2: {
                // 清除周围 3x3 范围
                final int curFrame = actor.curFrame;
                final int frameCount = actor.frameCount;
                this.targetX = actor.x;
                this.targetY = actor.y;
                // Kind 2 hides the up-to-eight neighbours; the tile at the centre is not changed
                // here. Each neighbour is bounds-checked on its own, so edge and corner cells
                // clear fewer tiles, e.g. a corner clears three.
                if (curFrame - 1 >= 0 && frameCount - 1 >= 0) {
                    this.tiles[curFrame - 1][frameCount - 1].hidden = true;
                    if (this.tiles[curFrame - 1][frameCount - 1].getRefId() == 72) {
                        // Each cleared tile with refId 72 lowers bonusValue2 by one.
                        --this.bonusValue2;
                    }
                    // Hiding an inactive tile drops boardEffect.
                    if (this.tiles[curFrame - 1][frameCount - 1].inactive) {
                        this.boardEffect = null;
                    }
                }
                if (curFrame - 1 >= 0) {
                    this.tiles[curFrame - 1][frameCount].hidden = true;
                    if (this.tiles[curFrame - 1][frameCount].getRefId() == 72) {
                        --this.bonusValue2;
                    }
                    if (this.tiles[curFrame - 1][frameCount].inactive) {
                        this.boardEffect = null;
                    }
                }
                if (curFrame - 1 >= 0 && frameCount + 1 < 6) {
                    this.tiles[curFrame - 1][frameCount + 1].hidden = true;
                    if (this.tiles[curFrame - 1][frameCount + 1].getRefId() == 72) {
                        --this.bonusValue2;
                    }
                    if (this.tiles[curFrame - 1][frameCount + 1].inactive) {
                        this.boardEffect = null;
                    }
                }
                if (frameCount - 1 >= 0) {
                    this.tiles[curFrame][frameCount - 1].hidden = true;
                    if (this.tiles[curFrame][frameCount - 1].getRefId() == 72) {
                        --this.bonusValue2;
                    }
                    if (this.tiles[curFrame][frameCount - 1].inactive) {
                        this.boardEffect = null;
                    }
                }
                if (frameCount + 1 < 6) {
                    this.tiles[curFrame][frameCount + 1].hidden = true;
                    if (this.tiles[curFrame][frameCount + 1].getRefId() == 72) {
                        --this.bonusValue2;
                    }
                    if (this.tiles[curFrame][frameCount + 1].inactive) {
                        this.boardEffect = null;
                    }
                }
                if (curFrame + 1 < 6 && frameCount - 1 >= 0) {
                    this.tiles[curFrame + 1][frameCount - 1].hidden = true;
                    if (this.tiles[curFrame + 1][frameCount - 1].getRefId() == 72) {
                        --this.bonusValue2;
                    }
                    if (this.tiles[curFrame + 1][frameCount - 1].inactive) {
                        this.boardEffect = null;
                    }
                }
                if (curFrame + 1 < 6) {
                    this.tiles[curFrame + 1][frameCount].hidden = true;
                    if (this.tiles[curFrame + 1][frameCount].getRefId() == 72) {
                        --this.bonusValue2;
                    }
                    if (this.tiles[curFrame + 1][frameCount].inactive) {
                        this.boardEffect = null;
                    }
                }
                if (curFrame + 1 < 6 && frameCount + 1 < 6) {
                    this.tiles[curFrame + 1][frameCount + 1].hidden = true;
                    if (this.tiles[curFrame + 1][frameCount + 1].getRefId() == 72) {
                        --this.bonusValue2;
                    }
                    if (this.tiles[curFrame + 1][frameCount + 1].inactive) {
                        this.boardEffect = null;
                    }
                }

                this.bombFlag = true;
                this.cursorSprite = new AnimPlayer(Resource.getImageRes(616),
                        actor.x, actor.y);
                this.cursorSprite.setOffset(0, 0);
                this.shakeActive = true;
                setShakeMode((short) 3);
                if (this.animFrame2 == 1) {
                    Display.getDisplay(MainMIDlet.getInstance()).vibrate(250);
                }
                break;
            }

            case 3: {

                // Kind 3 hides nothing itself. It starts the cart effect at (27, 304), the same
                // base position updateShake uses for cursor2.
                this.cartEffect = new AnimPlayer(Resource.getImageRes(85),
                        27, 304, 0);
                this.cartEffect.setOffset(0, -1);
                this.cartEffect.setOffset(0, 0);
                this.cartTimer = 0;
                this.cleared = true;
                this.animating = true;
                break;
            }
            case 4: {
                // 清除所在的整行与整列
                final int curFrame2 = actor.curFrame;
                final int frameCount2 = actor.frameCount;
                this.pickX = actor.x;
                this.pickY = actor.y;
                // Kind 4 hides the whole row and then the whole column; the crossing tile is
                // simply set twice. Unlike kind 2, refId 72 tiles do not change bonusValue2 here.
                for (int i = 0; i < 6; ++i) {
                    this.tiles[curFrame2][i].hidden = true;
                    if (this.tiles[curFrame2][i].inactive) {
                        this.boardEffect = null;
                    }
                }
                for (int i = 0; i < 6; ++i) {
                    this.tiles[i][frameCount2].hidden = true;
                    if (this.tiles[i][frameCount2].inactive) {
                        this.boardEffect = null;
                    }
                }

                this.flagO = true;
                this.cursorSprite = new AnimPlayer(Resource.getImageRes(616),
                        actor.x, actor.y);
                this.cursorSprite.setOffset(0, 0);
                this.shakeActive = true;
                setShakeMode((short) 3);
                // Vibrates for 250 ms only while animFrame2 is 1, as the other kinds do.
                if (this.animFrame2 == 1) {
                    Display.getDisplay(MainMIDlet.getInstance()).vibrate(250);
                }
                break;
            }
        }
        this.dirty = true;
        ++this.actionCount;
    }

}
