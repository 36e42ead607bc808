package unnamed;

public final class ThreadUtil {

    /**
     * Sleep on the resource worker thread.
     */
    public static final void sleep(long ms) {

        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
        }
    }

    /**
     * Sleep on the game (main) thread.
     */
    public static final void sleepMain(long ms) {

        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
        }
    }
}
