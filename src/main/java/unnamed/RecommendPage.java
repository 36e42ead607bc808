/*
 * Draws a full-screen list of recommended titles, each with an icon, and moves a highlight through
 * them while focused. handleKey moves the selection with wrap-around. On code 6 it asks the
 * platform to open the selected entry's URL and then ends the MIDlet. paint draws a header, one
 * row per title, and a frame around the selected row. The frame's color and inset step through
 * colors at most once every 150 ms. urls and icons are read at the same indices as titles, so each
 * must be at least as long.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class RecommendPage {

    private MIDlet midlet;

    private Font font;

    /**
     * Index into titles, urls and icons.
     */
    private int selected;
    private String[] titles;
    private String[] urls;
    private Image[] icons;
    private boolean focused;
    private int[] colors;
    /**
     * Only drawBlinkFrame advances lastBlink and blinkIndex, and only when more than 150 ms have
     * passed since the last step.
     */
    private long lastBlink;
    private int blinkIndex;

    /**
     * 释放图标.
     */
    public final void releaseIcons() {
        if (icons != null) {
            for (int i = 0; i < icons.length; i++) {
                icons[i] = null;
            }
        }
    }

    /**
     * 处理推荐游戏菜单器的 按键
     * @param keyCode
     * @return 返回该按钮是否被处理
     */
    public final boolean handleKey(int keyCode) {
        // While unfocused no key is consumed, so the caller handles it.
        if (!this.focused) {
            return false;
        }
        switch (keyCode) {
            case 1:
            case 3:
                // Codes 1 and 3 step back, wrapping from 0 to the last index; with 3 titles, 0
                // becomes 2.
                this.selected = ((this.selected - 1 < 0) ? this.titles.length - 1 : this.selected - 1);
                break;
            case 2:
            case 4:
                // Codes 2 and 4 step forward, wrapping from the last index to 0; with 3 titles, 2
                // becomes 0.
                this.selected = ((this.selected + 1 > this.titles.length - 1) ? 0 : this.selected + 1);
                break;
            case 6: {
                try {
                    // If platformRequest throws ConnectionNotFoundException, notifyDestroyed is
                    // skipped and the page stays.
                    midlet.platformRequest(urls[selected]);
                    midlet.notifyDestroyed();
                } catch (ConnectionNotFoundException error) {
                    error.printStackTrace();
                }
            }
            break;
            case 7:
                // Code 7 is returned unhandled; any code not listed here is still reported as
                // handled.
                return false;
        }
        return true;
    }

    public final void drawOutlinedText(Graphics g, String text, int fillColor, int outlineColor,
            int x, int y, int anchor) {

        // 描边
        g.setColor(outlineColor);
        // The outline is drawn at four offsets (up, right, left, lower-left), and then the fill is
        // drawn on top.
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x - 1, y + 1, anchor);

        // 填色
        g.setColor(fillColor);
        g.drawString(text, x, y, anchor);
    }

    /**
     * 绘制推荐游戏菜单器
     * @param g
     * @param w
     * @param h
     */
    public final void paint(Graphics g, int w, int h) {

        g.setFont(font);

        g.setColor(0x6cf43d);
        g.fillRect(0, 0, w, h);

        drawOutlinedText(g, "游戏推荐", 0xf4c23d, 0, w / 2, 0, Graphics.HCENTER | Graphics.TOP);
        g.setColor(0x15b3ca);
        g.drawLine(0, font.getHeight() + 1, w, font.getHeight() + 1);
        g.setColor(0x75edff);
        g.drawLine(0, font.getHeight() + 2, w, font.getHeight() + 2);

        // Rows begin under the title text and the two separator lines drawn at font height + 1 and
        // + 2.
        int cy = 0 + (font.getHeight() + 3);
        // The remaining height is split into three rows whatever titles.length is, so a fourth
        // title would be drawn past h.
        int cellHeight = (h - font.getHeight() - 3) / 3;

        for (int i = 0; i < titles.length; i++) {
            drawItem(g, i, 0, cy, w, cellHeight);

            if ((this.focused) && (this.selected == i)) {
                drawBlinkFrame(g, 0, cy, w, cellHeight);
            }
            cy += cellHeight;
        }
        if (this.focused) {
            drawOutlinedText(g, "详情", 0xf4c23d, 0, 0, h, Graphics.LEFT | Graphics.BOTTOM);

            drawOutlinedText(g, "返回", 0xf4c23d, 0, w, h, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    /**
     * 绘制推荐游戏的 单个条项
     * @param g
     * @param i
     * @param x
     * @param y
     * @param w
     * @param h
     */
    public final void drawItem(Graphics g, int i, int x, int y, int w, int h) {

        int iconY = 0, fontY = 0;

        // Rows alternate shades: even indices get 0xeeeeee and odd ones get 0xffffff.
        int fontColor = ((i % 2 == 0) ? 0xeeeeee : 0xffffff);
        g.setColor(fontColor);
        g.fillRect(x, y, w, h);

        g.setColor(0);
        // Icon and one text line are centered together in the row; when the pair is taller than
        // the row, the icon is pinned to the row top.
        iconY = y + (h - (icons[i].getHeight() + font.getHeight())) / 2;
        if (iconY < y) {
            iconY = y;
        }
        g.drawImage(icons[i], x + w / 2, iconY, Graphics.HCENTER | Graphics.TOP);
        // The title is drawn only if icon plus text fit the row height; otherwise only the icon
        // shows.
        if (h >= icons[i].getHeight() + font.getHeight()) {
            fontY = iconY + icons[i].getHeight();
            g.drawString(titles[i], x + w / 2, fontY, Graphics.HCENTER | Graphics.TOP);
        }
    }

    private void drawBlinkFrame(Graphics g, int x, int y, int w, int h) {
        long elapsed = System.currentTimeMillis() - this.lastBlink;
        if (elapsed > 150L) {
            // blinkIndex wraps back to 0 after the last color.
            this.blinkIndex = ((this.blinkIndex + 1 > this.colors.length - 1) ? 0 : this.blinkIndex + 1);
            this.lastBlink = System.currentTimeMillis();
        }
        g.setColor(this.colors[this.blinkIndex]);
        // blinkIndex also serves as the inset, so each step moves the two-pixel frame one pixel
        // inward; with blinkIndex 2, the outer rectangle starts 2 px in and is w - 5 wide.
        g.drawRect(x + this.blinkIndex, y + this.blinkIndex, w - this.blinkIndex * 2 - 1, h - this.blinkIndex * 2 - 1);

        g.drawRect(x + this.blinkIndex + 1, y + this.blinkIndex + 1, w - this.blinkIndex * 2 - 3, h - this.blinkIndex * 2 - 3);
    }
}
