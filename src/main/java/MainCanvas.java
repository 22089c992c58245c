import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

/**
 * Full-screen canvas. Its own thread runs the frame loop at about 15 frames a second; each frame
 * paints (render, then the logic tick, which draws the in-play speech bubble over the frame); keys
 * and taps go to GameView's handlers.
 */
public final class MainCanvas extends Canvas implements Runnable {
    private static final int FRAME_MS = 66;

    private GameView view;
    private volatile boolean running;
    // A key released before any frame has run since it was pressed is released after the next
    // frame, so that a quick tap still moves the hero (the release clears the held direction).
    private int pressedKey;
    private int lateRelease;

    public MainCanvas(GameView view) {
        this.view = view;
        setFullScreenMode(true);
    }

    public void start() {
        running = true;
        new Thread(this).start();
    }

    /**
     * Only clears the flag; the loop ends once its current frame and sleep are over.
     */
    public void stop() {
        running = false;
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            long wait = FRAME_MS - (System.currentTimeMillis() - start);
            try {
                // Never less than 1 ms, because a frame that ran past 66 ms would give a negative
                // wait, which Thread.sleep rejects.
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
                // An interrupt ends the loop for good, and only start() runs it again.
                return;
            }
        }
    }

    protected void paint(Graphics g) {
        view.render(g);
        view.update();
        // Cleared after the tick, so a key released from here on is handled at once rather than
        // deferred.
        pressedKey = 0;
        if (lateRelease != 0) {
            // The deferred release comes after update, so the tick has already acted on the held
            // key.
            view.handleKeyRelease(lateRelease);
            lateRelease = 0;
        }
    }

    protected void keyPressed(int keyCode) {
        pressedKey = keyCode;
        view.handleKeyPress(keyCode);
    }

    protected void keyReleased(int keyCode) {
        if (keyCode == pressedKey) {
            lateRelease = keyCode;
        } else {
            view.handleKeyRelease(keyCode);
        }
    }

    protected void pointerPressed(int x, int y) {
        view.handlePointerPress(x, y);
    }

    protected void pointerReleased(int x, int y) {
        view.handlePointerRelease(x, y);
    }

    // Leaving the screen (another screen shown; _Project.pauseApp, when the emulator is minimised)
    // shows the "tap to continue" frame and stops the sound; GameView restarts it on resume.
    protected void hideNotify() {
        view.suspended = true;
        stopPlayer(view.gameState.musicPlayer);
        stopPlayer(view.gameState.soundPlayer);
    }

    /**
     * Whatever stop throws is ignored, so the second player is still stopped after the first one
     * fails.
     */
    private static void stopPlayer(Player player) {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
        }
    }
}
