import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The real MIDlet starts on the 240x320 device and keys lead from the splash to the main menu. */
public class StartTest {
    @Test
    public void keysLeadFromSplashThroughLogoAndTitleToMainMenu() throws Exception {
        MainCanvas canvas = HeadlessGame.start();
        assertEquals(240, canvas.getWidth());
        assertEquals(320, canvas.getHeight());
        assertEquals(1, GameState.scene);

        // The sound question is answered only after the splash timer.
        HeadlessGame.waitForFrames(20);
        HeadlessGame.frames(canvas, 1);
        // Back answers the sound question.
        HeadlessGame.press(canvas, -22);
        assertEquals(21, GameState.scene);
        // The logo animation ends by itself on the title.
        HeadlessGame.framesUntil(canvas, 25, 500);
        HeadlessGame.press(canvas, -5);
        assertEquals(5, GameState.scene);
    }
}
