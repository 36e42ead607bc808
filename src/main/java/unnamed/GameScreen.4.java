package unnamed;
import javax.microedition.lcdui.Font;

public final class GameScreen extends Screen
{
    public int state;
    public int mode;
    public int auxState;
    public int overlayState;
    public static Font font;
    private Actor[][] board;
    private Actor selectedGem;
    private Actor[][] spawnedGems;
    public Actor player;
    private Sprite levelBitmap;
    private Sprite titleBitmap;
    private Sprite panelBitmap;
    private Sprite mapBitmap;
    private Sprite backdropBitmap;
    private Sprite buttonBitmap;
    private Sprite iconBitmap;
    private Sprite bannerBitmap;
    private Sprite arrowBitmap;
    private Sprite frameBitmap;
    private Sprite badgeBitmap;
    private Sprite labelBitmap;
    private Sprite introBitmap;
    private Sprite digitBitmap;
    private Sprite cursorBitmap;
    private Sprite starBitmap;
    private AnimPlayer comboAnim;
    public AnimPlayer introAnim;
    private AnimPlayer heroAnim;
    private AnimPlayer barAnim;
    public short[] gemTypes;
    public int introStep;
    public int slotIndex;
    private int randomIndex;
    private int adjX;
    public int tick;
    public int choice;
    private int comboCount;
    private int moveCount;
    private int carriedScore;
    private int bonus;
    private int score;
    private int targetScore;
    private int boosts;
    public int introFrame;
    private int progress;
    private int size;
    private long timeLimit;
    private long elapsed;
    private boolean hasMatches;
    private boolean levelDone;
    private boolean hintShown;
    private boolean hintUsed;
    private boolean bombArmed;
    private boolean bombUsed;
    private boolean swapping;
    private boolean falling;
    private boolean clearing;
    private boolean refilling;
    private boolean canMove;
    private boolean gameOver;
    public int roundedTime;
    public static short[] levelGems = null;
    private boolean boostReady;
    private boolean timeUp;
    private int hintTimer;
    private Sprite loadingBitmap;
    private boolean bonusShown;
    private AnimPlayer effectAnim;
    public MessageBox messageBox;

    public final void showIntro()
    {
        if (this.titleBitmap != null) {
            ImageCache.removeCached(this.titleBitmap.resId);
            this.titleBitmap = null;
        }

        // loadingBitmap and mapBitmap are used without a null check, unlike titleBitmap, so both
        // must be loaded whenever showIntro runs.
        ImageCache.removeCached(this.loadingBitmap.resId);
        this.loadingBitmap = null;

        ImageCache.removeCached(this.mapBitmap.resId);
        this.mapBitmap = null;

        if (this.introBitmap == null) {
            this.introBitmap = Resource.getBitmap(348);
        }

        if (this.introAnim == null) this.introAnim = new AnimPlayer(Resource.getImageRes(148), 0, 197);

        this.introAnim.play(0, -1);
        this.mode = 15;
        this.introStep = 1;
    }

    public final void startGame() {
        this.introFrame = 0;
        // introAnim must be non-null here. Since this method nulls it, each call needs a showIntro
        // before it.
        this.introAnim.frames.release();
        this.introAnim = null;

        if (this.player != null) {
            this.player.nudge(1, 0);

            this.heroAnim.seek(0, 0);
            this.player.setAnimPos(1, -1);
            this.heroAnim.play(0, -1);

            if (this.barAnim == null) this.barAnim = new AnimPlayer(Resource.getImageRes(83), this.adjX, 305);

            this.barAnim.play(0, -1);
            this.player.moveTo(27, 304);
        }

        if (this.roundedTime > 0) {
            setPendingText("gameMusic");
            this.messageBox.show(this.roundedTime * 33);
        }

        this.state = 10;
        this.overlayState = 18;

        if (this.introBitmap != null) {
            ImageCache.removeCached(this.introBitmap.resId);
            this.introBitmap = null;
        }

        this.tick = 0;
    }

