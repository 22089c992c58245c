/*
 * Builds the data for screen 3's story: the constructor keeps the view and state and loads the
 * story animation through AnuLoader with the locale's resources. It also loads the stripe and the
 * two portrait images.
 */
import javax.microedition.lcdui.Image;

/** The story cut-scene of screen 3: its animation, stripe wipe image and portraits. */
public final class Dialogue {
    public GameView view;
    public GameState gameState;
    public int frame;
    public Animator animation;
    public Image stripeImage;
    public Image leftPortrait;
    public Image rightPortrait;

    public Dialogue(GameView view, GameState gameState) {
        this.view = view;
        this.gameState = gameState;
        AnuData data = null;
        try {
            data = AnuLoader.load("/anu/story.anu", false, Locale.getResources());
        } catch (Exception e) {
            System.out.println("storyAnu error!");
        }
        // A failed load is only printed and leaves data null, so the Animator draws nothing and
        // reports 0 frames.
        animation = new Animator(data, 0, 0);
        stripeImage = ImageLoader.load("images/story_stripe");
        leftPortrait = ImageLoader.load("images/story_left");
        rightPortrait = ImageLoader.load("images/story_right");
    }
}
