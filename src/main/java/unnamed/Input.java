package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import main.MainMIDlet;

/**
 * 游戏画布: runs the game loop (15 ticks a second) and latches keys and touches for GameScreen.
 */
public final class Input extends Canvas implements Runnable {

    // Key bits: 1 up, 2 down, 4 left, 8 right, 65536 fire, 131072 left soft, 262144 right soft,
    // 16 any other key (read only by the "any key" pages through keyCode).
    public static final int BIT_UP = 1;
    public static final int BIT_DOWN = 2;
    public static final int BIT_LEFT = 4;
    public static final int BIT_RIGHT = 8;
    public static final int BIT_FIRE = 65536;
    public static final int BIT_SOFT_LEFT = 131072;
    public static final int BIT_SOFT_RIGHT = 262144;
    private static final int BIT_OTHER = 16;

    /** Milliseconds per tick (15 ticks a second). */
    private static final long TICK = 66L;

    /** The bit of the key pressed this tick, 0 when none. */
    public static volatile int keyCode;

    /** 0 = no pointer event this tick, 1 = pressed. */
    public static volatile int pointerState;

    public static volatile int pointerX;

    public static volatile int pointerY;

    // Events from the event thread wait here until the next tick starts, so none is lost to a
    // clear() that runs in the middle of an update.
    private static int nextKey;
    private static int nextPointerState;
    private static int nextPointerX;
    private static int nextPointerY;

    private GameScreen engine;

    public Input(MainMIDlet midlet, GameScreen engine) {

        this.engine = engine;
        setFullScreenMode(true);
        new Thread(this).start();
    }

    public final void run() {

        engine.initGame();
        while (true) {

            long start = System.currentTimeMillis();
            latch();
            // paint waits for the update, so a frame never shows a half-done tick.
            synchronized (engine) {
                engine.update();
            }
            repaint();
            serviceRepaints();
            long left = TICK - (System.currentTimeMillis() - start);
            ThreadUtil.sleepMain(left > 0 ? left : 1L);
        }
    }

    protected final void paint(Graphics g) {

        synchronized (engine) {
            engine.paint(g);
        }
    }

    protected final void keyPressed(int code) {

        int bits = 0;
        switch (code) {
            case -1:
            case KEY_NUM2:
                bits = BIT_UP;
                break;
            case -2:
            case KEY_NUM8:
                bits = BIT_DOWN;
                break;
            case -3:
            case KEY_NUM4:
                bits = BIT_LEFT;
                break;
            case -4:
            case KEY_NUM6:
                bits = BIT_RIGHT;
                break;
            case -5:
            case KEY_NUM5:
                bits = BIT_FIRE;
                break;
            case -6:
                bits = BIT_SOFT_LEFT;
                break;
            case -7:
                bits = BIT_SOFT_RIGHT;
                break;
            default:
                bits = gameBits(code);
        }
        if (bits != 0) {
            synchronized (Input.class) {
                nextKey = bits;
            }
        }
    }

    /**
     * Fallback for phones whose arrow and fire codes differ; any other key gives BIT_OTHER.
     */
    private int gameBits(int code) {

        int action;
        try {
            action = getGameAction(code);
        } catch (IllegalArgumentException ex) {
            return 0;
        }
        switch (action) {
            case Canvas.UP:
                return BIT_UP;
            case Canvas.DOWN:
                return BIT_DOWN;
            case Canvas.LEFT:
                return BIT_LEFT;
            case Canvas.RIGHT:
                return BIT_RIGHT;
            case Canvas.FIRE:
                return BIT_FIRE;
            default:
                return BIT_OTHER;
        }
    }

    protected final void pointerPressed(int x, int y) {

        synchronized (Input.class) {
            nextPointerState = 1;
            nextPointerX = x;
            nextPointerY = y;
        }
    }

    /**
     * Moves the events that came in since the last tick into the latch.
     */
    private static synchronized void latch() {

        if (nextKey != 0) {
            keyCode = nextKey;
            nextKey = 0;
        }
        if (nextPointerState != 0) {
            pointerX = nextPointerX;
            pointerY = nextPointerY;
            pointerState = nextPointerState;
            nextPointerState = 0;
        }
    }

    public static final boolean isPressed(int bits) {
        return (keyCode & bits) != 0;
    }

    /**
     * True when a pointer event of this type was latched inside [x, x+w) x [y, y+h).
     */
    public static final boolean isTouched(byte type, int x, int y, int w, int h) {

        int px = pointerX;
        int py = pointerY;
        return pointerState == type && px >= x && px < x + w && py >= y && py < y + h;
    }

    /**
     * Drops the latched key and pointer events; each update path calls it at its end.
     */
    public static final void clear() {

        keyCode = 0;
        pointerState = 0;
    }
}
