import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws one frame for whichever screen GameState.state selects; render is the single entry point
 * and the other members here are helpers or per-screen assets it uses.
 */
public final class GameView {
    public Graphics graphics;
    public GameState gameState;
    public int offsetX;
    public int offsetY;
    public static int mode;
    public StageBoard stage;
    Animator animation;
    public Image bannerImage2;
    public Image headImage;
    private AnimSprite arrowSprite;
    public Image dialogImage;
    private Image pressAnyKeyImage;
    public Image borderTile;
    public Image bgTileSmall;
    private Image coverUi2;
    private Image coverUi3;
    private Image coverUi4;
    public int offsetX2;
    public Image cornerImage;
    private Image gemImage;
    private Image panelSide;
    private Image rankListImage;
    private Image bannerImage;
    private Image cgBackImage;
    private AnimSprite bounceSprite;
    private AnimSprite[] loadLeafSprites = new AnimSprite[12];
    private boolean autoPlay;
    private Image bigMap1Image;
    private AnimSprite ballSprite;
    private AnimSprite[] bigMap2Sprites = new AnimSprite[4];
    private boolean selecting;
    private int textOffset;
    public String[] labels = new String[4];
    public String[][] labelGrid = new String[4][4];
    public Image titleImage;
    public int selection;
    public AnimSprite selectSprite;
    public boolean active = false;
    public Image bossHeadImage;
    public Image headHeroImage;
    public Image winImage;
    private AnimSprite cursorSprite2;
    public boolean finished;
    public AnimSprite cursor;
    private Image exitBackImage;
    private Image background;
    private int command;
    public boolean finished2;

