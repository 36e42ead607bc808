/*
 * Reads a layer that places one sprite at a fixed offset. It then draws that sprite at the offset
 * from the point that it is given.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * SpriteGroup layer 2: one sprite at an offset. Body: short spriteId; short x; short y.
 */
public final class ImageLayer extends Resource {

    private Resource sprite;
    private int offX;
    private int offY;

    public final void read(DataInputStream in) throws IOException {

        short spriteId = in.readShort();
        this.offX = in.readShort();
        this.offY = in.readShort();
        // Blocking load; if getResource gives null, draw skips this layer.
        this.sprite = ResourceManager.getResource(spriteId, true);
    }

    public final void draw(Graphics g, int x, int y, int anchor) {

        if (this.sprite != null) {
            // The anchor argument is ignored, and transform 0 is always passed.
            this.sprite.draw(g, x + this.offX, y + this.offY, 0);
        }
    }
}
