/*
 * Reads a text animation description into AnuData from the tokens that SpriteTemplate.readTokens
 * returns, consumed strictly in order by the cursor p. The tokens give an image count, then that
 * many names resolved through res, then a frame count, then per frame a part count followed by the
 * part values.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/** Reads a text .anu file; its images come from the given Resources. flag is unused. */
public final class AnuLoader {
    public static AnuData load(String path, boolean flag, Resources res) throws IOException {
        Vector t = SpriteTemplate.readTokens(path);
        int p = 0;
        AnuData data = new AnuData();
        int n = Integer.parseInt((String) t.elementAt(p++));
        data.images = new Image[n];
        for (int i = 0; i < n; i++) {
            data.images[i] = res.get((String) t.elementAt(p++));
        }
        int count = Integer.parseInt((String) t.elementAt(p++));
        data.frames = new int[count][];
        for (int f = 0; f < count; f++) {
            // The token counts parts, not ints: a part count of 2 reads the next 14 tokens. A
            // missing token or a non-numeric token throws.
            int len = Integer.parseInt((String) t.elementAt(p++)) * 7;
            data.frames[f] = new int[len];
            for (int i = 0; i < len; i++) {
                data.frames[f][i] = Integer.parseInt((String) t.elementAt(p++));
            }
        }
        return data;
    }
}
