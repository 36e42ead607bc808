package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 飞行宝石: flies from a cleared gem to the character panel at the bottom left, where the caller
 * drops it (posX <= 26 && posY >= 245).
 */
public final class FlyingGem {

    // Where the flight ends, and how many ticks it takes.
    private static final int TARGET_X = 16;
    private static final int TARGET_Y = 255;
    private static final int STEPS = 8;

    public int posX;

    public int posY;

    private int startX;
    private int startY;
    private int step;

    public FlyingGem(int x, int y) {

        this.startX = x;
        this.startY = y;
        this.posX = x;
        this.posY = y;
    }

    public final void tick() {

        if (this.step < STEPS) {
            this.step++;
        }
    }

    /**
     * Puts the gem on the straight line to the target; it lands after STEPS ticks.
     */
    public final void move() {

        this.posX = this.startX + (TARGET_X - this.startX) * this.step / STEPS;
        this.posY = this.startY + (TARGET_Y - this.startY) * this.step / STEPS;
    }

    /**
     * A small yellow ball, shrinking as it flies.
     */
    public final void draw(Graphics g) {

        int r = 6 - this.step / 2;
        g.setColor(0xFFE040);
        g.fillArc(this.posX - r, this.posY - r, r * 2, r * 2, 0, 360);
    }
}
