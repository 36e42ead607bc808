package unnamed;

/**
 * The fixed screen size.
 */
public final class ViewPort {

    public static int width = 240;

    public static int height = 320;
}
