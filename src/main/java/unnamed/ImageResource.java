package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * 动画资源 (type 3): actions of frames, each frame one part drawn at an offset.
 * Body: byte nActions; per action byte nFrames; per frame short spriteId (-1 = nothing);
 * short offX; short offY; byte transform (index into Resource.typeMap).
 */
public final class ImageResource extends Resource {

    // [action][frame]
    private Resource[][] parts;
    private short[][] offX;
    private short[][] offY;
    private byte[][] transforms;

    public ImageResource() {}

    public final void read(DataInputStream in) throws IOException {

        int nActions = in.readByte();
        this.parts = new Resource[nActions][];
        this.offX = new short[nActions][];
        this.offY = new short[nActions][];
        this.transforms = new byte[nActions][];
        for (int a = 0; a < nActions; a++) {

            int nFrames = in.readByte();
            this.parts[a] = new Resource[nFrames];
            this.offX[a] = new short[nFrames];
            this.offY[a] = new short[nFrames];
            this.transforms[a] = new byte[nFrames];
            for (int f = 0; f < nFrames; f++) {

                short spriteId = in.readShort();
                this.offX[a][f] = in.readShort();
                this.offY[a][f] = in.readShort();
                this.transforms[a][f] = in.readByte();
                // Blocking load of the part; -1 gives null (an empty frame).
                this.parts[a][f] = ResourceManager.getResource(spriteId, true);
            }
        }
    }

    /**
     * An action index the resource lacks is clamped to the last action.
     */
    private int clampAction(int action) {

        if (action >= this.parts.length) {
            action = this.parts.length - 1;
        }
        return action < 0 ? 0 : action;
    }

    public final int getFrameCount(int action) {

        if (this.parts.length == 0) {
            return 0;
        }
        return this.parts[clampAction(action)].length;
    }

    /**
     * Draws one frame with its anchor at (x, y).
     */
    public final void drawFrame(Graphics g, int action, int frame, int x, int y) {

        if (frame < 0 || frame >= getFrameCount(action)) {
            return;
        }
        action = clampAction(action);
        Resource part = this.parts[action][frame];
        if (part != null) {
            part.draw(g, x + this.offX[action][frame], y + this.offY[action][frame],
                    this.transforms[action][frame]);
        }
    }

    /**
     * Draws action 0, frame 0.
     */
    public final void draw(Graphics g, int x, int y, int anchor) {
        drawFrame(g, 0, 0, x, y);
    }

    /**
     * Drops this animation from the resource cache (its part sprites stay cached).
     */
    public final void release() {
        ResourceManager.removeCached(this.id);
    }
}
