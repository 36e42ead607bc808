/*
 * Reads a layer that repeats one sprite over a cols by rows grid. It then draws the grid from the
 * given point, with cells one sprite width and height apart.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * SpriteGroup layer 1: one sprite tiled cols x rows. Body: short spriteId; short cols; short rows.
 */
public final class TileLayer extends Resource {

    private Resource sprite;
    private int cols;
    private int rows;

    public final void read(DataInputStream in) throws IOException {

        short spriteId = in.readShort();
        this.cols = in.readShort();
        this.rows = in.readShort();
        this.sprite = ResourceManager.getResource(spriteId, true);
    }

    public final void draw(Graphics g, int x, int y, int anchor) {

        // Only a Sprite has a size to step by, so any other resource or null draws nothing.
        if (!(this.sprite instanceof Sprite)) {
            return;
        }
        Sprite s = (Sprite) this.sprite;
        // Zero or negative rows or cols draw nothing.
        for (int r = 0; r < this.rows; r++) {
            for (int c = 0; c < this.cols; c++) {
                // For example, with cols 3, a sprite 20 wide and x 10, the cells start at x 10, 30
                // and 50.
                s.draw(g, x + c * s.getWidth(), y + r * s.getHeight(), 0);
            }
        }
    }
}