    private void applyChoice() {
        switch (this.choice) {
        case 0:
            // These two loops release resource ids 318 to 326 and then 327 to 332.
            for (int offset = 0; offset + 318 < 327; offset++) ImageCache.removeCached(318 + offset);
            for (int offset = 0; offset + 327 < 333; offset++) ImageCache.removeCached(327 + offset);

            if (this.panelBitmap != null) {
                ImageCache.removeCached(this.panelBitmap.resId);
                this.panelBitmap = null;
            }
            if (this.buttonBitmap != null) {
                ImageCache.removeCached(this.buttonBitmap.resId);
                this.buttonBitmap = null;
            }
            if (this.iconBitmap != null) {
                ImageCache.removeCached(this.iconBitmap.resId);
                this.iconBitmap = null;
            }
            if (this.bannerBitmap != null) {
                ImageCache.removeCached(this.bannerBitmap.resId);
                this.bannerBitmap = null;
            }
            if (this.frameBitmap != null) {
                ImageCache.removeCached(this.frameBitmap.resId);
                this.frameBitmap = null;
            }
            if (this.arrowBitmap != null) {
                ImageCache.removeCached(this.arrowBitmap.resId);
                this.arrowBitmap = null;
            }
            if (this.digitBitmap != null) {
                ImageCache.removeCached(this.digitBitmap.resId);
                this.digitBitmap = null;
            }
            if (this.starBitmap != null) {
                ImageCache.removeCached(this.starBitmap.resId);
                this.starBitmap = null;
            }
            if (this.cursorBitmap != null) {
                ImageCache.removeCached(this.cursorBitmap.resId);
                this.cursorBitmap = null;
            }
            if (this.badgeBitmap != null) {
                ImageCache.removeCached(this.badgeBitmap.resId);
                this.badgeBitmap = null;
            }
            if (this.labelBitmap != null) {
                ImageCache.removeCached(this.labelBitmap.resId);
                this.labelBitmap = null;
            }
            if (this.backdropBitmap != null) {
                ImageCache.removeCached(this.backdropBitmap.resId);
                this.backdropBitmap = null;
            }
            ImageCache.removeCached(306);
            this.state = 10; break;
        case 1:
            this.mode = 30; break;
        case 2:
            this.mode = 20; break;
        case 3:
            // choice is reset to 0 before switching to mode 6.
            this.choice = 0;
            this.mode = 6; break;
        case 4:
            this.mode = 16; break;
        case 5:
            this.mode = 32; break;
        default:
            break;
        }
    }

    // Points needed to finish the given level.
    public final int showRedirectedScreen(int level)
    {
        // Worked values: level 1 needs 3000, level 2 needs 9000, level 3 needs 18000 and level 16
        // needs 408000. Level -1 and level 0 both give 0.
        if (level < 17) {
            level = 3000 + (level - 1) * 6000 + 3000 * (level - 1) * (level - 2) / 2;
        }
        else
        {
            // This continues from level 16 at 50000 per level, so level 17 needs 458000 and level
            // 18 needs 508000.
            level = 408000 + 50000 * (level - 16);
        }
        return level;
    }

