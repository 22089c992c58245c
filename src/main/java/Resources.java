/*
 * Looks a name up in the table and loads it on a miss.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/** An image cache keyed by ImageLoader name. */
public final class Resources {
    private Hashtable images = new Hashtable();

    public Image get(String name) {
        Image img = (Image) images.get(name);
        if (img == null) {
            img = ImageLoader.load(name);
            // Failed loads stay uncached, so the next get retries the file.
            if (img != null) {
                images.put(name, img);
            }
        }
        return img;
    }
}
