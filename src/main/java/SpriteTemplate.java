import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Shared sprite data: one image and, per animation, its frames as source rectangles
 * (sx, sy, w, h). Loaded from a text .sprite file.
 */
public final class SpriteTemplate {
    Image image;
    // frames[anim] holds 4 ints per frame: sx, sy, w, h
    int[][] frames;

    public SpriteTemplate(String path, Image img) {
        image = img;
        try {
            Vector t = readTokens(path);
            int p = 0;
            int anims = Integer.parseInt((String) t.elementAt(p++));
            frames = new int[anims][];
            for (int a = 0; a < anims; a++) {
                // Per animation, a frame count and then 4 numbers per frame: "1 2 0 0 8 8 8 0 8 8"
                // is one animation of two 8x8 frames.
                int n = Integer.parseInt((String) t.elementAt(p++)) * 4;
                frames[a] = new int[n];
                for (int i = 0; i < n; i++) {
                    frames[a][i] = Integer.parseInt((String) t.elementAt(p++));
                }
            }
        } catch (Exception e) {
            // A missing file, short data or a non-number all leave one animation holding one zero
            // frame, so frames[0] always exists.
            System.out.println("sprite error: " + path);
            frames = new int[1][4];
        }
    }

    /** Whitespace-separated tokens of a text resource; '#' starts a comment to the end of the line. */
    static Vector readTokens(String path) throws IOException {
        InputStream in = SpriteTemplate.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException("not found: " + path);
        }
        Vector tokens = new Vector();
        StringBuffer sb = new StringBuffer();
        boolean comment = false;
        try {
            int c;
            while ((c = in.read()) != -1) {
                // The line end is checked first, so it ends a comment and is then treated as a
                // separator.
                if (c == '\n' || c == '\r') {
                    comment = false;
                }
                if (comment) {
                    continue;
                }
                // Space and control characters end a token, and so does '#', so "a#b" gives only
                // "a".
                if (c == '#' || c <= ' ') {
                    comment = c == '#';
                    if (sb.length() > 0) {
                        tokens.addElement(sb.toString());
                        sb.setLength(0);
                    }
                } else {
                    // Bytes are taken one at a time as chars, so only single-byte text reads as
                    // written.
                    sb.append((char) c);
                }
            }
            // The last token is kept even when the file does not end in whitespace.
            if (sb.length() > 0) {
                tokens.addElement(sb.toString());
            }
        } finally {
            in.close();
        }
        return tokens;
    }
}