    /**
     * Stores the Graphics passed in so every helper draws through this.graphics for the rest of
     * the frame; helpers called after this line rely on that field being set first.
     */
    public final void render(Graphics graphics) {
        this.graphics = graphics;

        // Compares by reference so the font is set only when a different Font object is active.
        if (this.graphics.getFont() != Screen.font) {
            this.graphics.setFont(Screen.font);
        }

        // While finished2 is set the whole frame is a black screen with one prompt, and the early
        // return skips fillScreen, the state switch and drawOverlay. The prompt is centred
        // vertically: with a 16 px font it sits at (320 - 16) >> 1 = 152.
        if (finished2) {
            Painter.fillRect(this.graphics, 0, 0, 240, 320, 0x000000);
            Painter.drawOutlinedString(this.graphics, "点击屏幕继续游戏", 120, (320 - Screen.fontHeight) >> 1, 0, 0, 0xf1f33a, 0x833828, 17);
            return;
        }

        // Clears the frame before any state draws; states that paint their own full background
        // draw over it.
        fillScreen();
        
        GameView view = this;
        switch (GameState.state) {
        case 1:
            // frameCounter is a short splash timer here. While it is 0..19 the background image
            // shows and the counter steps once per frame. Once it reaches 20, or if it is
            // negative, the sound prompt appears instead.
            if (view.gameState.frameCounter < 0 || view.gameState.frameCounter >= 20) {
                Painter.drawString(view.graphics, "是否开启音效", Layout.width / 2, Layout.height / 3, 0xffffff, 17);
                Painter.drawString(view.graphics, "是", 8, Layout.height - 4, 0xffffff, 36);
                Painter.drawString(view.graphics, "否", Layout.width - 8, Layout.height - 4, 0xffffff, 40);
            }
            else {
                view.gameState.frameCounter++;
                Painter.fillRect(view.graphics, 0, 0, 240, 320, 0xffffff);
                Painter.drawImage(view.graphics, view.background, 120, 160, 3);
            }
            break;
        case 3: {
            ChoiceScreen story = view.gameState.story;
            // Once story.view.finished is set, this case falls through to switchScene(7) on the
            // next frame instead of drawing.
            if (!story.view.finished) {
                if (story.frame <= 66)
                    Painter.fillRect(story.view.graphics, 0, 0, Screen.width, Screen.height, 0xacddee);

                // stripe transition between the two backgrounds
                if (story.frame > 66 && story.frame < 105) {
                    // The offset grows by 6 px per frame from frame 67 to 104, so the stripe band
                    // slides left by at most 38 * 6 = 228 px before frame 105 shows the dark
                    // colour alone. The stripe x uses twice that offset: at frame 76 it is
                    // Screen.width - 120.
                    Painter.fillRect(story.view.graphics, -((story.frame - 66) * 6), 0, Screen.width, Screen.height, 0xacddee);
                    for (int l1 = 0; l1 < Screen.height / 2; l1++) {
                        // One 2 px high slice of the stripe image per pair of rows, so
                        // Screen.height / 2 iterations cover the full height.
                        Painter.drawClip(story.view.graphics, story.stripeImage, Screen.width - ((story.frame - 66) * 6 << 1), l1 << 1, 7, 2, 240, 2, 20);
                    }
                    Painter.fillRect(story.view.graphics, Screen.width - ((story.frame - 66) * 6 << 1) + 240, 0, Screen.width, Screen.height, 0x0a5a85);
                }
                else if (story.frame >= 105) {
                    Painter.fillRect(story.view.graphics, 0, 0, Screen.width, Screen.height, 0x0a5a85);
                }
                story.animation.draw(story.view.graphics);
                // Frames 176, 293, 298, 319 and 336 are dialog holds. The animation is not
                // advanced on them, so it stays on that frame until something else moves it on.
                switch (story.animation.getFrame()) {
                    case 176:
                        story.gameState.prepareDialog();
                        story.view.drawSpeechBubble(null, null);
                        Painter.drawRegion(story.view.graphics, story.leftPortrait, 60, 290, 13, 8, 44, 67, (byte) 0, 40);
                        break;
                    case 293:
                    case 319:
                        story.gameState.prepareDialog();
                        story.view.drawSpeechBubble(null, null);
                        Painter.drawRegion(story.view.graphics, story.rightPortrait, Screen.width - 20, 240, 8, 4, 44, 59, (byte) 0, 24);
                        break;
                    case 298:
                    case 336:
                        story.gameState.prepareDialog();
                        story.view.drawSpeechBubble(null, null);
                        Painter.drawImage(story.view.graphics, story.view.headHeroImage, 16, 240, 20);
                        break;
                    default:
                        // The animation and story.frame advance together, so story.frame tracks
                        // the playhead for the background transition above. The last frame only
                        // raises the finished flag.
                        if (story.animation.getFrame() < story.animation.getFrameCount() - 1) {
                            story.frame++;
                            story.animation.nextFrame();
                        } else if (story.animation.getFrame() == story.animation.getFrameCount() - 1) {
                            story.view.finished = true;
                        }
                        break;
                }

                // Blinks the corner hint on a 6-frame cycle, visible for 3 frames and hidden for
                // 3.
                if (story.gameState.frameCounter % 6 < 3)
                    Painter.drawRegion(story.view.graphics, story.view.cornerImage, Screen.width - 8, Screen.height - 7, story.view.cornerImage.getWidth() / 2, story.view.cornerImage.getHeight() / 2, story.view.cornerImage.getWidth() / 2, story.view.cornerImage.getHeight() / 2, (byte) 0, 40);
                break;
            }
            story.view.switchScene((byte) 7);
            break;
        }
        case 5 :
            graphics.setClip(0, 0, Screen.width, Screen.height);
            Painter.fillRect(view.graphics, 0, 0, Screen.width, Screen.height, 0xf0d8be);
            for (int k1 = 0; k1 < 3; k1++) {
                for (int l1 = 0; l1 < 5; l1++) {
                    // Five columns 110 px apart, shifted by offsetX2. Odd columns are raised 33 px
                    // so the tiles stagger.
                    Painter.drawImage(view.graphics, view.bgTileSmall, l1 * 110 + view.offsetX2, (k1 * 120) + ((l1 & 1) * -33), 20);
                }
            }
            for (int j1 = 0; j1 < 14; j1++) {
                Painter.drawImage(view.graphics, view.borderTile, j1 * view.borderTile.getWidth(), 0, 20);
                Painter.drawImage(view.graphics, view.borderTile, j1 * view.borderTile.getWidth(), Screen.height - 25, 20);
            }

            for (int i2 = 0; i2 < 6; i2++) {
                Painter.drawImage(view.graphics, view.coverUi2, 67, 49 + (i2 * 35), 20);
            }

            // coverUi3 is treated as 10 equal horizontal strips, each one a label. The rows here
            // use strips 0, 9, 1, 2, 3 and 4 in that order from top to bottom.
            Painter.drawClip(view.graphics, view.coverUi3, 72, 54, 0, 0, view.coverUi3.getWidth(), view.coverUi3.getHeight() / 10, 20);
            Painter.drawClip(view.graphics, view.coverUi3, 72, 89, 0, (view.coverUi3.getHeight() / 10) * 9, view.coverUi3.getWidth(), view.coverUi3.getHeight() / 10, 20);
            Painter.drawClip(view.graphics, view.coverUi3, 72, 125, 0, view.coverUi3.getHeight() / 10, view.coverUi3.getWidth(), view.coverUi3.getHeight() / 10, 20);
            Painter.drawClip(view.graphics, view.coverUi3, 72, 158, 0, (view.coverUi3.getHeight() / 10) * 2, view.coverUi3.getWidth(), view.coverUi3.getHeight() / 10, 20);
            Painter.drawClip(view.graphics, view.coverUi3, 72, 193, 0, (view.coverUi3.getHeight() / 10) * 3, view.coverUi3.getWidth(), view.coverUi3.getHeight() / 10, 20);
            Painter.drawClip(view.graphics, view.coverUi3, 72, 229, 0, (view.coverUi3.getHeight() / 10) * 4, view.coverUi3.getWidth(), view.coverUi3.getHeight() / 10, 20);

            Painter.drawRegion(view.graphics, view.cornerImage, 5, Screen.height - 4, 0, 0, view.cornerImage.getWidth() / 2, view.cornerImage.getHeight() / 2, (byte) 0, 36);

            // Each menuIndex maps to a fixed cursor y that matches the label rows above. An index
            // outside 0..6 draws no cursor, but the sprite still animates.
            switch (view.gameState.menuIndex) {
            case 0:
                view.cursorSprite2.drawAt(view.graphics, 45, 78);
                break;
            case 1:
                view.cursorSprite2.drawAt(view.graphics, 45, 113);
                break;
            case 2:
                view.cursorSprite2.drawAt(view.graphics, 45, 146);
                break;
            case 3:
                view.cursorSprite2.drawAt(view.graphics, 45, 178);
                break;
            case 4:
                view.cursorSprite2.drawAt(view.graphics, 45, 217);
                break;
            case 5:
                view.cursorSprite2.drawAt(view.graphics, 45, 252);
                break;
            case 6:
                view.cursorSprite2.drawAt(view.graphics, 45, 287);
                break;
            default:
                break;
            }
            view.cursorSprite2.nextFrame();
            break;
        case 7 :
            GameView view7 = this;
            Painter.fillRect(graphics, 0, 0, Screen.width, Screen.height, 0);
            Painter.fillRect(view7.graphics, 10, 46, Screen.width - 20, 71, 0xacddee);
            Painter.drawRegion(view7.graphics, view7.cgBackImage, Screen.width / 2, 117,  15,  205,  217,  24,  (byte) 0, 33);
            Painter.drawRegion(view7.graphics, view7.cgBackImage, 10, 117,  394,  227,  99,  73,  (byte) 0, 36);
            Painter.drawRegion(view7.graphics, view7.cgBackImage, Screen.width - 10, 117,  252,  239,  133,  72,  (byte) 0, 40);
            view7.bounceSprite.drawAt(view7.graphics, Screen.width / 2, 110);
            if (view7.gameState.frameCounter % 2 == 0) {
                view7.bounceSprite.nextFrame();
            }
            view7.graphics.drawImage(view7.bannerImage, Screen.width / 2, 119,  33);
            // Twelve leaves are spaced 21 px apart, covering x 0..231. A leaf switches to frame 1
            // once the sweeping cursor sprite touches it.
            for (int k2 = 0; k2 < view7.loadLeafSprites.length; k2++) {
                view7.loadLeafSprites[k2].setPosition(k2 * 21, 244);
                view7.loadLeafSprites[k2].drawAt(view7.graphics, view7.loadLeafSprites[k2].getX(), view7.loadLeafSprites[k2].getY());
                if (GameState.collides(view7.cursorSprite2, view7.loadLeafSprites[k2])) {
                    view7.loadLeafSprites[k2].setFrame(1);
                }
            }
            // The cursor moves right 8 px per frame. Once it passes x 245 it is off the 240 px
            // screen, and the next screen is chosen from the state the loading screen came from.
            view7.cursorSprite2.move(8, 0);
            view7.cursorSprite2.draw(view7.graphics);
            view7.cursorSprite2.nextFrame();
            if (view7.cursorSprite2.getX() > 245) {
                switch (GameState.lastState) {
                case 3:
                    view7.switchScene((byte) 22);
                    break;
                case 5:
                case 22:
                case 23:
                    // autoPlay picks screen 23 over the map screen 9.
                    if (view7.autoPlay == true) {
                        view7.switchScene((byte) 23);
                    } else {
                        view7.switchScene((byte) 9);
                    }
                    break;
                case 9:
                    // initLevel must run before switching to 11 so the gameplay screen starts with
                    // a built level.
                    view7.initLevel();
                    view7.switchScene((byte) 11);
                    break;
                case 11:
                    if (GameState.saveState == 0) {
                        view7.switchScene((byte) 9);
                    } else {
                        view7.switchScene((byte) 5);
                    }
                    break;
                // With saveState 0 this goes to the map. Otherwise it builds a level and enters
                // gameplay directly, the same path as case 9.
                case 37:
                    if (GameState.saveState == 0) {
                        view7.switchScene((byte) 9);
                        break;
                    }
                    view7.initLevel();
                    view7.switchScene((byte) 11);
                    break;
                }
            }
            break;
        case 9 :
            GameView view9 = this;
            Painter.fillRect(graphics, 0, 0, Screen.width, Screen.height, 0xf0d8be);
            for (int j1 = 0; j1 < 3; j1++) {
                for (int k1 = 0; k1 < 5; k1++) {
                    Painter.drawImage(view9.graphics, view9.bgTileSmall, (k1 * 110) + view9.offsetX2, (j1 * 120) + ((k1 & 1) * -33), 20);
                }
            }
            view9.ballSprite.drawAt(view9.graphics, (Screen.width / 2) + 5, 160);
            // Resets the ball animation to frame 0 whenever the selected map changes, so the new
            // action starts from its beginning.
            if (view9.ballSprite.getAction() != view9.gameState.mapIndex) {
                view9.ballSprite.setAction(view9.gameState.mapIndex);
                view9.ballSprite.setFrame(0);
            }

            Painter.drawRegion(view9.graphics, view9.bigMap1Image, 0, 0, 0, 0, 68, 88, (byte) 0, 20);
            Painter.drawRegion(view9.graphics, view9.bigMap1Image, Screen.width, 0,  67,  0,  82,  71,  (byte) 0, 24);
            Painter.drawRegion(view9.graphics, view9.bigMap1Image, 0, Screen.height, 1, 108, 65, 54,  (byte) 0, 36);
            Painter.drawRegion(view9.graphics, view9.bigMap1Image, Screen.width, Screen.height,  82,  75, 68,  87,  (byte) 0, 40);

            // Gem positions are fixed per map and per stage, and a gem shows only for stages whose
            // collected flag is set.
            if (view9.selecting) {
                switch (view9.gameState.mapIndex) {
                case 0:
                    for (int k2 = 0; k2 < 4; k2++) {
                        if (view9.gameState.collected[0][k2]) {
                            switch (k2) {
                            case 0:
                                Painter.drawRegion(view9.graphics, view9.gemImage, 150, 88,  53,  0,  23, 24,  (byte) 0, 33);
                                break;
                            case 1:
                                Painter.drawRegion(view9.graphics, view9.gemImage, 172, 110,  53,  0,  23, 24,  (byte) 0, 33);
                                break;
                            case 2:
                                Painter.drawRegion(view9.graphics, view9.gemImage, 140, 130,  53,  0,  23, 24,  (byte) 0, 33);
                                break;
                            case 3:
                                Painter.drawRegion(view9.graphics, view9.gemImage, 120, 98,  53,  0,  23, 24,  (byte) 0, 33);
                                break;
                            default:
                                break;
                            }
                        }
                    }
                    break;
                case 1:
                    for (int l2 = 0; l2 < 4; l2++) {
                        if (view9.gameState.collected[1][l2]) {
                            switch (l2) {
                            case 0:
                                Painter.drawRegion(view9.graphics, view9.gemImage, 178, 170,  53,  0,  23,24,  (byte) 0,33);
                                break;
                            case 1:
                                Painter.drawRegion(view9.graphics, view9.gemImage, 195,195,  53,  0,  23, 24,  (byte) 0, 33);
                                break;
                            case 2:
                                Painter.drawRegion(view9.graphics, view9.gemImage, 176, 214,  53,  0,  23, 24,  (byte) 0, 33);
                                break;
                            case 3:
                                Painter.drawRegion(view9.graphics, view9.gemImage, 156, 180,  53,  0,  23, 24,  (byte) 0, 33);
                                break;
                            default:
                                break;
                            }
                        }
                    }
                    break;
                case 2:
                    for (int i3 = 0; i3 < 4; i3++) {
                        if (view9.gameState.collected[2][i3]) {
                            switch (i3) {
                            case 0:
                                Painter.drawRegion(view9.graphics, view9.gemImage, 124, 196,  53,  0,  23, 24,  (byte) 0, 33);
                                break;
                            case 1:
                                Painter.drawRegion(view9.graphics, view9.gemImage, 142, 235,  53,  0,  23,24,  (byte) 0, 33);
                                break;
                            case 2:
                                Painter.drawRegion(view9.graphics, view9.gemImage, 110, 245,  53,  0,  23, 24,  (byte) 0, 33);
                                break;
                            case 3:
                                Painter.drawRegion(view9.graphics, view9.gemImage, 94, 210,  53,  0,  23, 24,  (byte) 0, 33);
                                break;
                            default:
                                break;
                            }
                        }
                    }
                    break;
                case 3:
                    for (int j3 = 0; j3 < 4; j3++) {
                        if (view9.gameState.collected[3][j3]) {
                            switch (j3) {
                            case 0:
                                Painter.drawRegion(view9.graphics, view9.gemImage, 82, 130,  53,  0,  23, 24,  (byte) 0, 33);
                                break;
                            case 1:
                                Painter.drawRegion(view9.graphics, view9.gemImage, 95, 155,  53,  0, 23, 24,  (byte) 0, 33);
                                break;
                            case 2:
                                Painter.drawRegion(view9.graphics, view9.gemImage, 65, 170,  53,  0,  23,24, (byte) 0, 33);
                                break;
                            case 3:
                                Painter.drawRegion(view9.graphics, view9.gemImage, 52, 146,  53,  0,  23, 24,  (byte) 0, 33);
                                break;
                            default:
                                break;
                            }
                        }
                    }
                    break;
                }
            }
            switch (view9.gameState.mapIndex) {
            case 0:
                // The arrow marks the current stage only while selecting on a map not yet cleared.
                // It runs through its frames once and then holds on the last frame rather than
                // looping.
                if (view9.selecting && !view9.gameState.cleared[view9.gameState.mapIndex]) {
                    switch (view9.gameState.stageIndex) {
                    case 0:
                        view9.arrowSprite.drawAt(view9.graphics, 154, 86);
                        break;
                    case 1:
                        view9.arrowSprite.drawAt(view9.graphics, 172, 110);
                        break;
                    case 2:
                        view9.arrowSprite.drawAt(view9.graphics, 140, 130);
                        break;
                    case 3:
                        view9.arrowSprite.drawAt(view9.graphics, 120, 98);
                        break;
                    }
                    if (view9.arrowSprite.getFrame() < view9.arrowSprite.getFrameCount() - 1) {
                        view9.arrowSprite.nextFrame();
                    }
                }
                view9.bigMap2Sprites[0].nextFrame();
                break;
            case 1:
                if (view9.selecting && !view9.gameState.cleared[view9.gameState.mapIndex]) {
                    switch (view9.gameState.stageIndex) {
                    case 0:
                        view9.arrowSprite.drawAt(view9.graphics, 182, 170);
                        break;
                    case 1:
                        view9.arrowSprite.drawAt(view9.graphics, 200, 190);
                        break;
                    case 2:
                        view9.arrowSprite.drawAt(view9.graphics, 180, 210);
                        break;
                    case 3:
                        view9.arrowSprite.drawAt(view9.graphics, 160, 180);
                        break;
                    }
                    if (view9.arrowSprite.getFrame() < view9.arrowSprite.getFrameCount() - 1) {
                        view9.arrowSprite.nextFrame();
                    }
                }
                view9.bigMap2Sprites[1].nextFrame();
                break;
            case 2:
                if (view9.selecting && !view9.gameState.cleared[view9.gameState.mapIndex]) {
                    switch (view9.gameState.stageIndex) {
                    case 0:
                        view9.arrowSprite.drawAt(view9.graphics, 124, 196);
                        break;
                    case 1:
                        view9.arrowSprite.drawAt(view9.graphics, 142, 235);
                        break;
                    case 2:
                        view9.arrowSprite.drawAt(view9.graphics, 110, 245);
                        break;
                    case 3:
                        view9.arrowSprite.drawAt(view9.graphics, 94, 210);
                        break;
                    }
                    if (view9.arrowSprite.getFrame() < view9.arrowSprite.getFrameCount() - 1) {
                        view9.arrowSprite.nextFrame();
                    }
                }
                view9.bigMap2Sprites[2].nextFrame();
                break;
            case 3:
                if (view9.selecting && !view9.gameState.cleared[view9.gameState.mapIndex]) {
                    switch (view9.gameState.stageIndex) {
                    case 0:
                        view9.arrowSprite.drawAt(view9.graphics, 82, 130);
                        break;
                    case 1:
                        view9.arrowSprite.drawAt(view9.graphics, 95, 155);
                        break;
                    case 2:
                        view9.arrowSprite.drawAt(view9.graphics, 65, 170);
                        break;
                    case 3:
                        view9.arrowSprite.drawAt(view9.graphics, 52, 146);
                        break;
                    }
                    if (view9.arrowSprite.getFrame() < view9.arrowSprite.getFrameCount() - 1) {
                        view9.arrowSprite.nextFrame();
                    }
                }
                view9.bigMap2Sprites[3].nextFrame();
                break;
            }
            view9.bigMap2Sprites[0].drawAt(view9.graphics, 190, 90);
            view9.bigMap2Sprites[1].drawAt(view9.graphics, 215, 190);
            view9.bigMap2Sprites[2].drawAt(view9.graphics, 100, 200);
            view9.bigMap2Sprites[3].drawAt(view9.graphics, 45, 110);

            // The ball animates every third frame while browsing maps and is held at frame 0 while
            // a stage is being chosen.
            if (!view9.selecting) {
                if (view9.gameState.frameCounter % 3 == 0) {
                    view9.ballSprite.nextFrame();
                }
            } else {
                view9.ballSprite.setFrame(0);
            }

            // Map 0 has no cleared marker; only maps 1..3 draw one.
            for (int i3 = 0; i3 < 4; i3++) {
                if (view9.gameState.cleared[i3]) {
                    switch (i3) {
                    case 1:
                        Painter.drawRegion(view9.graphics, view9.gemImage,125, 160,  0, 0,  54,19 , (byte) 0, 20);
                        break;
                    case 2:
                        Painter.drawRegion(view9.graphics, view9.gemImage, 25, 205,  0,  0,  54,19,  (byte) 0, 20);
                        break;
                    case 3:
                        Painter.drawRegion(view9.graphics, view9.gemImage, 0, 80,  0,  0,  54, 19, (byte) 0, 20);
                        break;
                    }
                }
            }

            switch (view9.gameState.mapIndex) {
            case 0:
                view9.cursorSprite2.drawAt(view9.graphics, 188, 70);
                break;
            case 1:
                view9.cursorSprite2.drawAt(view9.graphics, 214, 160);
                break;
            case 2:
                view9.cursorSprite2.drawAt(view9.graphics, 55, 238);
                break;
            case 3:
                view9.cursorSprite2.drawAt(view9.graphics, 45, 80);
                break;
            }
            view9.cursorSprite2.nextFrame();

            Painter.drawRegion(view9.graphics, view9.cornerImage, 5, Screen.height - 4, 0, 0, view9.cornerImage.getWidth() / 2, view9.cornerImage.getHeight() / 2, (byte) 0, 36);
            Painter.drawRegion(view9.graphics, view9.cornerImage, Screen.width - 5, Screen.height - 4, 0, view9.cornerImage.getHeight() / 2, view9.cornerImage.getWidth() / 2, view9.cornerImage.getHeight() / 2, (byte) 0, 40);

            // text box at the bottom of the map
            int l4 = Screen.height - 30;
            // The text box height is the font height plus 10 px, and its bottom edge sits 30 px
            // above the screen bottom. With a 16 px font, hh = 26 and the box spans y 264..290 on
            // a 320 px screen.
            int hh = Screen.fontHeight + 10;
            Painter.fillRect(view9.graphics, 4, l4 - hh + 4, Screen.width - 8, hh - 8, 0xf0d8be);
            if (view9.selecting && !view9.gameState.cleared[view9.gameState.mapIndex]) {
                // The text is per stage while choosing a stage on an uncleared map, and per map
                // otherwise. stageIndex must stay within 0..3 to index labelGrid.
                Painter.drawString(view9.graphics, view9.labelGrid[view9.gameState.mapIndex][view9.gameState.stageIndex], 15 + view9.textOffset, l4 - hh + 6, 0x593622, 0);
            } else {
                Painter.drawString(view9.graphics, view9.labels[view9.gameState.mapIndex], 15 + view9.textOffset, l4 - hh + 6, 0x593622, 0);
            }
            // Draws 100 two-pixel edge pieces from x 20, spanning 200 px. The bottom edge uses
            // transform 2 to mirror the top.
            for (int yn = 0; yn < 100; yn++) {
                Painter.drawRegion(view9.graphics, view9.dialogImage, 20 + yn * 2, l4 - hh, 30, 2, 9, 5,  (byte) 0, 20);
                Painter.drawRegion(view9.graphics, view9.dialogImage, 20 + yn * 2, l4, 30, 2, 9, 5,  (byte) 2, 36);
            }
            // Side pieces are 6 px tall and start 10 px into the box. With hh = 26 there are 26 /
            // 6 - 2 = 2 pieces per side.
            for (int pos = 0; pos < hh / 6 - 2; pos++) {
                // Left border
                Painter.drawRegion(view9.graphics, view9.dialogImage,  0, l4 - hh + 10 + pos * 6,  15,  9,  9, 6,  (byte) 0, 20);
                // Right border
                Painter.drawRegion(view9.graphics, view9.dialogImage,  Screen.width, l4 - hh + 10 + pos * 6,  15,  9,  9, 6,  (byte) 2, 24);
            }
            // Corners
            Painter.drawRegion(view9.graphics, view9.dialogImage,  0,  l4 - hh,  15,  2,  22, 13,  (byte) 0, 20);
            Painter.drawRegion(view9.graphics, view9.dialogImage,  Screen.width - 22,  l4 - hh,  15,  2,  22,13,  (byte) 4, 20);
            Painter.drawRegion(view9.graphics, view9.dialogImage,  0,  l4,  15,  2,  22, 13,  (byte) 6, 36);
            Painter.drawRegion(view9.graphics, view9.dialogImage,  Screen.width,  l4,  15,  2,  22, 13,  (byte) 2, 40);
            break;
        case 11 :
            drawGameplay();
            break;
        case 21 :
            GameView view2 = this;
            view2.animation.draw(view2.graphics);
            // Plays the animation once. After its last frame is drawn, the screen moves to the
            // press-any-key screen 25.
            if (view2.animation.getFrame() < view2.animation.getFrameCount() - 1) {
                view2.animation.nextFrame();
                break;
            } else {
                view2.switchScene((byte) 25);
                break;
            }
            
        case 22 :
            GameView view44 = this;
            Painter.drawString(graphics, "是否开启教程", Screen.width / 2, 100, 0xffffff, 17);
            Painter.drawString(view44.graphics, "是", 8, Screen.height - 4, 0xffffff, 36);
            Painter.drawString(view44.graphics, "否", Screen.width - 8, Screen.height - 4, 0xffffff, 40);
            break;
        case 23 :
            updateDialog();
            break;
        case 25 :
            GameView view3 = this;
            graphics.setClip(0, 0, Screen.width, Screen.height);
            view3.graphics.drawImage(view3.pressAnyKeyImage, Screen.width / 2, Screen.height / 2, 3);
            // Blinks the prompt on a 6-frame cycle.
            if (view3.gameState.frameCounter % 6 < 3) {
                Painter.drawString(view3.graphics, "按任意键继续", Screen.width >> 1, Screen.height - 35, 0xb2e05e, 17);
            }
            break;
        case 27 :
            drawMenuScreen();
            break;
        case 29 :
            drawScrollableList();
            break;
        case 31 :
            drawScrollableListPage();
            break;
        case 33 :
            drawIntroAnimation();
            break;
        case 35 :
            GameView view38 = this;
            graphics.setClip(0, 0, Screen.width, Screen.height);
            Painter.fillRect(view38.graphics, 0, 0, Screen.width, Screen.height, 0xf0d8be);
            for (int j1 = 0; j1 < 3; j1++) {
                for (int k1 = 0; k1 < 5; k1++) {
                    Painter.drawImage(view38.graphics, view38.bgTileSmall, (k1 * 110) + view38.offsetX2, (j1 * 120) + ((k1 & 1) * -33), 20);
                }
            }
            for (int j1 = 0; j1 < 14; j1++) {
                Painter.drawImage(view38.graphics, view38.borderTile, j1  * view38.borderTile.getWidth(), 0, 20);
                Painter.drawImage(view38.graphics, view38.borderTile, j1 * view38.borderTile.getWidth(), Screen.height - 25, 20);
            }
            Painter.drawImage(view38.graphics, view38.coverUi2, 0, 0, 20);
            Painter.drawClip(view38.graphics, view38.coverUi3, 5, 6, 0, view38.coverUi3.getHeight() / 10, view38.coverUi3.getWidth(), view38.coverUi3.getHeight()/10, 20);
            // Score display
            Painter.fillRect(view38.graphics, 30, 52, 68, 28, 0xdca469);
            Painter.fillRect(view38.graphics, 33, 55, 62, 22, 0xfffced);

            Painter.fillRect(view38.graphics, 122, 52, 90, 28, 0xdca469);
            Painter.fillRect(view38.graphics, 125, 55, 84, 22, 0xfffced);

            Painter.drawClip(view38.graphics, view38.panelSide, 48, 58, 0, 0, view38.panelSide.getWidth() / 2, view38.panelSide.getHeight(), 20);
            Painter.drawClip(view38.graphics, view38.panelSide, 150, 58, view38.panelSide.getWidth() / 2, 0, view38.panelSide.getWidth() / 2, view38.panelSide.getHeight(), 20);

            for (int i2 = 0; i2 < 5; i2++) {
                Painter.drawImage(view38.graphics, view38.rankListImage, 36, 93 + i2 * 30, 20);
                // Rank numbers run 1..5. The scores are drawn right-aligned at Screen.width - 40,
                // one row per entry in rankScores, at the same 30 px pitch.
                Painter.drawNumber(view38.graphics, view38.bannerImage2, i2 + 1, 75, 95 + i2 * 30, 16, 16, 0, false, 20);
            }

            for (int j2 = 0; j2 < view38.gameState.rankScores.length; j2++) {
                Painter.drawNumber(view38.graphics, view38.bannerImage2, view38.gameState.rankScores[j2], Screen.width - 40, 95 + j2 * 30, 16, 16, 0, false, 24);
            }
            Painter.drawRegion(view38.graphics, view38.cornerImage, Screen.width - 5, Screen.height - 4, 0, view38.cornerImage.getHeight() / 2, view38.cornerImage.getWidth() / 2, view38.cornerImage.getHeight() / 2, (byte) 0, 40);
            break;
        case 37 :
            GameView view39 = this;
            graphics.setClip(0, 0, Screen.width, Screen.height);
            Painter.fillRect(view39.graphics, 0, 0, Screen.width, Screen.height, 0xf0d8be);
            for (int j1 = 0; j1 < 3; j1++) {
                for (int k1 = 0; k1 < 5; k1++) {
                    Painter.drawImage(view39.graphics, view39.bgTileSmall, (k1 * 110) + view39.offsetX2, (j1 * 120) + ((k1 & 1) * -33),  20);
                }
            }
            for (int j1 = 0; j1 < 14; j1++) {
                Painter.drawImage(view39.graphics, view39.borderTile, j1 * view39.borderTile.getWidth(), 0, 20);
                Painter.drawImage(view39.graphics, view39.borderTile, j1 * view39.borderTile.getWidth(), Screen.height - 25, 20);
            }
            
            Painter.drawClip(view39.graphics, view39.coverUi4, 72, 105, 0,  0,  view39.coverUi4.getWidth(), view39.coverUi4.getHeight() / 2, 20);
            Painter.drawClip(view39.graphics, view39.coverUi4, 72, 155, 0,  view39.coverUi4.getHeight() / 2, view39.coverUi4.getWidth(),view39.coverUi4.getHeight() / 2, 20);
            // Covers the second option with gemImage while it is still locked.
            if(!view39.gameState.optionUnlocked)
                Painter.drawImage(view39.graphics, view39.gemImage, 0, 155, 20);


            Painter.drawRegion(view39.graphics, view39.cornerImage, 5, Screen.height - 4, 0, 0, view39.cornerImage.getWidth() / 2, view39.cornerImage.getHeight()/2, (byte) 0, 36);
            Painter.drawRegion(view39.graphics, view39.cornerImage, Screen.width - 5, Screen.height - 4, 0, view39.cornerImage.getHeight() / 2, view39.cornerImage.getWidth() / 2, view39.cornerImage.getHeight() / 2, (byte) 0, 40);
            
             switch (view39.gameState.menuIndex) {
             case 0:
                 view39.cursorSprite2.drawAt(view39.graphics, 45, 129);
                 break;
             case 1:
                 view39.cursorSprite2.drawAt(view39.graphics, 45, 179);
                 break;
             }
             view39.cursorSprite2.nextFrame();
            break;
        case 38:
            GameView view46 = this;
            Painter.drawString(graphics, "是否重新开始游戏", Screen.width / 2, Screen.height / 2 - 60, 0xffffff, 17);
            Painter.drawString(view46.graphics, "(重新开始将覆盖原存档)", Screen.width / 2, Screen.height / 2 - 30, 0xffffff, 17);
            Painter.drawString(view46.graphics, "是", 8, Screen.height - 4, 0xffffff, 36);
            Painter.drawString(view46.graphics, "否", Screen.width - 8, Screen.height - 4, 0xffffff, 40);
            break;
        case 39 :
            drawSlideScreen();
            break;
        case 40:
            GameView view48 = this;
            Painter.drawString(graphics, "确认退出？", Screen.width / 2, 130, 0xffffff, 17);
            Painter.drawString(view48.graphics, "是", 8, Screen.height - 4, 0xffffff, 36);
            Painter.drawString(view48.graphics, "否", Screen.width - 8, Screen.height - 4, 0xffffff, 40);
            break;
        case 42:
            GameView view49 = this;
            Painter.drawImage(graphics, view49.exitBackImage, Screen.width / 2, Screen.height / 2, 3);
            Painter.drawString(view49.graphics, "更多精彩游戏", Screen.width / 2, 100, 16777215, 17);
            Painter.drawString(view49.graphics, "尽在游戏频道", Screen.width / 2, 120, 16777215, 17);
            Painter.drawString(view49.graphics, "wap.gamechannel.example", Screen.width / 2, 140, 16777215, 17);
            Painter.drawString(view49.graphics, "确认", 8, Screen.height - 4, 16777215, 36);
            Painter.drawString(view49.graphics, "退出", Screen.width - 8, Screen.height - 4, 16777215, 40);
            break;
        case 43 : 
            GameView view43 = this;
            graphics.setClip(0, 0, Screen.width, Screen.height);
            Painter.fillRect(view43.graphics, 0, 0, Screen.width, Screen.height, 0xf0d8be);
            for (int j1 = 0; j1 < 3; j1++) {
                for (int k1 = 0; k1 < 5; k1++) {
                    Painter.drawImage(view43.graphics, view43.bgTileSmall,(k1 * 110) + view43.offsetX2,(j1 * 120) + ((k1 & 1) * -33),  20);
                }
            }
            for (int j1 = 0; j1 < 14; j1++) {
                Painter.drawImage(view43.graphics, view43.borderTile, (j1) * view43.borderTile.getWidth(),0,  20);
                Painter.drawImage(view43.graphics, view43.borderTile, (j1) * view43.borderTile.getWidth(),Screen.height - 25,  20);
            }
            // With no save (saveState 0) the menu shows five rows. Otherwise it shows four, and
            // the row using strip 6 is left out. Cursor positions differ between the two layouts,
            // so menuIndex ranges are 0..4 and 0..3 respectively.
            if(GameState.saveState == 0){
                for (int i2 = 0; i2 < 5; i2++) {
                    Painter.drawImage(view43.graphics, view43.coverUi2, 67, 60 + i2 * 45, 20);
                }
                Painter.drawClip(view43.graphics, view43.coverUi3, 73, 65, 0, view43.coverUi3.getHeight() / 10 * 5, view43.coverUi3.getWidth(), view43.coverUi3.getHeight() / 10, 20);
                Painter.drawClip(view43.graphics, view43.coverUi3, 73, 110, 0, view43.coverUi3.getHeight() / 10 * 6, view43.coverUi3.getWidth(), view43.coverUi3.getHeight() / 10, 20);
                Painter.drawClip(view43.graphics, view43.coverUi3, 73, 154, 0, (view43.coverUi3.getHeight() / 10) * 2, view43.coverUi3.getWidth(), view43.coverUi3.getHeight() / 10, 20);
                Painter.drawClip(view43.graphics, view43.coverUi3, 73, 199, 0, view43.coverUi3.getHeight() / 10 * 3, view43.coverUi3.getWidth(), view43.coverUi3.getHeight() / 10 , 20);
                Painter.drawClip(view43.graphics, view43.coverUi3, 73, 244, 0, view43.coverUi3.getHeight() / 10 * 7, view43.coverUi3.getWidth(), view43.coverUi3.getHeight() / 10, 20);
                switch (view43.gameState.menuIndex) {
                case 0:
                    view43.cursorSprite2.drawAt(view43.graphics, 45, 89);
                    break;
                case 1:
                    view43.cursorSprite2.drawAt(view43.graphics, 45, 134);
                    break;
                case 2:
                    view43.cursorSprite2.drawAt(view43.graphics, 45, 177);
                    break;
                case 3:
                    view43.cursorSprite2.drawAt(view43.graphics, 45, 219);
                    break;
                case 4:
                    view43.cursorSprite2.drawAt(view43.graphics, 45, 264);
                    break;
                }
            }else{
                for (int i2 = 0; i2 < 4; i2++) {
                    Painter.drawImage(view43.graphics, view43.coverUi2, 67, 75 + i2 * 45, 20);
                }
                Painter.drawClip(view43.graphics, view43.coverUi3, 73, 80, 0, view43.coverUi3.getHeight() / 10 * 5, view43.coverUi3.getWidth(), view43.coverUi3.getHeight() / 10, 20);
                Painter.drawClip(view43.graphics, view43.coverUi3, 73,124, 0, (view43.coverUi3.getHeight() / 10) * 2, view43.coverUi3.getWidth(), view43.coverUi3.getHeight() / 10, 20);
                Painter.drawClip(view43.graphics, view43.coverUi3, 73,169, 0, view43.coverUi3.getHeight() / 10 * 3, view43.coverUi3.getWidth(), view43.coverUi3.getHeight() / 10 , 20);
                Painter.drawClip(view43.graphics, view43.coverUi3, 73,214, 0, view43.coverUi3.getHeight() / 10 * 7, view43.coverUi3.getWidth(), view43.coverUi3.getHeight() / 10, 20);
                switch (view43.gameState.menuIndex) {
                case 0:
                    view43.cursorSprite2.drawAt(view43.graphics, 45, 104);
                    break;
                case 1:
                    view43.cursorSprite2.drawAt(view43.graphics, 45, 149);
                    break;
                case 2:
                    view43.cursorSprite2.drawAt(view43.graphics, 45, 192);
                    break;
                case 3:
                    view43.cursorSprite2.drawAt(view43.graphics, 45, 237);
                    break;
                }
            }

            Painter.drawRegion(view43.graphics, view43.cornerImage, 5, Screen.height - 4, 0, 0,  view43.cornerImage.getWidth() / 2, view43.cornerImage.getHeight() / 2,  (byte) 0, 36);
            view43.cursorSprite2.nextFrame();
            break;
        case 44:
            GameView view50 = this;
            Painter.drawString(graphics, "是否返回主菜单？", Screen.width / 2, 130, 0xffffff, 17);
            Painter.drawString(view50.graphics, "是", 8, Screen.height - 4, 0xffffff, 36);
            Painter.drawString(view50.graphics, "否", Screen.width - 8, Screen.height - 4, 0xffffff, 40);
            break;
        case 49: {
            drawSendStatus();
        }
        break;
        case 50:
            GameView view51 = this;
            Painter.drawString(graphics, "是否退出游戏并激活网络", Screen.width / 2, 120, 0xffffff, 17);
            Painter.drawString(view51.graphics, "确定", 8, Screen.height - 4, 0xffffff, 36);
            Painter.drawString(view51.graphics, "返回", Screen.width - 8, Screen.height - 4, 0xffffff, 40);
            break;
        }

        drawOverlay();
    }

