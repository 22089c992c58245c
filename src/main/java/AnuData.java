import javax.microedition.lcdui.Image;

/** A loaded .anu animation: its images and, per frame, its parts. */
public final class AnuData {
    /**
     * Indexed by the first int of each part in frames.
     */
    Image[] images;
    // frames[f] holds 7 ints per part: image index, sx, sy, w, h, dx, dy
    int[][] frames;
}
