/*
 * Static helpers for loading PNG resources by name, hit-testing a point against a rectangle, and
 * measuring whole-pixel distance.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
    /** Loads "/" + name + ".png"; prints the name and returns null on failure. */
    public static Image load(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (IOException e) {
            System.out.println("image error: " + name);
            return null;
        }
    }

    public static boolean inRect(int px, int py, int x, int y, int w, int h) {
        // Half-open: with x 0 and w 10, px 9 is inside and px 10 is not.
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    public static int distance(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        return (int) Math.sqrt(dx * dx + dy * dy);
    }
}
