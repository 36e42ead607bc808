package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 位图资源 (types 1, 5, 6 and 13). Every type has the same body: int length; byte[length] png.
 */
public final class Sprite extends Resource {

    public byte type;

    private Image image;

    public Sprite(byte type) {
        this.type = type;
    }

    public final void read(DataInputStream in) throws IOException {

        int length = in.readInt();
        byte[] png = new byte[length];
        in.readFully(png);
        this.image = Image.createImage(png, 0, length);
    }

    public final void readFormat5(DataInputStream in) throws IOException {
        read(in);
    }

    public final void readFormat6(DataInputStream in) throws IOException {
        read(in);
    }

    public final void readFormat13(DataInputStream in) throws IOException {
        read(in);
    }

    public final Image getImage() {
        return this.image;
    }

    public final int getWidth() {
        return this.image.getWidth();
    }

    public final int getHeight() {
        return this.image.getHeight();
    }

    /**
     * Draws the whole image with its top-left at (x, y); t is an index into Resource.typeMap.
     */
    public final void draw(Graphics g, int x, int y, int t) {
        Resource.drawRegion(g, this.image, 0, 0, getWidth(), getHeight(), t, x, y,
                Graphics.TOP | Graphics.LEFT);
    }
}
