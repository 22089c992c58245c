import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Starts the real MIDlet, _Project, in MicroEmulator without a window, on the project's 240x320
 * device, and drives it through its MainCanvas. The emulator lives in statics, so each test class
 * runs in a JVM of its own (surefire reuseForks=false) and calls start() once.
 */
public final class HeadlessGame {
    static final long TIMEOUT_MS = 20000;

    private HeadlessGame() {
    }

    /** Starts the MIDlet (record stores in memory) and returns its canvas once it is shown. */
    public static MainCanvas start() throws Exception {
        // The system class loader makes the emulator's _Project the one the test sees; Headless
        // adds "--rms memory" itself.
        Headless.main(new String[] {"--usesystemclassloader", "--device", "device/device.xml", "_Project"});
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            // midlet is set in the constructor, but the current screen may be null, or not the
            // canvas, until startApp has run.
            if (_Project.midlet != null) {
                Displayable current = Display.getDisplay(_Project.midlet).getCurrent();
                if (current instanceof MainCanvas) {
                    return (MainCanvas) current;
                }
            }
            Thread.sleep(10);
        }
        fail("the MIDlet did not show its MainCanvas");
        return null;
    }

    /** Starts the MIDlet and goes, frame by frame, through the splash (sound off), logo and title to the main menu. */
    public static MainCanvas startAtMainMenu() throws Exception {
        MainCanvas canvas = start();
        // 25 frames of splash, -22 for sound off, then up to 500 frames to screen 25, where fire
        // leads to the main menu (5).
        frames(canvas, 25);
        press(canvas, -22);
        framesUntil(canvas, 25, 500);
        press(canvas, -5);
        framesUntil(canvas, 5, 10);
        return canvas;
    }

    /** A key press and release, as the phone sends them. */
    public static void press(MainCanvas canvas, int keyCode) {
        // Both calls come on the test thread with no frame between them, so MainCanvas defers the
        // release until after the next frame and the key still acts.
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    private static Graphics offscreen;

    /**
     * Stops the canvas's own loop (once) and runs n frames of it at once, each one a paint of the
     * canvas (render, then the logic tick) into an offscreen 240x320 image.
     */
    public static void frames(MainCanvas canvas, int n) throws InterruptedException {
        if (offscreen == null) {
            // The first call stops the canvas thread and waits 200 ms for its last frame; from
            // then on, only the test's thread paints.
            canvas.stop();
            Thread.sleep(200);
            offscreen = Image.createImage(240, 320).getGraphics();
        }
        for (int i = 0; i < n; i++) {
            canvas.paint(offscreen);
        }
    }

    /** Counts the pixels of one colour (its low 24 bits) in a box of an image. */
    public static int count(Image img, int x, int y, int w, int h, int rgb) {
        // The box is read row by row, w pixels to a row.
        int[] px = new int[w * h];
        img.getRGB(px, 0, w, x, y, w, h);
        int n = 0;
        for (int i = 0; i < px.length; i++) {
            if ((px[i] & 0xffffff) == (rgb & 0xffffff)) {
                n++;
            }
        }
        return n;
    }

    /** Runs frames until GameState.scene is the given screen, failing after max frames. */
    public static void framesUntil(MainCanvas canvas, int scene, int max) throws InterruptedException {
        for (int i = 0; GameState.scene != scene; i++) {
            // Fails when the count reaches max; a scene already reached runs no frame at all.
            if (i == max) {
                fail("screen " + GameState.scene + ", expected " + scene);
            }
            frames(canvas, 1);
        }
    }

    /** Waits until the splash timer (GameState.frameCounter, stepped each painted frame) reaches n. */
    public static void waitForFrames(int n) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        // Polls the clock, not frames; frameCounter advances only while something paints, so this
        // works only before frames() has stopped the canvas thread.
        while (GameState.instance.frameCounter < n) {
            if (System.currentTimeMillis() > end) {
                fail("frameCounter " + GameState.instance.frameCounter + ", expected " + n);
            }
            Thread.sleep(10);
        }
    }
}
