/*
 * Shared 240x320 screen size and a line height taken from the default font.
 */
import javax.microedition.lcdui.Font;

public final class Screen {
    public static int width = 240;
    public static int height = 320;
    public static Font font = Font.getDefaultFont();
    public static int fontHeight = font.getHeight();
    public static int lineHeight = fontHeight;
}
