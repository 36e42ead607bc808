/*
 * A SpriteGroup holds the layers parsed by Resource.readResource, plus parallel arrays for
 * referenced resources with one index per reference. draw paints the layers from last to first, so
 * the first layer read ends up on top, and ShadowLayer entries are skipped. The reference arrays
 * are not drawn here.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SpriteGroup extends Resource {

    public Vector layers = new Vector();

    public Resource[] subRes;

    public short[] subIds;

    public short[] offX;
    public short[] offY;

    public byte[] flagsA;

    public byte[] kindB;

    public byte[] flagsB;

    public SpriteGroup() {}

    /**
     * 绘制.
     *
     * @param g
     * @param x
     * @param y
     * @param anchor
     */
    public final void draw(Graphics g, int x, int y, int anchor) {

        for (int i = this.layers.size() - 1; i >= 0; i--) {

            if (!(this.layers.elementAt(i) instanceof ShadowLayer)) {

                // The clip is widened to the full coordinate range before each layer so an earlier
                // clip cannot cut it; each layer is drawn at the group's position with anchor 0,
                // whatever anchor was given.
                g.setClip(0, 0, 32767, 32767);
                ((Resource) this.layers.elementAt(i)).draw(g, x, y, 0);
            }
        }
    }
}