    public final void startLevel(int level)
    {
        setSpawnSlot(this.slotIndex);
        this.player.setAnimPos(5, -1);

        if (this.levelBitmap == null) {
            this.levelBitmap = Resource.getBitmap(86);
        }
        this.moveCount = 0;
        this.comboCount = 0;

        this.elapsed = 0L;
        this.targetScore = showRedirectedScreen(level);
        // Levels 1 to 8 get 180 seconds and levels 9 to 16 get 240 seconds. Each further block of
        // eight levels adds another 60.
        if (level != -1)
            this.timeLimit = ((3 + (level - 1) / 8) * 60);
        else {
            this.timeLimit = 60L;
        }
        // A slotIndex of -1 starts the score from zero. Any other slot carries the score over.
        if (this.slotIndex != -1) this.score = this.carriedScore; else {
            this.score = 0;
        }
        this.bonus = 0;
        this.size = 0;
        this.boosts = 2;
        this.hintTimer = 0;
        // Only a progress of exactly 100 survives into the new level.
        if (this.progress != 100) this.progress = 0;
        if (this.comboAnim != null) this.comboAnim = null;
        if (this.effectAnim != null) this.effectAnim = null;

        this.timeUp = false;
        this.bonusShown = false;

        this.canMove = true;
        this.levelDone = false;
        this.gameOver = false;
        this.boostReady = false;

        // gemTypes must be set before fillBoard, because fillBoard draws every gem from it.
        this.gemTypes = loadGemTypes(level);
        fillBoard(level);

        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 6; col++) {
                this.board[row][col].hidden = false;
            }
        }

        this.swapping = false;
        this.falling = false;

        this.clearing = false;
        this.refilling = false;

        this.hintShown = false;
        this.hintUsed = false;

        this.bombArmed = false;
        this.bombUsed = false;
    }

    public final void fillBoard(int level)
    {
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 6; col++) {
                if (this.board[row][col] != null) {
                    this.board[row][col].anim.frames.release();
                    this.board[row][col] = null;
                }

                if (this.spawnedGems[row][col] != null) {
                    if (this.spawnedGems[row][col].anim != null) {
                        this.spawnedGems[row][col].anim.frames.release();
                    }
                    this.spawnedGems[row][col] = null;
                }
            }
        }

        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 6; col++) {
                this.randomIndex = RandomUtil.nextInt(this.gemTypes.length);
                // Cells are 38 px square and the actor sits at the cell centre. For example,
                // column 5 gives x = 5*38 + 6 + 19 = 215, and row 0 gives y = 35.
                this.board[row][col] = new Actor(this.gemTypes[this.randomIndex], col * 38 + 6 + 19, row * 38 + 16 + 19);

                // Each gem keeps its own row in curFrame and its column in frameCount. Every move
                // in the array must update both.
                this.board[row][col].curFrame = row;
                this.board[row][col].frameCount = col;
            }
        }

        clearMatches();

        // Drop the gems above each cleared run and refill from the top until no matches remain.
        while (this.hasMatches) {
            this.hasMatches = false;

            for (int col = 0; col < 6; col++) {
                int removed = 0;
                int top;
                // The scan runs bottom up, so the lowest hidden run in the column is found first.
                // The break below means only that one run is collapsed per pass.
                for (int row = 5; row >= 0; row--) {
                    if (this.board[row][col].hidden) {
                        top = row;
                        while ((top >= 0) && (this.board[top][col].hidden)) {
                            this.board[top][col] = null;
                            removed++;
                            top--;
                        }

                        // When the run reaches row 0, top is -1 and nothing above needs moving.
                        for (int r = top; r >= 0; r--) {
                            this.board[r][col].y += removed * 38;
                            this.board[r][col].moveTo(this.board[r][col].x, this.board[r][col].y);
                        }

                        // Rows are copied from the bottom up, so each source row r - removed is
                        // read before it is overwritten.
                        for (int r = row; r - removed >= 0; r--) {
                            this.board[r][col] = this.board[(r - removed)][col];
                            this.board[r][col].curFrame = r;
                            this.board[r][col].frameCount = col;
                        }

                        // New gems are created directly at their final rows. Their y of 35 + r*38
                        // matches the y that fillBoard's first loop gives the same row.
                        for (int r = 0; r < removed; r++) {
                            this.randomIndex = RandomUtil.nextInt(this.gemTypes.length);
                            this.spawnedGems[r][col] = new Actor(this.gemTypes[this.randomIndex], col * 38 + 6 + 19, 35 + r * 38);

                            this.board[r][col] = this.spawnedGems[r][col];
                            this.board[r][col].curFrame = r;
                            this.board[r][col].frameCount = col;
                            // spawnedGems only holds the new gem for a moment, so every slot is
                            // null again after this loop.
                            this.spawnedGems[r][col] = null;
                        }
                        break;
                    }
                }
            }
            clearMatches();
        }

        // startLevel clears boostReady before it calls fillBoard, so this branch is skipped on
        // that path.
        if ((this.boostReady) && (this.boosts > 0) && (this.player != null)) {
            if (this.player.variant == 1) {
                applyEffect(this.player.slots[0], this.boosts);
            }
            else if (this.player.variant == 2) {
                applyEffect(this.player.slots[RandomUtil.nextInt(1)], this.boosts);
            }
        }
    }

    public final void scrollBoard()
    {
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 6; col++) {
                // 228 is 6 * 38, one full board height, so every gem moves up by the whole board.
                this.board[row][col].y -= 228;
                this.board[row][col].moveTo(this.board[row][col].x, this.board[row][col].y);
            }
        }
    }

    public final short[] shuffle(short[] values)
    {
        // The array is shuffled in place and the same array is returned. An empty array is
        // returned without any call to nextInt.
        for (int n1 = 0; n1 < values.length; n1++) {
            int first = RandomUtil.nextInt(values.length);
            int second = RandomUtil.nextInt(values.length);
            short tmp = values[first];
            values[first] = values[second]; values[second] = tmp;
        }

        return values;
    }

    public final short[] loadGemTypes(int level)
    {
        // Level -1 matches no case here and is replaced further down. Any other level below 1
        // leaves gemTypes as it was.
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
            // Levels 9 and up use all five types of the first pool plus two types from the second
            // pool, chosen by its shuffle.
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
}
