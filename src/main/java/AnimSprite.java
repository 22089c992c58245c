import javax.microedition.lcdui.Graphics;

/**
 * One on-screen object drawn from a SpriteTemplate. The anchor is the bottom centre:
 * x is the horizontal centre, y the bottom edge.
 */
public final class AnimSprite {
    private SpriteTemplate template;
    private int anim;
    private int frame;
    private int x;
    private int y;
    private boolean active = true;

    public AnimSprite(SpriteTemplate template) {
        this.template = template;
    }

    /** Selects an animation; a different one restarts from frame 0. */
    public void setAnim(int n) {
        if (n != anim) {
            anim = n;
            frame = 0;
        }
    }

    public int getAnim() {
        return anim;
    }

    public void setFrame(int n) {
        // Not range-checked: getWidth, getHeight and drawAt index frame * 4, so n must stay below
        // getFrameCount().
        frame = n;
    }

    public int getFrame() {
        return frame;
    }

    public int getFrameCount() {
        // Each frame takes 4 ints of template.frames[anim]: sx, sy, w, h of the image region, so
        // 12 ints make 3 frames.
        return template.frames[anim].length / 4;
    }

    public void nextFrame() {
        // Wraps to 0 after the last frame. The animation needs at least one frame, because the
        // modulo divides by the count.
        frame = (frame + 1) % getFrameCount();
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void moveBy(int dx, int dy) {
        x += dx;
        y += dy;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return template.frames[anim][frame * 4 + 2];
    }

    public int getHeight() {
        return template.frames[anim][frame * 4 + 3];
    }

    /** Draws the current frame anchored at (x, y) without moving the sprite. */
    public void drawAt(Graphics g, int x, int y) {
        // Without an image nothing is drawn, but width and height still come from the frame table.
        if (template.image == null) {
            return;
        }
        int[] f = template.frames[anim];
        int i = frame * 4;
        // Transform 0 draws the region untransformed, and BOTTOM | HCENTER puts the frame's bottom
        // centre at (x, y).
        g.drawRegion(template.image, f[i], f[i + 1], f[i + 2], f[i + 3], 0, x, y,
                Graphics.BOTTOM | Graphics.HCENTER);
    }

    public void draw(Graphics g) {
        drawAt(g, x, y);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
