/*
 * Goes from the intro to the menu, chooses the entry two steps left of where the menu opens, and
 * checks two things: a platform message must end with the game's address, and main.MainMIDlet must
 * then stop being the current MIDlet.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

public class MoreGamesTest {

    /** More games asks the platform to open its address, then the MIDlet ends. */
    @Test
    public void moreGamesRequestsItsAddress() throws Exception {
        // This is a copy-on-write list because the listener may add to it on another thread while
        // the test thread streams it.
        List<String> messages = new CopyOnWriteArrayList<>();
        Message.addListener((level, title, text, error) -> messages.add(text));
        Emulator.start();
        Emulator.waitFor(() -> Emulator.num("introStep") == 2, 20000);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitForPage(2, 12);
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(() -> messages.stream().anyMatch(m -> m.endsWith("http://wap.example")), 5000);
        Emulator.waitFor(() -> !"main.MainMIDlet".equals(MIDletBridge.getCurrentMIDlet().getClass().getName()), 5000);
    }
}
