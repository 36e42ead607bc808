package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Items page (22) in play, the SMS purchase pages (phase 4), the "evaCharge" billing records and the full-game check. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ItemShopTest {

    private static Object engine;

    @BeforeClass
    public static void intoPlay() throws Exception {
        engine = start();
        Emulator.toMenu();
        key(FIRE);
        // Level 1's tutorial waits at step 4 for the player; mark it done so items act alone.
        waitFor(() -> num("phase") == 10 && num("tutorialStep") == 4, 20000);
        synchronized (engine) {
            set(engine, "tutorialStep", 100);
        }
    }

    /** Right soft, move to the row, left soft. */
    private static void choose(int row) throws Exception {
        key(RIGHT_SOFT);
        waitForPage(2, 22);
        for (int i = 0; i < row; i++) {
            key(DOWN);
        }
        key(LEFT_SOFT);
    }

    private static Object call(Object o, String name, Object... args) throws Exception {
        for (Method m : o.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                synchronized (engine) {
                    return m.invoke(o, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static int[] itemStock() throws Exception {
        return (int[]) get(engine, "itemStock");
    }

    /** Add-time, hint and reshuffle: each is used, its count drops and is saved; the page's images go. */
    @Test
    public void a_useItemsInStock() throws Exception {
        long time = (Long) get(engine, "timeLimit");
        choose(0);
        assertEquals(time + 30, get(engine, "timeLimit"));
        assertNull(get(engine, "frameImage"));
        choose(1);
        assertEquals(30, num("playState"));
        waitFor(() -> num("playState") == 18, 5000);
        choose(2);
        assertEquals(38, num("playState"));
        waitFor(() -> num("playState") == 18, 5000);
        for (int i = 0; i < 3; i++) {
            assertEquals(4, itemStock()[i]);
            assertEquals(4, call(engine, "readRecordInt", 14 + i));
        }
        assertEquals(10, num("phase"));
    }

    /** Double score is out of stock: the prompt scrolls a line a press, the stand-in fails, back goes to the prompt, then to the items. */
    @Test
    public void b_buyUnpaidShowsFailure() throws Exception {
        choose(3);
        assertEquals(4, num("phase"));
        assertEquals(30, num("comboCount"));
        assertTrue(((String) get(engine, "chargeCode")).contains("Nhân 2 điểm"));
        key(DOWN);
        key(DOWN);
        assertEquals(2, num("cursor"));
        key(LEFT_SOFT);
        assertEquals(38, num("comboCount"));
        key(RIGHT_SOFT);
        assertEquals(30, num("comboCount"));
        assertEquals(4, num("phase"));
        key(RIGHT_SOFT);
        waitForPage(2, 22);
        assertEquals(1, num("scoreMultiplier"));
        assertFalse((Boolean) call(engine, "loadRecord", "evaCharge", 3));
        key(RIGHT_SOFT);
        assertEquals(10, num("phase"));
    }

    /** The test makes the stand-in answer paid: add-time comes back to 5, double score unlocks; both saved. */
    @Test
    public void c_buyPaidGrantsItem() throws Exception {
        itemStock()[0] = 0;
        for (int row : new int[] {0, 3}) {
            choose(row);
            assertEquals(30, num("comboCount"));
            pay();
            key(LEFT_SOFT);
            assertEquals(35, num("comboCount"));
            key(LEFT_SOFT);
            waitForPage(2, 22);
            key(RIGHT_SOFT);
        }
        assertEquals(5, itemStock()[0]);
        assertEquals(5, call(engine, "readRecordInt", 14));
        assertEquals(2, num("scoreMultiplier"));
        assertEquals(2, call(engine, "readRecordInt", 13));
        assertFalse((Boolean) call(engine, "loadRecord", "evaCharge", 0));
    }

    /** Puts a request that answers paid where the prompt's send picks it up. */
    private static void pay() throws Exception {
        Class<?> c = engine.getClass().getClassLoader().loadClass("unnamed.SmsRequest");
        Object request = c.getConstructor(String.class, String.class, int.class).newInstance("", "", 1);
        set(request, "result", 0);
        synchronized (engine) {
            set(engine, "dialog", request);
        }
    }

    private static void billing(boolean promo, int musicOn, int sent, int needed) throws Exception {
        set(engine, "hasPromo", promo);
        set(engine, "musicOn", (byte) musicOn);
        set(engine, "promoPhone", "900");
        set(engine, "promoCode", "KM");
        set(engine, "sentCount", (byte) sent);
        set(engine, "difficulty", (byte) needed);
        set(engine, "credit", 6);
        set(engine, "promoName", "581107");
        set(engine, "footer", "006 01");
        set(engine, "caption", "Mua vật phẩm");
    }

    private static int idAt(int position) throws Exception {
        Object store = get(engine, "recordStore");
        call(store, "open", "evaCharge");
        byte[] data = (byte[]) call(store, "getRecord", position);
        call(store, "close");
        return data == null ? -1 : ((data[0] & 255) << 8) | (data[1] & 255);
    }

    /** Records from position 2: saved in order, updated in place, reloaded, deleted with the rest shifted down. */
    @Test
    public void d_billingRecordRules() throws Exception {
        for (int id = 0; id < 3; id++) {
            billing(id == 1, 0, 0, 3);
            call(engine, "saveRecord", "evaCharge", id);
        }
        billing(true, 1, 2, 3);
        call(engine, "saveRecord", "evaCharge", 1);
        billing(false, 0, 0, 1);
        assertTrue((Boolean) call(engine, "loadRecord", "evaCharge", 1));
        assertEquals(true, get(engine, "hasPromo"));
        assertEquals((byte) 1, get(engine, "musicOn"));
        assertEquals((byte) 2, get(engine, "sentCount"));
        assertEquals((byte) 3, get(engine, "difficulty"));
        assertEquals("KM", get(engine, "promoCode"));
        assertEquals("006 01", get(engine, "footer"));
        call(engine, "deleteRecord", "evaCharge", 0);
        assertEquals(1, idAt(2));
        assertEquals(2, idAt(3));
        assertEquals(-1, idAt(4));
        assertFalse((Boolean) call(engine, "loadRecord", "evaCharge", 0));
        assertTrue((Boolean) call(engine, "loadRecord", "evaCharge", 2));
        assertEquals(false, get(engine, "hasPromo"));
        call(engine, "deleteRecord", "evaCharge", 1);
        call(engine, "deleteRecord", "evaCharge", 2);
        assertEquals(-1, idAt(2));
    }

    /** The prompt's sent and still-needed counts, with the free promotion SMS counted and without. */
    @Test
    public void e_promptCounts() throws Exception {
        billing(true, 1, 0, 2);
        call(engine, "saveRecord", "evaCharge", 2);
        String text = (String) call(engine, "buildMessage", "Làm lại", 2, 4);
        assertTrue(text.contains("Bạn đã gửi1SMS, cần gửi2SMS, Đầu tiên miễn phí"));
        billing(false, 0, 1, 2);
        call(engine, "saveRecord", "evaCharge", 1);
        text = (String) call(engine, "buildMessage", "Sunshine Hướng dẫn", 1, 4);
        assertTrue(text.contains("học phí2Nhân"));
        assertTrue(text.contains("Chào mừng đến vớivật phẩm"));
        assertTrue(text.contains("Bạn đã gửi1SMS, cần gửi1SMS。"));
        call(engine, "deleteRecord", "evaCharge", 2);
        call(engine, "deleteRecord", "evaCharge", 1);
    }

    /**
     * After level 1 the slide-in of level 2 asks for the full game; unpaid, back leaves play and
     * continue asks again; paid by the test, level 2 starts.
     */
    @Test
    public void f_fullGamePurchaseGatesLevelTwo() throws Exception {
        waitFor(() -> num("phase") == 10 && num("playState") == 18, 5000);
        synchronized (engine) {
            set(engine, "score", get(engine, "targetScore"));
        }
        waitForPage(2, 13);
        key(FIRE);
        waitFor(() -> num("phase") == 4, 20000);
        assertEquals(30, num("comboCount"));
        assertEquals(4, num("index"));
        assertTrue(((String) get(engine, "chargeCode")).contains("Đầy đủ câu chuyện"));
        key(LEFT_SOFT);
        assertEquals(38, num("comboCount"));
        key(RIGHT_SOFT);
        key(RIGHT_SOFT);
        waitForPage(2, 12);
        assertFalse((Boolean) get(engine, "inGame"));
        while (num("menuIndex") != 1) {
            key(RIGHT);
        }
        key(FIRE);
        waitFor(() -> num("phase") == 4, 20000);
        assertEquals(2, num("level"));
        pay();
        key(LEFT_SOFT);
        assertEquals(35, num("comboCount"));
        key(LEFT_SOFT);
        assertEquals(10, num("phase"));
        assertEquals(18, num("playState"));
        assertEquals(2, num("level"));
    }
}
