package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 画面: one game tick and one frame, driven by Input.
 */
public abstract class Screen {

    public abstract void update();

    public abstract void paint(Graphics g);
}
