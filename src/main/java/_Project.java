import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet: builds the game once and hands the screen to MainCanvas, whose thread runs the
 * frame loop.
 */
public final class _Project extends MIDlet {
    public static _Project midlet;
    public MainCanvas canvas;

    public _Project() {
        // Set in the constructor, before startApp; HeadlessGame polls it to find the MIDlet.
        midlet = this;
    }

    protected void startApp() {
        // startApp runs again after a pause, and the game is built only once, so returning here
        // keeps its state.
        if (canvas != null) {
            return;
        }
        GameState gameState = new GameState();
        GameView view = new GameView();
        gameState.view = view;
        view.init(gameState);
        canvas = new MainCanvas(view);
        Display.getDisplay(this).setCurrent(canvas);
        canvas.start();
    }

    // The emulator minimised or a call: paused as when the canvas is hidden, until a tap or fire.
    protected void pauseApp() {
        if (canvas != null) {
            canvas.hideNotify();
        }
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        if (canvas != null) {
            canvas.stop();
        }
        // Called whether or not unconditional is set, so the MIDlet always ends.
        notifyDestroyed();
    }
}
