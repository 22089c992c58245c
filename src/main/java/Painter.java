import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** Static drawing helpers. Every method draws nothing for a null image. */
public final class Painter {
    public static void fillRect(Graphics g, int x, int y, int w, int h, int rgb) {
        // A width or height of 0 or less draws nothing and leaves the colour unchanged.
        if (w <= 0 || h <= 0) {
            return;
        }
        g.setColor(rgb);
        g.fillRect(x, y, w, h);
    }

    /** Anchor 0 means TOP|LEFT. */
    public static void drawString(Graphics g, String s, int x, int y, int rgb, int anchor) {
        g.setColor(rgb);
        g.drawString(s, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    /** The text in outline at its four 1-pixel neighbours, then in rgb; a and b are unused. */
    public static void drawOutlinedString(Graphics g, String s, int x, int y, int a, int b,
            int rgb, int outline, int anchor) {
        // The outline passes come first, so the rgb pass lands on top and the colour is left at
        // rgb.
        drawString(g, s, x - 1, y, outline, anchor);
        drawString(g, s, x + 1, y, outline, anchor);
        drawString(g, s, x, y - 1, outline, anchor);
        drawString(g, s, x, y + 1, outline, anchor);
        drawString(g, s, x, y, rgb, anchor);
    }

    public static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
        if (img == null) {
            return;
        }
        g.drawImage(img, x, y, anchor);
    }

    /** The source rectangle (sx, sy, sw, sh) drawn anchored at (x, y). */
    public static void drawClip(Graphics g, Image img, int x, int y, int sx, int sy, int sw, int sh,
            int anchor) {
        if (img == null) {
            return;
        }
        g.drawRegion(img, sx, sy, sw, sh, Sprite.TRANS_NONE, x, y, anchor);
    }

    /** Destination before source; the game's transform byte is mapped to MIDP's. */
    public static void drawRegion(Graphics g, Image img, int x, int y, int sx, int sy, int sw, int sh,
            byte transform, int anchor) {
        if (img == null) {
            return;
        }
        // Any other value goes to drawRegion unchanged as a MIDP transform, so 1, 3, 5 and 7 pass
        // through as they are.
        int t = transform;
        switch (transform) {
        case 0:
            t = Sprite.TRANS_NONE;
            break;
        case 2:
            t = Sprite.TRANS_ROT180;
            break;
        case 4:
            t = Sprite.TRANS_MIRROR;
            break;
        case 6:
            t = Sprite.TRANS_MIRROR_ROT180;
            break;
        }
        g.drawRegion(img, sx, sy, sw, sh, t, x, y, anchor);
    }

    /** The decimal digits of value from a strip of glyphs; the anchor applies to the whole number. */
    public static void drawNumber(Graphics g, Image img, int value, int x, int y, int glyphW, int glyphH,
            int spacing, boolean flag, int anchor) {
        if (img == null) {
            return;
        }
        String s = String.valueOf(value);
        // The glyphs and the gaps between them, one gap fewer than glyphs: 3 digits 8 wide with
        // spacing 2 give 28.
        int w = s.length() * (glyphW + spacing) - spacing;
        // RIGHT is tested before HCENTER and BOTTOM before VCENTER; TOP, LEFT or 0 keep the point
        // as given.
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= w;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            x -= w / 2;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= glyphH;
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y -= glyphH / 2;
        }
        for (int i = 0; i < s.length(); i++) {
            // Digit d is glyph d of a single-row strip, at source x d * glyphW.
            int d = s.charAt(i) - '0';
            g.drawRegion(img, d * glyphW, 0, glyphW, glyphH, Sprite.TRANS_NONE,
                    x + i * (glyphW + spacing), y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
