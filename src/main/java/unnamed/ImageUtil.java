/*
 * Loads an image from the application's resources and returns null, after printing the stack
 * trace, if creation throws; scaleImage returns its input unchanged for any s.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageUtil {
    public static final Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return image;
    }

    public static final Image scaleImage(Image image, int s) {
        return image;
    }
}
