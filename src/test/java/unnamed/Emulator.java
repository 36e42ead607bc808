package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordStore;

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

    /**
     * Restarts the MIDlet as a user does after leaving it: the game exits to MicroEmulator's launcher,
     * its loop is held still for good (on a phone its process ends), and MainMIDlet is loaded afresh
     * in a new MIDlet class loader (fresh statics) and started. The memory record stores live as long
     * as this JVM, so the saves are kept. Returns the new engine once it has loaded its save.
     */
    public static Object restart() throws Exception {
        Object old = engine();
        MIDletBridge.getMicroEmulator().notifyDestroyed(MIDletBridge.getMIDletContext());
        CountDownLatch held = new CountDownLatch(1);
        Thread hold = new Thread(() -> {
            synchronized (old) {
                held.countDown();
                while (true) {
                    try {
                        Thread.sleep(Long.MAX_VALUE);
                    } catch (InterruptedException e) {
                    }
                }
            }
        });
        hold.setDaemon(true);
        hold.start();
        held.await();
        Object common = MIDletBridge.getMicroEmulator();
        common.getClass().getMethod("initMIDlet", boolean.class).invoke(common, true);
        waitFor(() -> engine() != null && engine() != old && (Integer) get(engine(), "phase") != 0, 30000);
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

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key, then gives the game two ticks to see it. */
    public static void key(int code) throws Exception {
        display().keyPressed(code);
        display().keyReleased(code);
        Thread.sleep(200);
    }

    /** Chooses a command of the current form, as its soft key does: command(get(midlet, "okCommand")). */
    public static void command(Object command) throws Exception {
        display().commandAction((Command) command, display().getCurrent());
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

    /** Waits for the sound prompt after the splash and intro, turns sound on and waits for the main menu. */
    public static void toMenu() throws Exception {
        waitFor(() -> num("introStep") == 2, 20000);
        key(LEFT_SOFT);
        waitForPage(2, 12);
    }

    /** Writes the given save records (id, value pairs) and restarts, so the game loads them. */
    public static Object restartWith(Object... records) throws Exception {
        start();
        for (int i = 0; i < records.length; i += 2) {
            save((Integer) records[i], records[i + 1]);
        }
        return restart();
    }

    /** From the splash, the main menu or play: a level in play at its input state. */
    public static Object play() throws Exception {
        Object e = start();
        if (num("phase") == 1) {
            toMenu();
        }
        if (num("phase") == 2 && num("state") == 12) {
            while (num("menuIndex") != 0) {
                key(LEFT);
            }
            key(FIRE);
        }
        waitFor(() -> num("phase") == 10 && num("playState") == 18 && (Long) get(e, "levelTicks") > 45, 20000);
        return e;
    }

    /** From the main menu, with the cursor on continue, resumes the saved level and waits for play. */
    public static void continueGame() throws Exception {
        toMenu();
        key(FIRE);
        waitFor(() -> num("phase") == 10 && num("playState") == 18, 20000);
    }

    /** The game's save store. */
    public static final String SAVE = "SaveEvaRMSV1.2";

    /** A record store of the game, the same object the game holds: closing it closes it for the game. */
    public static RecordStore store(String name) throws Exception {
        return RecordStore.openRecordStore(name, false);
    }

    public static int savedInt(int id) throws Exception {
        return new DataInputStream(new ByteArrayInputStream(store(SAVE).getRecord(id))).readInt();
    }

    public static String savedString(int id) throws Exception {
        return new DataInputStream(new ByteArrayInputStream(store(SAVE).getRecord(id))).readUTF();
    }

    /** Writes a save record as the game does (an int, or a name as UTF); the next start loads it. */
    public static void save(int id, Object value) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        if (value instanceof String) {
            out.writeUTF((String) value);
        } else {
            out.writeInt((Integer) value);
        }
        store(SAVE).setRecord(id, bytes.toByteArray(), 0, bytes.size());
    }

    /** Waits for a top-level phase and menu page. */
    public static void waitForPage(int phase, int state) throws Exception {
        waitFor(() -> num("phase") == phase && num("state") == state, 20000);
    }
}
