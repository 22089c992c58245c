import javax.microedition.lcdui.Graphics;

/** Plays an AnuData at a fixed origin. Null data draws nothing and has 0 frames. */
public final class Animator {
    private AnuData data;
    private int x;
    private int y;
    private int anim;
    private int frame;

    public Animator(AnuData data, int x, int y) {
        this.data = data;
        this.x = x;
        this.y = y;
    }

    public void setAnimation(int n) {
        // Unlike AnimSprite.setAnim, this restarts at frame 0 even when n is the current
        // animation.
        anim = n;
        frame = 0;
    }

    public void setFrame(int n) {
        frame = n;
    }

    public int getFrame() {
        return frame;
    }

    public int getFrameCount() {
        return data == null ? 0 : data.frames.length;
    }

    public void nextFrame() {
        int count = getFrameCount();
        // With null data the count is 0, so the frame stays put instead of dividing by zero.
        if (count > 0) {
            frame = (frame + 1) % count;
        }
    }

    /** Draws the current frame's parts in file order, each TOP|LEFT at (x + dx, y + dy). */
    public void draw(Graphics g) {
        if (data == null) {
            return;
        }
        int[] f = data.frames[frame];
        for (int i = 0; i < f.length; i += 7) {
            // Offsets f[i + 5] and f[i + 6] are added to the origin, and f[i + 1] to f[i + 4] give
            // the source region.
            Painter.drawClip(g, data.images[f[i]], x + f[i + 5], y + f[i + 6],
                    f[i + 1], f[i + 2], f[i + 3], f[i + 4], Graphics.TOP | Graphics.LEFT);
        }
    }
}
