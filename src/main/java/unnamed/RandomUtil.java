package unnamed;

import java.util.Random;

public final class RandomUtil {

    private static Random random = new Random();

    /**
     * A number in [0, n), so nextInt(1) is always 0.
     */
    public static final int nextInt(int n) {
        return random.nextInt(n);
    }
}
