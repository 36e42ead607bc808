package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * SpriteGroup layer 3: a box that is never drawn. Body: short x; short y; short w; short h.
 */
public final class ShadowLayer extends Resource {

    public final void read(DataInputStream in) throws IOException {

        // x, y, w, h: nothing uses them.
        in.readShort();
        in.readShort();
        in.readShort();
        in.readShort();
    }

    public final void draw(Graphics g, int x, int y, int anchor) {
    }
}
