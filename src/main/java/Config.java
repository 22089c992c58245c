/*
 * Draws four weather layers through drawLayer, one per public method. Each layer's particle
 * coordinates live in static arrays that drawLayer changes in place, so positions carry over from
 * call to call and are shared by every caller. Each call shifts every particle of a layer by that
 * layer's fixed step, wraps it into 0..w-1 and 0..h-1, and draws the image there by its top-left
 * corner.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Weather overlays: a few particles per layer, moved on each call and wrapped inside w x h. */
public final class Config {
    private static int[] dandelionX = {20, 90, 160, 210, 60, 130};
    private static int[] dandelionY = {40, 120, 70, 200, 260, 300};
    private static int[] rainX = {10, 50, 95, 140, 185, 225, 30, 120};
    private static int[] rainY = {0, 150, 60, 230, 100, 280, 300, 20};
    private static int[] leafX = {30, 100, 170, 220, 70, 150};
    private static int[] leafY = {10, 90, 160, 50, 240, 290};
    private static int[] snowX = {15, 65, 115, 165, 215, 40, 140, 190};
    private static int[] snowY = {30, 110, 10, 190, 80, 260, 220, 300};

    public static void drawDandelions(Graphics g, Image img, int w, int h) {
        drawLayer(g, img, dandelionX, dandelionY, 1, -1, w, h);
    }

    public static void drawRain(Graphics g, Image img, int w, int h) {
        drawLayer(g, img, rainX, rainY, -2, 8, w, h);
    }

    public static void drawLeaves(Graphics g, Image img, int w, int h) {
        drawLayer(g, img, leafX, leafY, 1, 2, w, h);
    }

    public static void drawSnow(Graphics g, Image img, int w, int h) {
        drawLayer(g, img, snowX, snowY, -1, 1, w, h);
    }

    private static void drawLayer(Graphics g, Image img, int[] xs, int[] ys, int dx, int dy,
            int w, int h) {
        // A null image returns before anything moves, so that layer's particles stay where they
        // are.
        if (img == null) {
            return;
        }
        for (int i = 0; i < xs.length; i++) {
            // The second modulo keeps negative steps in range: x 0 with dx -2 and w 240 gives -2 %
            // 240 = -2, then 238 % 240 = 238. w and h must be above zero, since a zero divisor
            // throws.
            xs[i] = ((xs[i] + dx) % w + w) % w;
            ys[i] = ((ys[i] + dy) % h + h) % h;
            g.drawImage(img, xs[i], ys[i], Graphics.TOP | Graphics.LEFT);
        }
    }
}
