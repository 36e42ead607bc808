package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 动画播放器: plays the actions of an ImageResource, one frame per tick. A null resource draws
 * nothing and counts as one frame per action.
 */
public final class AnimPlayer {

    public ImageResource source;

    public int posX;

    public int posY;

    /** The current action index. */
    public int action;

    /** The frame index within the current action. */
    public int currentFrame;

    /** False once a one-shot action has reached its last frame. */
    public boolean playing = true;

    // -1 loops, 0 plays once and holds the last frame.
    private int loop = -1;

    public AnimPlayer(ImageResource source, int x, int y) {

        this.source = source;
        this.posX = x;
        this.posY = y;
    }

    /**
     * z is always 0 and has no use here.
     */
    public AnimPlayer(ImageResource source, int x, int y, int z) {
        this(source, x, y);
    }

    /**
     * Starts an action at frame 0. loop -1 repeats it, 0 plays it once.
     */
    public final void setAction(int action, int loop) {

        this.action = action;
        this.currentFrame = 0;
        this.loop = loop;
        this.playing = true;
    }

    /**
     * Jumps to a frame of an action, keeping the loop mode.
     */
    public final void seek(int action, int frame) {

        this.action = action;
        this.currentFrame = frame;
        this.playing = true;
    }

    public final void nextFrame() {

        int n = 1;
        if (this.source != null) {
            n = this.source.getFrameCount(this.action);
        }
        if (this.currentFrame < n - 1) {
            this.currentFrame++;
        } else if (this.loop == -1) {
            this.currentFrame = 0;
        } else {
            // Holds the last frame.
            this.playing = false;
        }
    }

    public final void paint(Graphics g, int flags) {

        if (this.source != null) {
            this.source.drawFrame(g, this.action, this.currentFrame, this.posX, this.posY);
        }
    }

    public final void setPosition(int x, int y) {

        this.posX = x;
        this.posY = y;
    }

    public final void move(int dx, int dy) {

        this.posX += dx;
        this.posY += dy;
    }
}
