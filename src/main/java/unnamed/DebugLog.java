/*
 * Prints messages to standard output and keeps the newest ones in a shared Vector, but only while
 * enabled is true; when it is false, print does nothing.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/*
 * 调试日志工具类
 */
public final class DebugLog {

    public static boolean enabled = false;
    public static Vector lines = new Vector();

    static {
        System.currentTimeMillis();
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    /**
     * 打印输出日志.
     *
     * @param message
     */
    public static final void print(String message) {

        if (enabled) {

            System.out.println(message);

            lines.addElement(message);
            // Adding the 101st line drops the oldest one, so lines never holds more than 100
            // entries.
            if (lines.size() > 100) {

                lines.removeElementAt(0);
            }
        }
    }
}
