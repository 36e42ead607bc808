package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Screen {
    public boolean canFocus = true;
    public int screenState;
    public int subState;
    public int score;
    public int targetScore;
    public static Font font;
    private int cursorX;
    private int cursorY;
    private Actor[][] tiles;
    private Actor selectedTile;
    private Actor[][] gemLayer;
    public Actor cursor2;
    private Sprite cheatIcon;
    private Sprite piecesUsed;
    private AnimPlayer slideBtn;
    private Sprite levelText;
    private Sprite footerBar;
    private Sprite blissIcon;
    private Sprite mediumText;
    private Sprite scoreText;
    private Sprite easyText;
    private Sprite easyLineIcon;
    private Sprite mediumIcon;
    private Sprite hardText;
    private Sprite endingGame;
    private AnimPlayer lockAnim;
    public AnimPlayer backButton;
    private AnimPlayer helpAD;
    private AnimPlayer easyIcon;
    private AnimPlayer soundToggle;
    private AnimPlayer cocs;
    private AnimPlayer cutSpr;
    private AnimPlayer markAnim;
    private AnimPlayer effectAnim;
    public short[] tileData;
    public int combo;
    public int level;
    private int boardWidth;
    private int introTimer;
    public int resumeMode;
    private int introPhase;
    private int matchedCount;
    private int lockTimer;
    public int nextLevel;
    private int hintX;
    private int hintY;
    private int tutorialStep;
    private boolean matched;
    private boolean pendingSpecial1;
    private boolean pendingSpecial2;
    private boolean pendingSpecial3;
    private boolean pendingSpecial4;
    private boolean specialsLocked;
    private boolean specialOff1;
    private boolean specialOff2;
    private boolean specialOff4;
    private boolean specialOff3;
    private boolean hintAvailable;
    public int soundOn;
    public int savedState;
    public int[] counts;
    private Image tileSheet;
    private Image bgImage;
    private Image tileImage30;
    private Image tileImage60;
    private Image tileImage90;
    private Image[] frameImages;
    private Image backgroundImage;
    private int introTick;
    public static long lastTime = 0L;
    public static short stageIndex = 0;
    public int difficulty;
    private boolean trapApplied;
    private Sprite loadIcon;
    private Sprite splashSprite;
    private int hintDir;
    private Sprite piece3;
    private Sprite goal;
    private int introFrame;
    private Image overlayImage;
    public Vector effects;

    public final void drawItemEffect(Graphics graphics, int x, int y, int mode) {
        // Mode 2 draws five copies, offset 38 pixels diagonally around (x, y). Modes other than 1,
        // 2 and 4 draw nothing.
        if (mode == 2) {
            // centre and four diagonal corners
            effectAnim.setPosition(x - 38, y - 38);
            effectAnim.paint(graphics, 0);
            effectAnim.setPosition(x + 38, y - 38);
            effectAnim.paint(graphics, 0);
            effectAnim.setPosition(x - 38, y + 38);
            effectAnim.paint(graphics, 0);
            effectAnim.setPosition(x + 38, y + 38);
            effectAnim.paint(graphics, 0);
            effectAnim.setPosition(x, y);
            effectAnim.paint(graphics, 0);
            return;
        }
        if (mode == 4) {
            // a cross along the whole row and column
            for (int step = 0; step < 6; step++) {
                // step * 230 / 5 for steps 0 to 5 gives 0, 46, 92, 138, 184 and 230. That is six
                // evenly spaced points that include both ends of the 0 to 230 span.
                effectAnim.setPosition(step * 230 / 5, y);
                effectAnim.paint(graphics, 0);
                effectAnim.setPosition(x, step * 230 / 5);
                effectAnim.paint(graphics, 0);
            }
            return;
        }
        // Mode 1 marks every tile whose type is 73.
        if (mode == 1) {
            for (int row = 0; row < 6; row++) {
                for (int col = 0; col < 6; col++) {
                    if (tiles[row][col].getType() == 73) {
                        markAnim.setPosition(tiles[row][col].x, tiles[row][col].y);
                        markAnim.paint(graphics, 0);
                    }
                }
            }
            return;
        }
    }

    /**
     * Both trap kinds pick cells at random and may repeat, so type 1 can change fewer than count
     * distinct cells. trapApplied is set for any type, including values that change nothing.
     */
    public final void applyTrap(int type, int count) {
        if (type == 1) {
            // replace random tiles with new ones of type 9
            for (int n = 0; n < count; n++) {
                int row = RandomUtil.nextInt(6);
                int col = RandomUtil.nextInt(6);
                int tileX = tiles[row][col].x;
                int tileY = tiles[row][col].y;
                // The replacement keeps the old tile's pixel position. Its gem overlay is dropped,
                // so no stale gem stays on the new tile.
                tiles[row][col] = null;
                gemLayer[row][col] = null;
                tiles[row][col] = new Actor(9, tileX, tileY);
            }
        } else if (type == 0) {
            // lock a random tile
            int row = RandomUtil.nextInt(6);
            int col = RandomUtil.nextInt(6);
            tiles[row][col].locked = true;
            // Starts a fresh lock animation and drops any previous one, since only one lockAnim is
            // kept.
            lockAnim = new AnimPlayer(Resource.getImageRes(82), 0, 0);
            lockAnim.setAnim(0, -1);
        }
        trapApplied = true;
    }

    public final void findMatches() {
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 4; col++) {
                if (tiles[row][col].getType() == tiles[row][col + 1].getType()) {
                    int col2 = col + 2;
                    do {
                        // A run only counts when its first tile is not type 72, so type 72 tiles
                        // never form a match. The scan starts only where two neighbours already
                        // agree, and each extra equal tile re-marks the first two.
                        if (col2 > 5 || tiles[row][col].getType() != tiles[row][col2].getType() || tiles[row][col].getType() == 72) {
                            break;
                        }
                        matched = true;
                        // A locked tile in a run loses its lock instead of being marked matched,
                        // so a lock soaks up one match. Only one lock animation is tracked, so
                        // breaking any lock clears it and resets lockTimer.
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
        for (int col = 0; col < 6; col++) {
            for (int row = 0; row < 4; row++) {
                if (tiles[row][col].getType() == tiles[row + 1][col].getType()) {
                    int row2 = row + 2;
                    do {
                        if (row2 > 5 || tiles[row2][col].getType() != tiles[row][col].getType() || tiles[row][col].getType() == 72) {
                            break;
                        }
                        matched = true;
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
        // This scan runs three times in a row. A special tile that becomes matched after an
        // earlier scan has passed its cell is still triggered by a later one. Chains longer than
        // that are not followed within one call.
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 6; col++) {
                if (tiles[row][col].special && tiles[row][col].matched) {
                    triggerSpecial(tiles[row][col]);
                }
            }
        }
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 6; col++) {
                if (tiles[row][col].special && tiles[row][col].matched) {
                    triggerSpecial(tiles[row][col]);
                }
            }
        }
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 6; col++) {
                if (tiles[row][col].special && tiles[row][col].matched) {
                    triggerSpecial(tiles[row][col]);
                }
            }
        }
        // Only matched tiles with charge 0 queue a special for their kind, and nothing is queued
        // while specialsLocked is set or that kind's specialOff flag is set. Kinds outside 1 to 4
        // are ignored.
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 6; col++) {
                if (tiles[row][col].matched && tiles[row][col].charge == 0 && !specialsLocked) {
                    switch (tiles[row][col].kind) {
                        case 1:
                            if (!specialOff1) {
                                pendingSpecial1 = true;
                            }
                            break;
                        case 2:
                            if (!specialOff2) {
                                pendingSpecial2 = true;
                            }
                            break;
                        case 3:
                            if (!specialOff3) {
                                pendingSpecial3 = true;
                            }
                            break;
                        case 4:
                            if (!specialOff4) {
                                pendingSpecial4 = true;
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
        // hintAvailable stays false and hintX, hintY and hintDir keep their old values.
        hintAvailable = false;
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 6; col++) {
                // A type 72 tile is never the anchor of a hint, in line with findMatches never
                // matching it.
                if (tiles[row][col].getType() != 72) {
                    if (col < 4) {
                        // Pattern X?X along the row. The gap tile and the tile that would move
                        // into it must both be unlocked, since locked tiles cannot be swapped.
                        if (tiles[row][col].getType() == tiles[row][col + 2].getType() && !tiles[row][col + 1].locked) {
                            if (row - 1 >= 0 && tiles[row - 1][col + 1].getType() == tiles[row][col].getType() && !tiles[row - 1][col + 1].locked) {
                                hintAvailable = true;
                                // hintX and hintY take the gap cell's baseX and baseY, not grid
                                // indices. hintDir gives where the tile to swap in sits relative
                                // to that cell: 0 above, 1 below, 2 left, 3 right.
                                hintX = tiles[row][col + 1].baseX;
                                hintY = tiles[row][col + 1].baseY;
                                hintDir = 0;
                            }
                            if (row + 1 < 6 && tiles[row + 1][col + 1].getType() == tiles[row][col].getType() && !tiles[row + 1][col + 1].locked) {
                                hintAvailable = true;
                                hintX = tiles[row][col + 1].baseX;
                                hintY = tiles[row][col + 1].baseY;
                                hintDir = 1;
                            }
                        }
                        if (tiles[row][col].getType() == tiles[row][col + 1].getType() && !tiles[row][col + 2].locked) {
                            if (row - 1 >= 0 && tiles[row - 1][col + 2].getType() == tiles[row][col].getType() && !tiles[row - 1][col + 2].locked) {
                                hintAvailable = true;
                                hintX = tiles[row][col + 2].baseX;
                                hintY = tiles[row][col + 2].baseY;
                                hintDir = 0;
                            }
                            if (row + 1 < 6 && tiles[row + 1][col + 2].getType() == tiles[row][col].getType() && !tiles[row + 1][col + 2].locked) {
                                hintAvailable = true;
                                hintX = tiles[row][col + 2].baseX;
                                hintY = tiles[row][col + 2].baseY;
                                hintDir = 1;
                            }
                            // Pattern XX?X: the partner is to the right of the gap, hence
                            // direction 3.
                            if (col + 3 < 6 && tiles[row][col + 3].getType() == tiles[row][col].getType() && !tiles[row][col + 3].locked) {
                                hintAvailable = true;
                                hintX = tiles[row][col + 2].baseX;
                                hintY = tiles[row][col + 2].baseY;
                                hintDir = 3;
                            }
                        }
                    }
                    // Pattern ?XX with the gap on the left. The bounds col > 0 and col < 5 keep
                    // both col - 1 and col + 1 on the board.
                    if (col > 0 && col < 5 && tiles[row][col].getType() == tiles[row][col + 1].getType() && !tiles[row][col - 1].locked) {
                        if (row - 1 >= 0 && tiles[row - 1][col - 1].getType() == tiles[row][col].getType() && !tiles[row - 1][col - 1].locked) {
                            hintAvailable = true;
                            hintX = tiles[row][col - 1].baseX;
                            hintY = tiles[row][col - 1].baseY;
                            hintDir = 0;
                        }
                        if (row + 1 < 6 && tiles[row + 1][col - 1].getType() == tiles[row][col].getType() && !tiles[row + 1][col - 1].locked) {
                            hintAvailable = true;
                            hintX = tiles[row][col - 1].baseX;
                            hintY = tiles[row][col - 1].baseY;
                            hintDir = 1;
                        }
                        if (col - 2 >= 0 && tiles[row][col - 2].getType() == tiles[row][col].getType() && !tiles[row][col - 2].locked) {
                            hintAvailable = true;
                            hintX = tiles[row][col - 1].baseX;
                            hintY = tiles[row][col - 1].baseY;
                            hintDir = 2;
                        }
                    }
                }
            }
        }
        // Same patterns as above with rows and columns swapped. A partner beside the gap gives
        // direction 2 or 3, and one above or below it gives 0 or 1.
        for (int col = 0; col < 6; col++) {
            for (int row = 0; row < 6; row++) {
                if (tiles[row][col].getType() != 72) {
                    if (row < 4) {
                        if (tiles[row][col].getType() == tiles[row + 2][col].getType() && !tiles[row + 1][col].locked) {
                            if (col - 1 >= 0 && tiles[row + 1][col - 1].getType() == tiles[row][col].getType() && !tiles[row + 1][col - 1].locked) {
                                hintAvailable = true;
                                hintX = tiles[row + 1][col].baseX;
                                hintY = tiles[row + 1][col].baseY;
                                hintDir = 2;
                            }
                            if (col + 1 < 6 && tiles[row + 1][col + 1].getType() == tiles[row][col].getType() && !tiles[row + 1][col + 1].locked) {
                                hintAvailable = true;
                                hintX = tiles[row + 1][col].baseX;
                                hintY = tiles[row + 1][col].baseY;
                                hintDir = 3;
                            }
                        }
                        if (tiles[row][col].getType() == tiles[row + 1][col].getType() && !tiles[row + 2][col].locked) {
                            if (col - 1 >= 0 && tiles[row + 2][col - 1].getType() == tiles[row][col].getType() && !tiles[row + 2][col - 1].locked) {
                                hintAvailable = true;
                                hintX = tiles[row + 2][col].baseX;
                                hintY = tiles[row + 2][col].baseY;
                                hintDir = 2;
                            }
                            if (row + 3 < 6 && tiles[row + 3][col].getType() == tiles[row][col].getType() && !tiles[row + 3][col].locked) {
                                hintAvailable = true;
                                hintX = tiles[row + 2][col].baseX;
                                hintY = tiles[row + 2][col].baseY;
                                hintDir = 1;
                            }
                            if (col + 1 < 6 && tiles[row + 2][col + 1].getType() == tiles[row][col].getType() && !tiles[row + 2][col + 1].locked) {
                                hintAvailable = true;
                                hintX = tiles[row + 2][col].baseX;
                                hintY = tiles[row + 2][col].baseY;
                                hintDir = 3;
                            }
                        }
                    }
                    // Pattern ?XX down the column with the gap above. row > 0 and row < 5 keep row
                    // - 1 and row + 1 on the board.
                    if (row > 0 && row < 5 && tiles[row][col].getType() == tiles[row + 1][col].getType() && !tiles[row - 1][col].locked) {
                        if (col - 1 >= 0 && tiles[row - 1][col - 1].getType() == tiles[row][col].getType() && !tiles[row - 1][col - 1].locked) {
                            hintAvailable = true;
                            hintX = tiles[row - 1][col].baseX;
                            hintY = tiles[row - 1][col].baseY;
                            hintDir = 2;
                        }
                        if (row - 2 >= 0 && tiles[row - 2][col].getType() == tiles[row][col].getType() && !tiles[row - 2][col].locked) {
                            hintAvailable = true;
                            hintX = tiles[row - 1][col].baseX;
                            hintY = tiles[row - 1][col].baseY;
                            hintDir = 0;
                        }
                        if (col + 1 < 6 && tiles[row - 1][col + 1].getType() == tiles[row][col].getType() && !tiles[row - 1][col + 1].locked) {
                            hintAvailable = true;
                            hintX = tiles[row - 1][col].baseX;
                            hintY = tiles[row - 1][col].baseY;
                            hintDir = 3;
                        }
                    }
                }
            }
        }
    }

    // For each pending kind, turns the first tile of that kind into a special one unless one already exists.
    public final void spawnSpecials() {
        if (pendingSpecial1) {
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
                int done = 0;
                for (int row = 0; row < 6; row++) {
                    int col = 0;
                    while (col < 6) {
                        if (tiles[row][col].kind != 1) {
                            col++;
                            continue;
                        }
                        tiles[row][col].makeSpecial();
                        // Converting a kind 1 tile on level 3 moves the tutorial from step 0 to
                        // step 1. This happens only once, because tutorialStep is no longer 0
                        // afterwards.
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
        if (pendingSpecial2) {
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
        if (pendingSpecial3) {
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
        if (pendingSpecial4) {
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
                    // Kind 4 is handled last, so returning here ends the method just as falling
                    // through would.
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
     * Adds to matchedCount without resetting it, so the total grows over successive calls.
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
     * States 1, 2, 4 and 10 are splash, menu, game and result. Any other value skips the update,
     * and paint likewise draws nothing for it.
     */
    public final void update() {
        switch (screenState) {
            case 1:
                updateSplash();
                return;
            case 2:
                updateMenu();
                return;
            case 4:
                updateGame();
                break;
            case 10:
                updateResult();
                return;
            default:
                break;
        }
    }

    public final void paint(Graphics graphics) {
        // The font is set before every state's paint, so each state draws text with the same font.
        graphics.setFont(font);
        switch (screenState) {
            case 1:
                paintSplash(graphics);
                return;
            case 2:
                paintMenu(graphics);
                return;
            case 4:
                paintGame(graphics);
                break;
            case 10:
                paintResult(graphics);
                return;
            default:
                break;
        }
    }

    /**
     * ActorTable is reset before any assets are built. With canFocus set, the three counts start
     * at 5 and difficulty at 1. Otherwise they start at 20 and difficulty at 2.
     */
    private void initAssets() {
        ActorTable.reset();
        if (canFocus) {
            counts[0] = 5;
            counts[1] = 5;
            counts[2] = 5;
            difficulty = 1;
        } else {
            counts[0] = 20;
            counts[1] = 20;
            counts[2] = 20;
            difficulty = 2;
        }
        footerBar = Resource.getBitmap(308);
        setSpawnSlot(level);
        cursor2.setAnim(5, -1);
        backButton = new AnimPlayer(Resource.getImageRes(148), 0, 197);
        backButton.setAnim(0, -1);
        scoreText = Resource.getBitmap(563);
        levelText = Resource.getBitmap(341);
        piecesUsed = Resource.getBitmap(1);
        loadIcon = Resource.getBitmap(636);
        tileSheet = ImageUtil.loadImage("/L0.png");
        tileImage30 = ImageUtil.scaleImage(tileSheet, 30);
        tileImage60 = ImageUtil.scaleImage(tileSheet, 60);
        tileImage90 = ImageUtil.scaleImage(tileSheet, 90);
        bgImage = ImageUtil.loadImage("/L4.png");
        // Ordered by the scale argument, with the unscaled sheet last.
        frameImages = new Image[]{tileImage30, tileImage60, tileImage90, tileSheet};
        backgroundImage = ImageUtil.loadImage("/L1.png");
        overlayImage = ImageUtil.loadImage("/L2.png");
    }

    private void initButtons() {
        endingGame = Resource.getBitmap(344);
        cheatIcon = Resource.getBitmap(0);
        cocs = new AnimPlayer(Resource.getImageRes(92), cursorX, cursorY);
        cocs.setAnim(0, -1);
        cutSpr = new AnimPlayer(Resource.getImageRes(84), cursorX, cursorY);
        blissIcon = Resource.getBitmap(597);
        helpAD = new AnimPlayer(Resource.getImageRes(632), 27, 304);
        helpAD.setAnim(0, -1);
        soundToggle = new AnimPlayer(Resource.getImageRes(87), 0, 308);
        soundToggle.setAnim(0, -1);
        // Placed 197 pixels left of boardWidth (184 + 13).
        slideBtn = new AnimPlayer(Resource.getImageRes(382), boardWidth - 184 - 13, 291);
        slideBtn.setAnim(0, -1);
        easyIcon = new AnimPlayer(Resource.getImageRes(83), boardWidth, 305);
        easyIcon.setAnim(0, -1);
        mediumText = Resource.getBitmap(600);
        mediumIcon = Resource.getBitmap(387);
        easyText = Resource.getBitmap(385);
        easyLineIcon = Resource.getBitmap(386);
        hardText = Resource.getBitmap(388);
        Resource.getBitmap(644);
        piece3 = Resource.getBitmap(639);
        goal = Resource.getBitmap(647);
    }

    /**
     * Phase 0 lasts until introTimer passes 20, which is 21 ticks. After that introPhase holds at
     * 1 until the animation sends it to 2.
     */
    private void updateSplash() {
        introTimer++;
        if (introTimer > 20) {
            if (introPhase < 1) {
                introPhase++;
            }
            introTimer = 0;
        }
        if (introPhase == 1) {
            // Frames hold 4 ticks up to tick 19. From 20 to 29 they hold 2 ticks each and reach
            // frames 4 and 5. From 30 to 45 they hold 4 ticks again. After 46 introFrame stays at
            // 3 until tick 81 moves on to phase 2.
            introTick++;
            if (introTick < 4) {
                introFrame = 0;
            } else if (introTick < 8) {
                introFrame = 1;
            } else if (introTick < 12) {
                introFrame = 2;
            } else if (introTick < 16) {
                introFrame = 3;
            } else if (introTick < 20) {
                introFrame = 0;
            } else if (introTick < 22) {
                introFrame = 1;
            } else if (introTick < 24) {
                introFrame = 2;
            } else if (introTick < 26) {
                introFrame = 3;
            } else if (introTick < 28) {
                introFrame = 4;
            } else if (introTick < 30) {
                introFrame = 5;
            } else if (introTick < 34) {
                introFrame = 0;
            } else if (introTick < 38) {
                introFrame = 1;
            } else if (introTick < 42) {
                introFrame = 2;
            } else if (introTick < 46) {
                introFrame = 3;
            }
            if (introTick > 80) {
                introPhase = 2;
            }
        }
        if (introPhase == 2) {
            // left choice turns sound on, right choice leaves it off
            if (!Input.isKeyPressed(131072) && !Input.isTouched((byte) 1, 0, 300, 40, 20)) {
                if (Input.isKeyPressed(262144) || Input.isTouched((byte) 1, 200, 300, 40, 20)) {
                    // Both choices release the splash sprite and drop the intro image references
                    // so they can be reclaimed. After this the menu state runs with subState 12.
                    ResourceManager.release(splashSprite.resId);
                    splashSprite = null;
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
                    soundOn = 0;
                    if (savedState != 0) {
                        resumeMode = 1;
                    }
                    screenState = 2;
                    subState = 12;
                }
            } else {
                ResourceManager.release(splashSprite.resId);
                splashSprite = null;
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
                // The sound flag is set before menu music starts.
                soundOn = 1;
                playMusic("menuMusic");
                screenState = 2;
                subState = 12;
            }
        }
        // Input is cleared every tick, so a press in an earlier phase or outside the two choice
        // areas is discarded and not carried into the menu.
        Input.clear();
    }
}
