package unnamed;

import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MainMIDlet once per test JVM in MicroEmulator, without a display, and reads the running
 * game by reflection (its classes come from MicroEmulator's MIDlet class loader).
 */
public final class Emulator {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private static boolean started;

    public static synchronized Object start() throws Exception {
        if (!started) {
            started = true;
            System.setProperty("java.awt.headless", "true");
            Thread t = new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "240", "320",
                    "main.MainMIDlet"}));
            t.setDaemon(true);
            t.start();
        }
        waitFor(() -> engine() != null && (Integer) get(engine(), "phase") != 0, 30000);
        return engine();
    }

    public static Object engine() throws Exception {
        Object midlet = MIDletBridge.getCurrentMIDlet();
        return midlet == null ? null : midlet.getClass().getField("engine").get(midlet);
    }

    public static Object get(Object o, String name) throws Exception {
        return field(o.getClass(), name).get(o);
    }

    public static void set(Object o, String name, Object value) throws Exception {
        field(o.getClass(), name).set(o, value);
    }

    public static int num(String name) throws Exception {
        return ((Number) get(engine(), name)).intValue();
    }

    private static Field field(Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key, then gives the game two ticks to see it. */
    public static void key(int code) throws Exception {
        display().keyPressed(code);
        display().keyReleased(code);
        Thread.sleep(200);
    }

    public static void touch(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        Thread.sleep(200);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitFor(Condition c, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    /** Waits for a top-level phase and menu page. */
    public static void waitForPage(int phase, int state) throws Exception {
        waitFor(() -> num("phase") == phase && num("state") == state, 20000);
    }
}