    /**
     * Handles paging commands for the scrollable text. Several key codes map to each action, and
     * the handler acts only when a move is possible; otherwise the command is ignored.
     */
    private void updateFrame() {
        switch (this.command) {
        case -22:
            this.handleKey(GameState.lastState);
            break;
        case -21:
        case -5:
        case -2:
        case 8:
        case 53:
        case 56:
            // scroll the text page down
            if (this.gameState.scrollY < this.gameState.textPages[this.gameState.pageIndex].length * Screen.fontHeight - this.gameState.viewHeight) {
                this.gameState.scrollY += this.gameState.viewHeight - Screen.fontHeight;
                return;
            }
            break;
        case -4:
        case 54:
            // Changing page resets scrollY so the new page starts at its top.
            if (this.gameState.pageIndex < this.gameState.pageCount - 1) {
                this.gameState.pageIndex++;
                this.gameState.scrollY = 0;
                return;
            }
            break;
        case -3:
        case 52:
            if (this.gameState.pageIndex > 0) {
                this.gameState.pageIndex--;
                this.gameState.scrollY = 0;
                return;
            }
            break;
        case -1:
        case 50:
            // scroll the text page up
            if (this.gameState.scrollY > 0) {
                // This can take scrollY below 0 when it was under one step; it is only tested for
                // > 0.
                this.gameState.scrollY -= this.gameState.viewHeight - Screen.fontHeight;
                return;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Command -5 clears finished2, so the next render draws the normal screen again, then restarts
     * music and sound if they are enabled and have players. Any exception from starting a player
     * is swallowed, so the resume still completes.
     */
    private void resumeSound() {
        switch (this.command) {
        case -5:
            finished2 = false;
            try {
                if (this.gameState.musicOn == true && this.gameState.musicPlayer != null) {
                    this.gameState.musicPlayer.start();
                }
                if (!this.gameState.soundOn || this.gameState.soundPlayer == null) {
                    break;
                }
                this.gameState.soundPlayer.start();
                return;
            } catch (Exception ex) {
                break;
            }
        default:
            break;
        }
    }
}
