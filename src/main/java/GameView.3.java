import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView {
    public Graphics graphics;
    public GameState gameState;
    public int baseY;
    public int fallbackDir;
    public static int mode;
    public StageBoard stage;
    public Hero character;
    Animator animPlayer;
    public Image background;
    private Image leftImage;
    private Image backLayer0;
    private Image backLayer1;
    private Image autumnBackImage;
    private Image gameUiImage;
    private Image coverTitleImage;
    AnimSprite[] hudItems = new AnimSprite[3];
    private Image dandelionImage;
    private Image hillsLayer;
    private Image leafImage;
    private Image cloudLayer;
    public Image cornerImage;
    public boolean active2;
    public Image pauseImage;
    public int selection;
    private Image exitImage;
    public boolean active = false;
    private int flashFrame;
    private int flashOffset;
    private AnimSprite effectWidget;
    public Image arrowImage2;
    public AnimSprite commandMenu;
    private Image buttonImage;
    public Image pointerDirImage;
    private AnimSprite overlayWidget;
    private Image arrowDirImage;
    private byte menuState;
    private boolean dragging;
    private boolean pendingLoad;
    private int offsetY;
    private int cursorX;
    private int cursorY;
    private int phaseStepC;
    private int phaseTick;

    public final void fillScreen()
    {
        // Clip is reset to the full screen first so a clip left by earlier drawing cannot limit
        // the clear.
        graphics.setClip(0, 0, Screen.width, Screen.height);
        Painter.fillRect(graphics, 0, 0, Screen.width, Screen.height, 0x000000);
    }

    public final void drawSpeechBubble(Image image, Image image1)
    {
        // Bubble position and side are set only on screens 11 and 20; on any other screen the text
        // keeps whatever position the last call left.
        switch(GameState.screen)
        {
        case 11:
        case 20:
            // Row 0 puts the bubble at the top (y 10) and row 1 near the bottom (y 225); any other
            // row keeps the previous y values.
            switch(gameState.bubbleRow)
            {
            case 0:
                gameState.textStartY = 10;
                gameState.textClipY = 10;
                break;

            case 1:
                gameState.textStartY = 225;
                gameState.textClipY = 225;
                break;
            }
            // Pages alternate sides: even pages put the image at the left and the text at x 70,
            // odd pages put the image at the right and the text at x 15.
            switch(gameState.page % 2)
            {
            case 0:
                gameState.textX = 70;
                if(image != null)
                    Painter.drawImage(graphics, image, 10, gameState.textClipY, 20);
                break;

            case 1:
                gameState.textX = 15;
                if(image1 != null)
                    Painter.drawImage(graphics, image1, (Screen.width - image1.getWidth()) - gameState.textX, gameState.textClipY, 20);
                break;
            }
            break;
        }
        // only the lines that fall inside the visible text area are drawn
        for(int i = 0; i < gameState.pages[gameState.page].length; i++)
        {
            int j;
            // A line is drawn only if it fits wholly inside the clip area. With clip y 10, height
            // 100 and line height 20, lines land from y 10 up to y 90.
            if((j = (gameState.textStartY + i * Screen.lineHeight) - gameState.scrollY) >= gameState.textClipY && j <= (gameState.textClipY + gameState.textClipHeight) - Screen.lineHeight)
                Painter.drawString(graphics, gameState.pages[gameState.page][i], gameState.textX, j, 12414248, 0);
        }

    }

    // Draws the black bars of the current screen transition
    private void drawTransition() {
        // Nothing is drawn unless a transition is running.
        if(!dragging) {
            return;
        }

        Graphics g = graphics;

        // Every case assumes a 240 by 320 screen. cursorX is the pitch of horizontal bars, offsetY
        // the pitch of vertical bars, and phaseStepC and cursorY are how much they grow per tick.
        switch(menuState) {
            case 1: {
                // horizontal bars
                int count = 320 / cursorX;
                int size;
                // With pendingLoad set the bars shrink from a full pitch toward zero (opening);
                // otherwise they grow from zero (closing).
                if(pendingLoad) {
                    size = cursorX - phaseTick * phaseStepC;
                } else {
                    size = phaseTick * phaseStepC;
                }
                for(int row = 0; row < count; row++) {
                    Painter.fillRect(g, 0, row * cursorX, 240, size, 0);
                }
                return;
            }

            case 2: {
                // vertical bars
                int count = 240 / offsetY;
                int size;
                if(pendingLoad) {
                    size = offsetY - phaseTick * cursorY;
                } else {
                    size = phaseTick * cursorY;
                }
                for(int column = 0; column < count; column++) {
                    Painter.fillRect(g, column * offsetY, 0, size, 320, 0);
                }
                return;
            }

            case 3: {
                // horizontal bars growing from their centres, staggered by row
                int count = 320 / cursorX;
                if(pendingLoad) {
                    // When opening, the stagger starts from the top row, centred half a pitch
                    // down.
                    int start = cursorX / 2;
                    for(int row = 0; row < count; row++) {
                        int size = cursorX - (phaseTick - row) * phaseStepC;
                        Painter.fillRect(g, 0, start + row * cursorX - size / 2, 240, size, 0);
                    }
                    break;
                }
                // When closing, the stagger starts from the bottom row and moves up the screen.
                int start = 320 - cursorX / 2;
                for(int row = 0; row < count; row++) {
                    int size = (phaseTick - row) * phaseStepC;
                    Painter.fillRect(g, 0, start - row * cursorX - size / 2, 240, size, 0);
                }
                return;
            }

            case 4: {
                // vertical bars growing from their centres, staggered by column
                int count = 240 / offsetY;
                if(pendingLoad) {
                    // When opening, the stagger runs left to right; when closing (below) it runs
                    // right to left from x 240.
                    int start = offsetY / 2;
                    for(int column = 0; column < count; column++) {
                        int size = offsetY - (phaseTick - column) * cursorY;
                        Painter.fillRect(g, start + column * offsetY - size / 2, 0, size, 320, 0);
                    }
                    break;
                }
                int start = 240 - offsetY / 2;
                for(int column = 0; column < count; column++) {
                    int size = (phaseTick - column) * cursorY;
                    Painter.fillRect(g, start - column * offsetY - size / 2, 0, size, 320, 0);
                }
                return;
            }

            case 5: {
                // grid of horizontal and vertical bars
                int columns = 240 / offsetY;
                int rows = 320 / cursorX;
                int width;
                int height;
                if(pendingLoad) {
                    width = offsetY - phaseTick * cursorY;
                    height = cursorX - phaseTick * phaseStepC;
                } else {
                    width = phaseTick * cursorY;
                    height = phaseTick * phaseStepC;
                }
                // One extra column and one extra row are drawn so the bars centred on the edges at
                // -1 also cover the far edge of the screen.
                for(int column = 0; column < columns + 1; column++) {
                    Painter.fillRect(g, -1 + column * offsetY - width / 2, 0, width, 320, 0);
                }

                for(int row = 0; row < rows + 1; row++) {
                    Painter.fillRect(g, 0, -1 + row * cursorX - height / 2, 240, height, 0);
                }
                break;
            }
        }
    }

    private void updateDialog() {
        // The backdrop is drawn 20 px above the top, so its top 20 px fall off screen.
        Painter.drawImage(graphics, backLayer0, 0, -20, 20);
        animPlayer.draw(graphics);
        // Each tutorial step loops the animation over its own frame range. A frame outside the
        // range jumps to the range start, and the last frame wraps back to it.
        switch(gameState.tutorialStep)
        {
        case 0:
            gameState.scrollText();
            drawSpeechBubble(null, null);
            // Anchor 40 is BOTTOM|RIGHT, so the arrow's corner sits at (234, 295).
            Painter.drawImage(graphics, arrowImage2, 234, 295, 40);
            // In step 0 a frame outside 0 to 4 is left as it is rather than reset.
            if(animPlayer.getFrame() < 0 || animPlayer.getFrame() > 4)
            {
                break;
            }
            if(animPlayer.getFrame() == 4)
                animPlayer.setFrame(0);
            else
                animPlayer.nextFrame();
            break;

        case 1:
            gameState.scrollText();
            drawSpeechBubble(null, null);
            Painter.drawImage(graphics, arrowImage2, 234, 295, 40);
            if(animPlayer.getFrame() < 5 || animPlayer.getFrame() > 9)
            {
                animPlayer.setFrame(5);
                break;
            }
            if(animPlayer.getFrame() == 9)
                animPlayer.setFrame(5);
            else
                animPlayer.nextFrame();
            break;

        case 2:
            gameState.scrollText();
            drawSpeechBubble(null, null);
            Painter.drawImage(graphics, arrowImage2, 234, 295, 40);
            if(animPlayer.getFrame() < 10 || animPlayer.getFrame() > 13)
            {
                animPlayer.setFrame(10);
                break;
            }
            if(animPlayer.getFrame() == 13)
                animPlayer.setFrame(10);
            else
                animPlayer.nextFrame();
            break;

        case 3:
            gameState.scrollText();
            drawSpeechBubble(null, null);
            Painter.drawImage(graphics, arrowImage2, 234, 295, 40);
            if(animPlayer.getFrame() < 14 || animPlayer.getFrame() > 27)
            {
                animPlayer.setFrame(14);
                break;
            }
            if(animPlayer.getFrame() == 27)
                animPlayer.setFrame(14);
            else
                animPlayer.nextFrame();
            break;

        case 4:
            gameState.scrollText();
            drawSpeechBubble(null, null);
            Painter.drawImage(graphics, arrowImage2, 234, 295, 40);
            if(animPlayer.getFrame() < 28 || animPlayer.getFrame() > 36)
            {
                animPlayer.setFrame(28);
                break;
            }
            if(animPlayer.getFrame() == 36)
                animPlayer.setFrame(28);
            else
                animPlayer.nextFrame();
            break;

        case 5:
            gameState.scrollText();
            drawSpeechBubble(null, null);
            Painter.drawImage(graphics, arrowImage2, 234, 295, 40);
            if(animPlayer.getFrame() < 37 || animPlayer.getFrame() > 46)
            {
                animPlayer.setFrame(37);
                break;
            }
            if(animPlayer.getFrame() == 46)
                animPlayer.setFrame(37);
            else
                animPlayer.nextFrame();
            break;

        case 6:
            gameState.scrollText();
            drawSpeechBubble(null, null);
            Painter.drawImage(graphics, arrowImage2, 234, 295, 40);
            if(animPlayer.getFrame() < 47 || animPlayer.getFrame() > 61)
            {
                animPlayer.setFrame(47);
                break;
            }
            if(animPlayer.getFrame() == 61)
                animPlayer.setFrame(47);
            else
                animPlayer.nextFrame();
            break;

        case 7:
            gameState.scrollText();
            drawSpeechBubble(null, null);
            Painter.drawImage(graphics, arrowImage2, 234, 295, 40);
            if(animPlayer.getFrame() < 62 || animPlayer.getFrame() > 68)
            {
                animPlayer.setFrame(62);
                break;
            }
            if(animPlayer.getFrame() == 68)
                animPlayer.setFrame(62);
            else
                animPlayer.nextFrame();
            break;

        // Steps 8 to 11 share frames 69 to 85.
        case 8:
            gameState.scrollText();
            drawSpeechBubble(null, null);
            Painter.drawImage(graphics, arrowImage2, 234, 295, 40);
            if(animPlayer.getFrame() < 69 || animPlayer.getFrame() > 85)
            {
                animPlayer.setFrame(69);
                break;
            }
            if(animPlayer.getFrame() == 85)
                animPlayer.setFrame(69);
            else
                animPlayer.nextFrame();
            break;

        case 9:
            gameState.scrollText();
            drawSpeechBubble(null, null);
            Painter.drawImage(graphics, arrowImage2, 234, 295, 40);
            if(animPlayer.getFrame() < 69 || animPlayer.getFrame() > 85)
            {
                animPlayer.setFrame(69);
                break;
            }
            if(animPlayer.getFrame() == 85)
                animPlayer.setFrame(69);
            else
                animPlayer.nextFrame();
            break;

        case 10:
            gameState.scrollText();
            // Step 10 shows a two-way choice instead of the bubble; active2 marks that the choice
            // is on screen.
            active2 = true;
            Painter.drawImage(graphics, arrowImage2, 234, 295, 40);
            Painter.drawString(graphics, "\u542c\u660e\u767d\u4E86", 80, 245, 0x593622, 0);
            Painter.drawString(graphics, "\u518D\u542C\u4E00\u6B21", 80, 265, 0x593622, 0);
            // The cursor sits beside the first option at y 245 for choice 0 and beside the second
            // at y 265 for any other value.
            if(gameState.choice == 0)
                Painter.drawImage(graphics, arrowDirImage, 50, 245, 20);
            else
                Painter.drawImage(graphics, arrowDirImage, 50, 265, 20);
            if(animPlayer.getFrame() < 69 || animPlayer.getFrame() > 85)
            {
                animPlayer.setFrame(69);
                break;
            }
            if(animPlayer.getFrame() == 85)
                animPlayer.setFrame(69);
            else
                animPlayer.nextFrame();
            break;

        case 11:
            gameState.scrollText();
            Painter.drawString(graphics, "\u795D\u60A8\u6E38\u620F\u6109\u5FEB!", 10, 245, 0x593622, 0);
            Painter.drawImage(graphics, arrowImage2, 234, 295, 40);
            if(animPlayer.getFrame() < 69 || animPlayer.getFrame() > 85)
            {
                animPlayer.setFrame(69);
                break;
            }
            if(animPlayer.getFrame() == 85)
                animPlayer.setFrame(69);
            else
                animPlayer.nextFrame();
            break;

        // Any step past 11 ends the tutorial. The frame advanced above is overwritten by
        // setFrame(0), so the next run starts from step 0, frame 0.
        default:
            gameState.scrollText();
            Painter.drawString(graphics, "\u795D\u60A8\u6E38\u620F\u6109\u5FEB!", 10, 245, 0x593622, 0);
            Painter.drawImage(graphics, arrowImage2, 234, 295, 40);
            if(animPlayer.getFrame() < 69 || animPlayer.getFrame() > 85 || animPlayer.getFrame() == 85)
                animPlayer.setFrame(69);
            else
                animPlayer.nextFrame();
            gameState.tutorialStep = 0;
            animPlayer.setFrame(0);
            switchScene((byte)7);
            break;
        }
    }

    private void renderGame() {
        Painter.drawImage(graphics, backLayer0, 0, 0, 20);
        // Stage and hero update before anything else is drawn, so this frame shows the new state.
        stage.update();
        character.update();
        // The score popup stays for 9 frames (timer 1 to 9). On the 10th frame it is cleared
        // instead of drawn.
        if (this.stage.scorePopup) {
            ++this.stage.popupTimer;
            if (this.stage.popupTimer < 10) {
                Painter.drawString(
                    graphics,
                    (new StringBuffer()).append("+ ").append(this.stage.popupScore)
                        .toString(),
                    this.commandMenu.getX(), this.commandMenu.getY()
                                           - this.baseY - 56 + this.gameState.random.nextInt()
                                               % 10, 16777215, 17);
            } else {
                this.stage.popupTimer = 0;
                this.stage.scorePopup = false;
            }
        }

        if (this.stage.effectActive) {
            this.stage.drawEffect();
        }

        if (this.stage.flashActive) {
            this.stage.drawFlash();
        }

        if (this.stage.moving) {
            // Direction 0 steps forward; any other value steps backward.
            if (this.gameState.direction == 0) {
                this.gameState.stepForward();
            } else {
                this.gameState.stepBackward();
            }
        }

        // Each scene type draws its own animated layer, then frames it with pieces of backLayer1
        // anchored to the bottom corners (36 is BOTTOM|LEFT, 40 is BOTTOM|RIGHT).
        switch (this.gameState.sceneType) {
            case 0:
                Config
                    .drawDandelions(graphics, this.dandelionImage, Screen.width, Screen.height);
                graphics.drawImage(this.autumnBackImage, 0, 0, 20);
                graphics.drawImage(this.backLayer1, 0, Screen.height, 36);
                break;
            case 1:
                Config.drawHills(graphics, this.hillsLayer, Screen.width, Screen.height);
                Painter.drawRegion(graphics, this.backLayer1, 0, Screen.height - 51, 0, 3, 19, 51, (byte)0, 36);
                Painter.drawRegion(graphics, this.backLayer1, Screen.width, Screen.height - 51, 261, 0, 20, 63, (byte)0, 40);
                Painter.drawRegion(graphics, this.backLayer1, 0, Screen.height, 20, 0, 240, 51, (byte)0, 36);
                break;
            case 2:
                Config.drawLeaves(graphics, this.leafImage, Screen.width, Screen.height);
                Painter.drawRegion(graphics, this.backLayer1, 0, Screen.height - 38 - 48, 0, 0, 15, 61, (byte)0, 36);
                Painter.drawRegion(graphics, this.backLayer1, Screen.width, Screen.height - 38 - 44, 15, 6, 37, 56, (byte)0, 40);
                Painter.drawRegion(graphics, this.backLayer1, 0, Screen.height - 38, 91, 15, 48, 48, (byte)0, 36);
                Painter.drawRegion(graphics, this.backLayer1, Screen.width, Screen.height - 38, 67, 17, 22, 46, (byte)0, 40);
                Painter.drawRegion(graphics, this.backLayer1, 0, Screen.height, 0, 65, 139, 37, (byte)0, 36);
                Painter.drawRegion(graphics, this.backLayer1, Screen.width, Screen.height, 0, 102, 100, 39, (byte)0, 40);
                break;

            case 3:
                Config.drawClouds(graphics, this.cloudLayer, Screen.width, Screen.height);
                Painter.drawRegion(graphics, this.backLayer1, 0, Screen.height, 0, 0, 132, 49, (byte)0, 36);
                Painter.drawRegion(graphics, this.backLayer1, Screen.width, Screen.height, 133, 0, 34, 49, (byte)0, 40);
                break;
        }

        Painter.drawRegion(graphics, this.buttonImage, 3, Screen.height - 6, 16, 0, 36, 26, (byte)0, 36);
        Painter.drawRegion(graphics, this.buttonImage, Screen.width - 3, Screen.height - 6, 52, 0, 36, 26, (byte)0, 40);

        // top bar, blinking while the flash effect runs
        int i1;
        // 15 tiles of 16 px cover the 240 px width. While the flash runs, the bar swaps tiles on
        // even frames below 14.
        for (i1 = 0; i1 < 15; ++i1) {
            if (active && this.flashFrame < 14 && this.flashFrame % 2 == 0) {
                Painter.drawClipped(graphics, this.gameUiImage, 0 + (i1 << 4), 0, 8, 0, 16, 26, 20);
            } else {
                Painter.drawClipped(graphics, this.buttonImage, 0 + (i1 << 4), 0, 0, 0, 16, 26, 20);
            }
        }

        character.draw();

        // Progress is shown as one number, for example progress 3 and fine 7 give 37.
        selection = stage.progress * 10 + stage.progressFine;
        Painter.drawImage(graphics, coverTitleImage, 90, 11, 20);
        Painter.drawNumber(graphics, leftImage, selection, 130, 11, 5, 5, 0, false, 20);

        for(int j2 = 0; j2 < hudItems.length; j2++) {
            // The three HUD items sit at x 180, 200 and 220.
            hudItems[j2].draw(graphics, 0xb4 + j2 * 20, 20);
        }

        // vertical progress gauge on the right side
        if (GameState.hudStyle == 0) {
            Painter.drawClipped(graphics, this.buttonImage, Screen.width - 20, 50, 88, 0, 9, 6, 20);

            int i2;
            for (i2 = 0; i2 < 25; ++i2) {
                // The gauge is 25 cells of 8 px running from y 56 to y 256, with caps above and
                // below.
                Painter.drawClipped(graphics, this.buttonImage, Screen.width - 20, 56 + (i2 << 3), 88, 7, 9, 8, 20);
            }
            Painter.drawClipped(graphics, this.buttonImage, Screen.width - 20, 256, 97, 9, 9, 7, 20);
            // Once the level reaches 25 it stays pinned at 25. Otherwise it scales progress to 25
            // cells, for example progress 45 with progressMax 110 gives 45 * 25 / 100 = 11.
            if (this.stage.gaugeLevel < 25) {
                StageBoard board = this.stage;
                board.gaugeLevel = board.progress * 25 / (this.stage.progressMax - 10);
            } else {
                this.stage.gaugeLevel = 25;
            }
            // Mode 2 fills the gauge from the bottom up, with the marker riding the top of the
            // fill. Mode 8 fills from the top down. Other modes draw only the empty gauge.
            switch (mode) {
                case 2:
                    for (i2 = 25 - this.stage.gaugeLevel; i2 < 25; ++i2) {
                        Painter.drawClipped(graphics, this.buttonImage, Screen.width - 20, 56 + (i2 << 3), 97, 0, 9, 8, 20);
                    }
                    this.effectWidget.draw(graphics, Screen.width - 20 + 4, 64);
                    this.effectWidget.advance();
                    Painter.drawClipped(graphics, this.gameUiImage, Screen.width - 17, 56 + (25 - this.stage.gaugeLevel << 3) - 15, 0, 0, 8, 15, 20);
                    break;

                case 8:
                    int i4;
                    for (i4 = 0; i4 < this.stage.gaugeLevel; ++i4) {
                        Painter.drawClipped(graphics, this.buttonImage, Screen.width - 20, 56 + (i4 << 3), 97, 0, 9, 8, 20);
                    }

                    this.effectWidget.draw(graphics, Screen.width - 20 + 4, 256);
                    this.effectWidget.advance();
                    Painter.drawClipped(graphics, this.gameUiImage, Screen.width - 17, 56 + (this.stage.gaugeLevel << 3) - 9, 0, 0, 8, 15, 20);
                    break;
            }
        }

        int j1;
        if (active) {
            // A new flash starts with the side panels at their resting position.
            if (this.flashFrame == 0) {
                this.flashOffset = 0;
            }

            // Frames 0 to 6 blink the side panels on frames 0, 3 and 6. Frames 7 to 34 slide them
            // outward one pixel per frame, 28 px in all.
            if (this.flashFrame < 7) {
                if (this.flashFrame % 3 == 0) {
                    for (j1 = 0; j1 < 15; ++j1) {
                        graphics.drawImage(exitImage, 0, 26 + (j1 * exitImage.getHeight()), 20);
                        Painter.drawRegion(graphics, exitImage, Screen.width, 26 + j1 * exitImage.getHeight(), 0, 0, exitImage.getWidth(), exitImage.getHeight(), (byte)2, 24);
                    }
                }
            } else if (this.flashFrame < 35) {
                for (j1 = 0; j1 < 15; ++j1) {
                    graphics.drawImage(exitImage, 0 - this.flashOffset, 26 + j1 * exitImage.getHeight(), 20);
                    Painter.drawRegion(graphics, exitImage, Screen.width + this.flashOffset, 26 + j1 * exitImage.getHeight(), 0, 0, exitImage.getWidth(), exitImage.getHeight(), (byte)2, 24);
                }
                ++this.flashOffset;
            }

            // After frame 34 the flash ends and its counter resets, so the next flash starts again
            // from frame 0.
            ++this.flashFrame;
            if (this.flashFrame >= 35) {
                this.flashFrame = 0;
                active = false;
            }
        }

        if (this.stage.bonusActive) {
            this.gameState.drawBonus();
        }

        if (this.stage.hintVisible && this.stage.hintReady) {
            // Anchor 17 is TOP|HCENTER, so both hint panels are centred on the screen.
            Painter.drawRegion(
                graphics, this.pauseImage, Screen.width / 2, 110, 0, 34,
                102, 35, (byte)0, 17);
            Painter.drawRegion(graphics, this.pauseImage, Screen.width / 2, 150,
                      0, 69, 128, 20, (byte)0, 17);
            Painter.drawRegion(graphics, this.pointerDirImage,
                      Screen.width / 2 - 22, 155, 38, 17, 8, 10, (byte)0, 20);
            Painter.drawRegion(graphics, this.pointerDirImage,
                      Screen.width / 2 - 14, 155, 38, 28, 8, 9, (byte)0, 20);
        }

        // State is evaluated after drawing. Success takes precedence over failure and failure over
        // timeout, so at most one result is shown per frame.
        this.stage.updateState();
        if (this.stage.success) {
            this.gameState.showSuccess();
        } else if (this.stage.failure) {
            this.gameState.showFailure();
        } else if (this.stage.timeout) {
            this.gameState.showTimeout();
        }

        // The overlay is drawn last, above everything else, except while the stage phase is 3.
        if (this.overlayWidget != null && this.stage != null && (
            StageBoard.phase != 3)) {
            this.overlayWidget.draw(graphics, Screen.width / 2, Screen.height - 30);
        }
    }
}
