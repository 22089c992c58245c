/*
 * Draws every screen of the game, advances per-frame state and turns key and touch input into
 * screen actions, all keyed on the scene number in GameState.scene. switchScene is the one path
 * between screens. From the scene being left it decides whether releaseScene drops that scene's
 * images and whether loadScene builds the next one's, loads the next scene's text pages, then
 * calls setScene before loading. render draws the current scene with any transition bars on top.
 * update advances counters, scrolling and the transition timer. The key and pointer handlers
 * change GameState fields or call switchScene. Gameplay (scene 11) relies on initLevel, which the
 * loading screen (scene 7) runs to build a StageBoard for the chosen season and level just before
 * it switches.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * 游戏主界面类，负责渲染游戏画面
 */
public final class GameView {
    /**
     * Target of every draw helper. render stores the Graphics it is given before drawing anything,
     * so helpers such as fillScreen, drawTransition and renderGame only have a valid target from
     * inside render.
     */
    public Graphics graphics;
    /**
     * Set by init; holds the text pages, menu cursor, sound flags, counters and score that the
     * screens here read and change.
     */
    public GameState gameState;
    /**
     * Horizontal view offset; initLevel sets it to 0 in both scroll modes.
     */
    public int baseX;
    /**
     * Vertical view offset into the stage. initLevel starts it at 0 for mode 8 or 200 above the
     * last board for mode 2. update then moves it by scrollStep or snaps it toward the hero, and
     * renderGame subtracts it from the hero's y to place the score popup.
     */
    public int baseY;
    /** Scroll step per tick; negative scrolls up. */
    public int scrollStep;
    /** Scroll mode of the current level (2 or 8). */
    public static int mode;
    /**
     * Board, enemy and progress state of the level in play. It is built fresh by initLevel and by
     * loadScene for the tutorial (scene 23), and releaseScene drops it for scenes 11, 23 and 44,
     * so code reading it outside those screens must allow for null.
     */
    public StageBoard stage;
    /**
     * Created once per init call, bound to this view and gameState; initLevel resets its jump,
     * pose, offsets and active flag for each level.
     */
    public Hero character;
    /**
     * Plays whichever .anu animation was built last: the logo in scene 21, the tutorial in scene
     * 23 or a boss banner built by initLevel.
     */
    Animator animPlayer;
    /**
     * One sheet shared by the cover sprite and the four season hero sprites that init builds.
     */
    private Image heroImage;
    public Image bigNumberImage;
    public Image barImage;
    public Image numberMapTipImage;
    private Image smallNumberImage;
    private Image choiceImage;

    /** For current season */
    private Image backLayer0;
    private Image backLayer1;
    private Image backLayer2;
    private Image gameUiImage;
    private Image scoreImage;
    private Image weaponLightImage;
    private SpriteTemplate weaponLightTemplate;
    /**
     * Three HUD slots filled by initLevel from one shared template and drawn by renderGame in a
     * row near the top right.
     */
    AnimSprite[] hudItems = new AnimSprite[3];
    /**
     * Cursor sprite on the map and the cover menus. loadScene rebuilds it for scene 9 and for the
     * cover menu, and releaseScene drops it with those screens.
     */
    private AnimSprite arrowSprite;
    private Image uiHeadImage;
    public Image dialogImage;
    private Image dandelionImage;
    private Image rainImage;
    private Image leafImage;
    private Image snowImage;
    private Image titleImage;

    /** For Main menu */
    public Image borderTile;
    public Image bgTile;
    private Image coverUi2;
    private Image coverUi3;
    private Image coverUi4;
    /**
     * Horizontal scroll of the tiled cover background. update lowers it by one per frame and wraps
     * it back to 0, and every tiled screen adds it to each tile's x.
     */
    public int tileOffsetX;
    public Image cornerImage;
    private Image lockImage;
    private Image coverMusicImage;
    private Image helpAboutImage;
    private Image rankScoreImage;
    private Image rankImage;
    private Image loadLeafImage;
    private Image nestImage;
    private Image cgBackImage;
    private Image nestHeroImage;
    private AnimSprite nestHeroSprite;
    private SpriteTemplate loadLeafTemplate;
    /**
     * Twelve leaf sprites of the loading screen (scene 7), all built from one template in
     * loadScene.
     */
    private AnimSprite[] loadLeafSprites = new AnimSprite[12];
    /**
     * True while tutorial step 10 shows its two-way choice. drawTutorial sets it, and the scene 23
     * key handler reads it to decide between moving the cursor and paging text.
     */
    public boolean tutorialChoiceShown;
    /**
     * Chosen at the tutorial prompt (scene 22). It decides whether leaving scene 23 keeps the
     * tutorial resources and whether the loading screen goes on to the tutorial (23) or to the map
     * (9).
     */
    private boolean playTutorial;
    Image bigMap0Image;
    private Image bigMap1Image;
    private Image bigMap2Image;
    private AnimSprite bigMap0Sprite;
    private SpriteTemplate bigMap2Template;
    private AnimSprite[] bigMap2Sprites = new AnimSprite[4];
    /**
     * Sub-state of the map screen (scene 9): false while the player picks a chapter, true while
     * picking a stage inside it.
     */
    private boolean selecting;
    /**
     * Marquee x offset of the label in the map's text box. update moves it left 2 px per frame,
     * and every key pressed on the map resets it to 0.
     */
    private int textOffset;
    /**
     * Filled by switchScene on entering scene 9 from text 15: page 0 holds the chapter names, and
     * page 1 + i holds the four stage names of chapter i.
     */
    public String[] chapterNames = new String[4];
    public String[][] stageNames = new String[4][4];
    public Image pauseImage;
    /**
     * Recomputed by each renderGame frame as progress * 10 + progressFine; for example progress 4
     * and fine 7 give 47.
     */
    public int progressNumber;
    public Image successImage;
    private AnuData wordAnu;
    private AnuData logoAnu, teachAnu;
    private Image heartImage;
    private SpriteTemplate uiHeadTemplate;
    public AnimSprite[] uiHeadSprites = new AnimSprite[4];
    public AnimSprite heartSprite;
    private Image directionTipImage;
    public AnimSprite directionTipSprite;
    private Image countdownImage;
    public AnimSprite countdownSprite;
    private Image redFlashImage;
    /**
     * Starts the 35-frame hurt flash drawn by renderGame, which clears the flag again when
     * flashFrame reaches 35.
     */
    public boolean hurtFlashActive = false;
    /**
     * Frame counter of the hurt flash, 0 to 34; renderGame resets it to 0 when the flash ends.
     */
    private int flashFrame;
    /**
     * How far the red edge strips have slid outward, counting up one per frame from frame 7 of the
     * flash.
     */
    private int flashOffset;
    private AnimSprite freshPointSprite;
    public Image keyImage;
    public Image lifeImage;
    public Image headHeroImage, headHuliImage;
    public Image headBossSpring, headBossSummer, headBossAutumn, headBossWinter;
    public Image leftSpeaker, rightSpeaker;
    private AnimSprite coverHeroSprite;
    public AnimSprite heroSprite;
    private AnimSprite springSprite, summerSprite, autumnSprite, winterSprite;
    private Image seasonButtonImage;
    /**
     * Set when the story animation reaches its last frame or is skipped. The next render of scene
     * 3 then switches to scene 7, and leaving scene 3 clears the flag.
     */
    public boolean storyFinished;
    /**
     * While set, render shows only the resume prompt, update does nothing and every key or tap
     * goes to resumeSound, which clears it on command -5.
     */
    public boolean suspended;
    /**
     * Where the back key leads from the help/about menu (scene 39): true returns to the main menu,
     * false to the in-game menu.
     */
    private boolean helpFromMainMenu = true;
    public Image pointerDirImage;
    private AnimSprite pointerDirSprite;
    private Image arrowImage;
    public AnimSprite pointerArrowSprite;
    private Image arrowDirImage;
    private Image exitBackImage;
    private Image alertImage;
    public AnimSprite alertSprite;
    private Image logoBgImage;
    private Image end00Image; // 动画帧0
    private Image end01Image; // 动画帧1
    private Image end02Image; // 动画帧2
    private Image end03Image; // 动画帧3
    /**
     * Bar pattern of the screen transition; drawTransition has bar drawing for types 1 to 5, and
     * update sets phase lengths for 1 to 6.
     */
    private byte transitionType;
    /**
     * While set, update runs only the transition timer instead of the scene logic, and
     * handlePointerPress drops taps.
     */
    private boolean transitionRunning;
    /**
     * False in the closing phase, when bars grow to cover the screen, and true in the opening
     * phase, when they shrink away.
     */
    private boolean transitionOpening;
    /**
     * Phase length in ticks; update ends a phase once transitionTick has passed it.
     */
    private int transitionLength;
    /**
     * Spacing of the vertical bars in pixels; columnGrowth is how many pixels each bar widens per
     * tick.
     */
    private int columnPitch;
    /**
     * Spacing of the horizontal bars in pixels; rowGrowth is how many pixels each bar grows per
     * tick.
     */
    private int rowPitch;
    private int columnGrowth;
    private int rowGrowth;
    private int phaseStepD;
    /**
     * Ticks elapsed in the current phase; update counts it up and drawTransition turns it into bar
     * sizes.
     */
    private int transitionTick;
    /**
     * Last key code handed to handleKeyPress. The pointer handlers share it: a tap stores the
     * command it maps to, and handlePointerRelease reads it to send the matching release before
     * clearing it.
     */
    private int command;
    /**
     * Key code handed to handleKeyRelease; handlePointerRelease fills it from command.
     */
    private int releasedKey;
    /**
     * Last tap position. (0, 0) counts as no tap, so the press handler clears both coordinates
     * once the tap has been handled.
     */
    private int pointerX;
    private int pointerY;

    /**
     * Builds the sprites that last across scenes and restarts at the logo (scene 1). The five hero
     * sprites share one sheet loaded once here. The back key of scenes 27, 35, 38, 40, 44 and 50
     * calls init again, so it also acts as a full restart: a new Hero replaces the old one, and
     * switchScene runs from whatever scene is current, releasing it as usual.
     */
    public final void init(GameState gameState) {
        this.gameState = gameState;
        this.heroImage = ImageLoader.load("images/hero");
        this.coverHeroSprite = new AnimSprite(new SpriteTemplate("/sprite/hero_cover.sprite", this.heroImage));
        this.springSprite = new AnimSprite(new SpriteTemplate("/sprite/hero_spring.sprite", this.heroImage));
        this.summerSprite = new AnimSprite(new SpriteTemplate("/sprite/hero_summer.sprite", this.heroImage));
        this.autumnSprite = new AnimSprite(new SpriteTemplate("/sprite/hero_autumn.sprite", this.heroImage));
        this.winterSprite = new AnimSprite(new SpriteTemplate("/sprite/hero_winter.sprite", this.heroImage));
        this.character = new Hero(this, this.gameState);
        this.switchScene((byte)1);
    }

    /**
     * The scene being left sets two flags, both true at first: releaseOld and loadNew.
     * GameState.scene still names that scene here, since setScene runs only near the end. Screens
     * that share images with a neighbour clear one or both flags, often depending on
     * GameState.targetScene, so images stay loaded across related screens. Then the next scene's
     * text pages load, setScene records the new scene and loadScene runs last if loadNew is still
     * set.
     */
    public final void switchScene(byte nextScene) {
        boolean releaseOld;
        boolean loadNew = releaseOld = true;
        this.gameState.keyCode = 0;
        // decide from the scene being left whether its resources are released and the next scene's loaded
        switch(GameState.scene) {
        case 3:
            // Reset so a later visit to the story draws again instead of leaving at once.
            this.storyFinished = false;
            this.gameState.clearState();
            break;
        case 5:
            releaseOld = false;
            // Leaving scene 5 never releases its resources. The next scene is loaded only when
            // the announced target (targetScene) is 40 or 7.
            if(GameState.targetScene != 40 && GameState.targetScene != 7) {
                loadNew = false;
            }
            break;
        case 7:
            this.gameState.clearState();
            break;
        case 11:
            // Going from play to the in-game menu (43) or the send screen (49) keeps the level's
            // images, so play can resume without rebuilding the stage.
            if(GameState.targetScene == 43 || GameState.targetScene == 49) {
                releaseOld = false;
            }

            // With no record stored yet, record 1 is saved when play is left.
            if(GameState.recordCount == 0) {
                this.gameState.saveRecord((byte)1);
            }
            break;
        case 23:
            // A replay chosen in the tutorial keeps its resources and zeroes only the score
            // counters; otherwise the whole state is cleared and the tutorial images are released.
            if(this.playTutorial) {
                releaseOld = false;
                this.gameState.score = 0;
                this.gameState.combo = 0;
                this.gameState.coins = 0;
                this.gameState.frameCounter = 0;
                this.gameState.stars = 0;
                this.tutorialChoiceShown = false;
            } else {
                this.gameState.clearState();
            }
            break;
        case 27:
            // The sound screen uses the cover images already in memory, so leaving it neither
            // releases nor loads.
            loadNew = false;
            releaseOld = false;
            break;
        case 29:
        // The help (29) and about (31) text screens also reuse the cover images; only the game
        // state is cleared.
        case 31:
            loadNew = false;
            releaseOld = false;
            this.gameState.clearState();
            break;
        // There is no break: 39 falls into the 37 check, which can only clear releaseOld again, so
        // leaving 39 neither releases nor loads anything.
        case 39:
            loadNew = false;
            releaseOld = false;
        case 37:
            // The cover images held for 37 are released only when heading to the loading screen
            // (7).
            if(GameState.targetScene != 7) {
                releaseOld = false;
            }
            break;
        case 38:
            // Going back from the restart prompt (38) to scene 37 keeps the shared cover images.
            if(GameState.targetScene == 37) {
                releaseOld = false;
            }
            break;
        case 43:
            // The in-game menu releases only when play resumes (target 11); releaseScene has no
            // case for 43, so that release frees nothing by itself.
            if(GameState.targetScene != 11) {
                releaseOld = false;
            }
            break;
        case 44:
            // The return-to-menu prompt releases the level's images only when the target is the
            // main menu (5).
            if(GameState.targetScene != 5) {
                releaseOld = false;
            }
            break;
        case 49:
            // Going back from the send screen to play skips loadScene, whose only work for scene
            // 11 is restarting the music.
            if(GameState.targetScene == 11) {
                loadNew = false;
            }

            this.gameState.clearState();
            break;
        default:
            break;
        }

        if(releaseOld) {
            byte oldScene = GameState.scene;
            // The old scene is still current, so releaseScene drops that scene's own images; gc
            // then runs before any new images load.
            this.releaseScene(oldScene);
            System.gc();
        }

        switch(nextScene) {
        case 3:
            this.gameState.loadText(11);
            this.gameState.textMode = 1;
            break;
        case 9:
            this.textOffset = 0;
            this.gameState.loadText(15);
            // Copies the names once here; the map screen draws and measures them every frame, so
            // both arrays must be filled before scene 9 renders.
            for(int i = 0; i < 4; ++i) {
                this.chapterNames[i] = this.gameState.textPages[0][i];
                for(int j = 0; j < 4; ++j) {
                    this.stageNames[i][j] = this.gameState.textPages[1 + i][j];
                }
            }
            break;
        case 11:
            // Coming from scene 47 or 49 skips loadScene(11), whose only work is restarting the
            // gameplay music.
            if(GameState.scene == 47 || GameState.scene == 49) {
                loadNew = false;
            }

            // Text 20 holds the in-level messages; textMode 0 makes drawSpeechBubble place them at
            // the top, y 10.
            this.gameState.loadText(20);
            this.gameState.textMode = 0;
            break;
        case 23:
            // Text 12 holds the tutorial pages; the scene 23 key handler moves pageIndex and
            // tutorialStep forward together.
            this.gameState.loadText(12);
            this.gameState.textMode = 1;
            break;
        case 29:
            this.gameState.loadText(1);
            break;
        case 31:
            this.gameState.loadText(2);
            break;
        case 33:
            this.gameState.loadText(21);
            break;
        case 43:
            // Loading is skipped only when 11 is the announced target, which no way into 43
            // announces: from play, 43 loads the menu music and the cover images it draws.
            if(GameState.targetScene == 11) {
                loadNew = false;
            }
            break;
        case 49:
            this.gameState.loadText(3);
        }

        // setScene comes before loadScene, so the new scene is already current while its resources
        // load.
        this.gameState.setScene(nextScene);
        if(loadNew) {
            this.loadScene(nextScene);
        }

    }

    /**
     * Nulls the image and sprite fields a scene loaded, and switchScene then runs System.gc so
     * that memory can be reclaimed. An image shared by several screens is dropped by whichever of
     * them is left with releaseOld set, so the screen that follows must reload what it draws. A
     * scene with no case here frees nothing.
     */
    private void releaseScene(byte scene) {
        switch(scene) {
        case 1:
            this.logoBgImage = null;
            break;
        case 3:
            this.gameState.dialogue = null;
            this.nestHeroSprite = null;
            this.dialogImage = null;
            this.bigNumberImage = null;
            this.headHeroImage = null;
            this.headHuliImage = null;
            this.pointerDirImage = null;
            break;
        case 5:
            this.bigNumberImage = null;
            this.choiceImage = null;
            this.arrowSprite = null;
            break;
        case 7:
            for(int i = 0; i < this.loadLeafSprites.length; ++i) {
                this.loadLeafSprites[i] = null;
            }

            this.nestHeroSprite = null;
            this.nestHeroImage = null;
            this.loadLeafImage = null;
            this.nestImage = null;
            this.cgBackImage = null;
            break;
        case 9:
            this.bigMap2Template = null;
            this.arrowSprite = null;
            this.bigMap2Image = null;
            this.dialogImage = null;
            this.bigNumberImage = null;
            this.successImage = null;
            this.heartImage = null;
            this.choiceImage = null;
            this.arrowSprite = null;
            this.bigMap0Sprite = null;
            this.cornerImage = null;
            this.lockImage = null;
            this.bigMap0Image = null;
            this.bigMap1Image = null;
            this.bigMap2Image = null;
            for(int i = 0; i < 4; ++i) {
                this.bigMap2Sprites[i] = null;
            }
            break;
        case 11:
        case 44:
            this.stage = null;
            this.heroSprite = null;
            this.pointerDirSprite = null;
            this.pointerDirImage = null;
            this.pointerArrowSprite = null;
            this.arrowImage = null;
            this.heartSprite = null;
            this.countdownSprite = null;
            this.directionTipSprite = null;
            this.freshPointSprite = null;
            this.nestHeroSprite = null;
            // Index 0 of uiHeadSprites is left as it is. Only slots 1 to 3 belong to these scenes.
            for(int i = 1; i <= 3; ++i) {
                this.uiHeadSprites[i] = null;
            }

            this.smallNumberImage = null;
            this.successImage = null;
            this.dialogImage = null;
            this.heartImage = null;
            this.directionTipImage = null;
            this.countdownImage = null;
            this.redFlashImage = null;
            this.gameUiImage = null;
            this.seasonButtonImage = null;
            this.barImage = null;
            this.numberMapTipImage = null;
            this.pauseImage = null;
            this.backLayer0 = null;
            this.backLayer1 = null;
            this.backLayer2 = null;
            this.dandelionImage = null;
            this.rainImage = null;
            this.leafImage = null;
            this.snowImage = null;
            this.headBossSpring = null;
            this.headBossSummer = null;
            this.headBossAutumn = null;
            this.headBossWinter = null;
            break;
        case 21:
            this.logoAnu = null;
            this.animPlayer = null;
            // The Locale resources handed to AnuLoader for the logo animation go with it; leaving
            // the tutorial (23) drops them the same way.
            Locale.resources = null;
            break;
        case 23:
            this.stage = null;
            this.teachAnu = null;
            this.animPlayer = null;
            Locale.resources = null;
            this.arrowDirImage = null;
            this.dialogImage = null;
            this.pauseImage = null;
            this.rainImage = null;
            this.backLayer0 = null;
            this.headHuliImage = null;
            this.pointerDirImage = null;
            break;
        case 25:
            this.titleImage = null;
            break;
        case 33:
            this.end00Image = null;
            this.end01Image = null;
            this.end02Image = null;
            this.end03Image = null;
            break;
        case 37:
            this.bigNumberImage = null;
            this.choiceImage = null;
            this.arrowSprite = null;
            this.dialogImage = null;
            this.borderTile = null;
            this.bgTile = null;
            this.coverUi2 = null;
            this.coverUi3 = null;
            this.coverUi4 = null;
            this.coverMusicImage = null;
            this.cornerImage = null;
            this.lockImage = null;
            this.helpAboutImage = null;
            this.rankScoreImage = null;
            this.rankImage = null;
            break;
        case 38:
            this.arrowSprite = null;
            this.borderTile = null;
            this.rankImage = null;
            this.borderTile = null;
            this.bgTile = null;
            this.coverUi2 = null;
            this.coverUi3 = null;
            this.coverUi4 = null;
            this.coverMusicImage = null;
            this.cornerImage = null;
            this.lockImage = null;
            this.helpAboutImage = null;
            this.rankScoreImage = null;
            this.bigNumberImage = null;
            this.arrowSprite = null;
            this.choiceImage = null;
            this.pointerDirImage = null;
            break;
        case 42:
            this.exitBackImage = null;
            break;
        default:
            break;
        }
    }

    /**
     * Loads what the entered scene draws, running gc first so memory freed by releaseScene is
     * reclaimed before new loads. Most cases load and return. Cases 5, 37 and 43 (music) and 27 to
     * 39 (nothing of their own) break out of the switch instead and share the cover-menu loading
     * after it, which also sets the cover hero to its menu action.
     */
    private void loadScene(byte scene) {
        System.gc();
        switch(scene) {
        case 1:
            this.logoBgImage = ImageLoader.load("logo/logo_2");
            return;
        case 3:
            // Only the story plays track 1 on music channel 1; the other screens here use track 2,
            // 3 or 11.
            if(this.gameState.soundOn) {
                this.gameState.stopSound((byte)1);
                this.gameState.loadSound((byte)1, (byte)1);
                this.gameState.playSound((byte)1);
            }

            this.gameState.dialogue = new Dialogue(this, this.gameState);
            // dialogImage is kept if an earlier screen already loaded it.
            if(this.dialogImage == null) {
                this.dialogImage = ImageLoader.load("images/dialog");
            }

            this.cornerImage = ImageLoader.load("images/cover_button");
            this.headHeroImage = ImageLoader.load("images/head_hero");
            this.headHuliImage = ImageLoader.load("images/head_huli");
            ImageLoader.load("images/head_yeye");
            this.pointerDirImage = ImageLoader.load("images/pointer_dir");
            return;
        case 5:
        case 37:
            // Scenes 5 and 37 reset the menu cursor and then fall into 43's music check; 43 keeps
            // the cursor as it was.
            this.gameState.resetMenu();
        case 43:
            // Track 2 restarts only when another tune is current, so moving between menu screens
            // keeps the tune playing.
            if(this.gameState.soundOn && this.gameState.currentMusic != 2) {
                this.gameState.stopSound((byte)1);
                this.gameState.loadSound((byte)1, (byte)2);
                this.gameState.playSound((byte)1);
            }

            this.tileOffsetX = 0;
            break;
        case 7:
            // Both sound channels stop whether or not sound is on, so the loading screen is
            // silent.
            this.gameState.stopSound((byte)1);
            this.gameState.stopSound((byte)2);
            // coverHeroSprite is created once in init and lives across scenes. Each scene only
            // resets its action and frame: 0 here, 2 for scene 9 and 1 for the cover menu.
            this.coverHeroSprite.setAnim(0);
            this.coverHeroSprite.setFrame(0);
            // Starts at x 10; render moves it 8 px per frame, and the screen ends once x passes
            // 245, which happens on the 30th frame (10 + 30 * 8 = 250).
            this.coverHeroSprite.setPosition(10, 240);
            this.loadLeafImage = ImageLoader.load("images/load_leaf");
            this.nestImage = ImageLoader.load("images/nest");
            this.cgBackImage = ImageLoader.load("cg/cg_back");
            this.nestHeroImage = ImageLoader.load("images/nest_hero");
            // The nest sprite has its own template; action 4 plays above the nest while render
            // advances it every other frame.
            this.nestHeroSprite = new AnimSprite(new SpriteTemplate("/sprite/nest_hero.sprite", this.nestHeroImage));
            this.nestHeroSprite.setAnim(4);
            this.nestHeroSprite.setFrame(0);
            this.loadLeafTemplate = new SpriteTemplate("/sprite/load_leaf.sprite", this.loadLeafImage);

            // All twelve leaf sprites share one SpriteTemplate, so the leaf image is loaded only once.
            for(int i = 0; i < this.loadLeafSprites.length; ++i) {
                this.loadLeafSprites[i] = new AnimSprite(this.loadLeafTemplate);
                this.loadLeafSprites[i].setAnim(0);
                this.loadLeafSprites[i].setFrame(0);
            }
            return;
        case 9:
            if(this.gameState.soundOn) {
                this.gameState.stopSound((byte)1);
                this.gameState.loadSound((byte)1, (byte)2);
                this.gameState.playSound((byte)1);
            }

            this.tileOffsetX = 0;
            this.bgTile = ImageLoader.load("images/cover_ui_01");
            this.choiceImage = ImageLoader.load("images/choice_ui");
            this.arrowSprite = new AnimSprite(new SpriteTemplate("/sprite/choice_ui.sprite", this.choiceImage));
            this.cornerImage = ImageLoader.load("images/cover_button");
            this.lockImage = ImageLoader.load("images/word_lock");
            this.bigMap0Image = ImageLoader.load("images/big_map_00");
            this.bigMap1Image = ImageLoader.load("images/big_map_01");
            this.bigMap2Image = ImageLoader.load("images/big_map_02");
            this.bigMap0Sprite = new AnimSprite(new SpriteTemplate("/sprite/big_map_00.sprite", this.bigMap0Image));
            // One template shared by the four map markers: marker i plays action i, and render
            // advances only the current chapter's marker.
            this.bigMap2Template = new SpriteTemplate("/sprite/big_map_02.sprite", this.bigMap2Image);

            for(int i = 0; i < 4; ++i) {
                this.bigMap2Sprites[i] = new AnimSprite(this.bigMap2Template);
                this.bigMap2Sprites[i].setAnim(i);
                this.bigMap2Sprites[i].setFrame(0);
            }

            // The cover hero uses action 2 on the map, 0 on the loading screen and 1 on the cover
            // menus.
            this.coverHeroSprite.setAnim(2);
            this.coverHeroSprite.setFrame(0);
            this.dialogImage = ImageLoader.load("images/dialog");
            return;
        case 11:
            if(this.gameState.soundOn) {
                this.gameState.stopSound((byte)1);
                this.gameState.loadSound((byte)1, (byte)3);
                this.gameState.playSound((byte)1);
            }
            return;
        case 21:
            if(this.gameState.soundOn) {
                this.gameState.loadSound((byte)1, (byte)11);
                this.gameState.playSound((byte)1);
            }

            // If the load fails, only a message is printed and logoAnu stays at its previous
            // value, which may be null. The Animator below is built from it anyway.
            try {
                this.logoAnu = AnuLoader.load("/anu/logo.anu", false, Locale.getResources());
            } catch (Exception e) {
                System.out.println("teachAnu error!");
            }

            // Centred on screen; render steps it one frame per call and switches to the title
            // screen (25) after its last frame.
            this.animPlayer = new Animator(this.logoAnu, Screen.width >> 1, Screen.height >> 1);
            this.animPlayer.setAnimation(0);
            this.animPlayer.setFrame(0);
            return;
        case 23:
            if(this.gameState.soundOn) {
                this.gameState.stopSound((byte)1);
                this.gameState.loadSound((byte)1, (byte)2);
                this.gameState.playSound((byte)1);
            }

            this.stage = new StageBoard(this, this.gameState);
            this.pointerDirImage = ImageLoader.load("images/pointer_dir");
            this.arrowDirImage = ImageLoader.load("images/arrow");
            this.dialogImage = ImageLoader.load("images/dialog");
            this.pauseImage = ImageLoader.load("images/pause");
            this.rainImage = ImageLoader.load("images/rain");
            this.backLayer0 = ImageLoader.load("images/back00_spring");

            try {
                this.teachAnu = AnuLoader.load("/anu/teach.anu", false, Locale.getResources());
            } catch(Exception e) {
                System.out.println("teachAnu error!");
            }

            // Tutorial animation drawn at (120, 150); drawTutorial loops a range of its frames for
            // each tutorial step.
            this.animPlayer = new Animator(this.teachAnu, 120, 150);
            this.animPlayer.setAnimation(0);
            this.animPlayer.setFrame(0);
            this.headHuliImage = ImageLoader.load("images/head_huli");
            return;
        case 25:
            if(this.gameState.soundOn) {
                this.gameState.stopSound((byte)1);
                this.gameState.loadSound((byte)1, (byte)2);
                this.gameState.playSound((byte)1);
            }

            this.titleImage = ImageLoader.load("images/title");
            return;
        case 27:
        case 29:
        case 31:
        case 35:
        // These screens load nothing of their own and fall through to the cover images below.
        case 39:
            break;
        case 33:
            this.end00Image = ImageLoader.load("images/end_00");
            this.end01Image = ImageLoader.load("images/end_01");
            this.end02Image = ImageLoader.load("images/end_02");
            this.end03Image = ImageLoader.load("images/end_03");
            return;
        case 42:
            this.exitBackImage = ImageLoader.load("logo/exit_back");
            return;
        default:
            return;
        }

        // cover menu resources
        this.tileOffsetX = 0;
        // Shared cover-menu images for the menu screens; leaving 37 or 38 with releaseOld set
        // drops them again.
        this.borderTile = ImageLoader.load("images/cover_ui_00");
        this.bgTile = ImageLoader.load("images/cover_ui_01");
        this.coverUi2 = ImageLoader.load("images/cover_ui_02");
        this.coverUi3 = ImageLoader.load("images/cover_ui_03");
        this.coverUi4 = ImageLoader.load("images/cover_ui_04");
        this.coverMusicImage = ImageLoader.load("images/cover_music");
        this.cornerImage = ImageLoader.load("images/cover_button");
        this.lockImage = ImageLoader.load("images/word_lock");
        this.helpAboutImage = ImageLoader.load("images/help_about");
        this.rankScoreImage = ImageLoader.load("images/rank_score");
        this.rankImage = ImageLoader.load("images/rank");
        this.bigNumberImage = ImageLoader.load("images/big_number");
        this.pointerDirImage = ImageLoader.load("images/pointer_dir");
        this.choiceImage = ImageLoader.load("images/choice_ui");
        this.arrowSprite = new AnimSprite(new SpriteTemplate("/sprite/choice_ui.sprite", this.choiceImage));
        this.coverHeroSprite.setAnim(1);
        this.coverHeroSprite.setFrame(0);
    }

	/**
	 * Loads all shared UI images and sprites, then builds a fresh stage for the current season,
	 * level and game mode. Finally it places the view, the hero sprite and the hero for the
	 * chosen scroll mode. It reads gameState and character and does not create them, so both must
	 * be set before the call.
	 */
	private void initLevel(){
		keyImage = ImageLoader.load("images/key");
		 // Cache the main menu frames
		borderTile = ImageLoader.load("images/cover_ui_00");
		bgTile = ImageLoader.load("images/cover_ui_01");
		coverUi2 = ImageLoader.load("images/cover_ui_02");
		coverUi3 = ImageLoader.load("images/cover_ui_03");
		coverUi4 = ImageLoader.load("images/cover_ui_04");
		 // Cache UI glyphs for HUD rendering
		lifeImage = ImageLoader.load("images/ui_life");
		bigNumberImage = ImageLoader.load("images/big_number");
		smallNumberImage = ImageLoader.load("images/number_sm");
		 // Cache the warning exclamation sprite
		alertImage = ImageLoader.load("images/tan_hao");
		alertSprite = new AnimSprite(new SpriteTemplate("/sprite/tan_hao.sprite",
				alertImage));
		successImage = ImageLoader.load("images/success");
		dialogImage = ImageLoader.load("images/dialog");
		heartImage = ImageLoader.load("images/heart");
		heartSprite = new AnimSprite(new SpriteTemplate("/sprite/heart.sprite",
				heartImage));
		heartSprite.setAnim(0);
		heartSprite.setFrame(3);
		directionTipImage = ImageLoader.load("images/direction_tip");
		directionTipSprite = new AnimSprite(new SpriteTemplate(
				"/sprite/direction_tip.sprite", directionTipImage));
		countdownImage = ImageLoader.load("images/123");
		 // Countdown animation shown before play starts
		countdownSprite = new AnimSprite(new SpriteTemplate("/sprite/start123.sprite",
				countdownImage));
		redFlashImage = ImageLoader.load("images/red_flash");
		gameUiImage = ImageLoader.load("images/game_ui_00");
		scoreImage = ImageLoader.load("images/score");
		weaponLightImage = ImageLoader.load("images/weapon_light");
		weaponLightTemplate = new SpriteTemplate("/sprite/weapon_light.sprite",
				weaponLightImage);
		// Each HUD slot shares the one weaponLightTemplate and shows animation i, so
		// hudItems[0..2] use animations 0, 1 and 2.
		for (int i = 0; i<hudItems.length; ++i) {
			hudItems[i] = new AnimSprite(weaponLightTemplate);
			hudItems[i].setAnim(i);
			hudItems[i].setFrame(0);
		}
		 // Preload the continue button image; the result is not kept
		ImageLoader.load("images/button_continue");
		barImage = ImageLoader.load("images/bar");
		numberMapTipImage = ImageLoader.load("images/number_map_tip");
		uiHeadImage = ImageLoader.load("images/ui_head");
		uiHeadTemplate = new SpriteTemplate("/sprite/ui_head.sprite",uiHeadImage);

		// Only indexes 1 to 3 are filled. uiHeadSprites[0] stays null, so any code that reads it
		// must skip or guard index 0.
		for(int i = 1; i <= 3; ++i) {
			uiHeadSprites[i] = new AnimSprite(uiHeadTemplate);
		}
		freshPointSprite = new AnimSprite(new SpriteTemplate("/sprite/fresh_point.sprite",
				gameUiImage));
		new SpriteTemplate("/sprite/button.sprite", dialogImage);
		pointerDirImage = ImageLoader.load("images/pointer_dir");
		pointerDirSprite = new AnimSprite(new SpriteTemplate("/sprite/pointer_dir.sprite",
				pointerDirImage));
		arrowImage = ImageLoader.load("images/arrow");
		pointerArrowSprite = new AnimSprite(new SpriteTemplate("/sprite/pointer_arrow_dir.sprite",
				arrowImage));
		pointerArrowSprite.setAnim(0);
		pointerArrowSprite.setFrame(0);
		pauseImage = ImageLoader.load("images/pause");
		GameConfig.soundEnabled = true;
		// Game
		stage = new StageBoard(this, gameState);
		// Three hearts per level, reset each time initLevel runs.
		gameState.maxHearts = 3;
		// playState is set to 3 here and set to 3 again after the season switch. Between the two
		// writes, the stage and its content are loaded.
		StageBoard.attackMode = 0;
		StageBoard.playState = 3;
		// The jump state is cleared so a jump under way when the last level ended does not carry
		// over.
		character.jumping = false;
		character.jumpTick = 0;
		stage.scriptIdle = true;
		// Set character initial state.
		character.pose = -1;
		headHeroImage = ImageLoader.load("images/head_hero");
		headHuliImage = ImageLoader.load("images/head_huli");
		/** Select each level resource to load. */
		switch (gameState.season) {
		case 0:{
			dandelionImage = ImageLoader.load("images/dandelion");
			// tier is set to 3 in every season.
			gameState.tier = 3;
			// heroSprite is cleared and then set straight away to the season sprite, so only the
			// second assignment has any effect.
			heroSprite = null;
			heroSprite = springSprite;
			// Spring is the only season with a third background layer, and renderGame draws
			// backLayer2 only for season 0.
			backLayer0 = ImageLoader.load("images/back00_spring");
			backLayer1 = ImageLoader.load("images/back01_spring");
			backLayer2 = ImageLoader.load("images/back02_spring");
			seasonButtonImage = ImageLoader.load("images/button_spring");
			// Levels 0-2 get longer as they go in story mode (50, 100 and 150 rows). Challenge
			// mode uses 200 rows. Level 3 is the boss level.
			switch (gameState.level) {
			case 0: {
				// Choose the scroll distance per difficulty
				if(GameState.gameMode == 0){
					stage.rowCount = 50;
				}else{
					stage.rowCount = 200;
				}
				// Set the scroll mode.
				mode = 8;
				// Board kinds allowed on this level. In every branch the board, monster and spawn
				// lists are handed to the stage before loadSprites is called.
				int[] boardTypes = new int[] { 4, 3, 6, 2, 0, 8, 12};

				// Spring level 0 has no monster list, so loadMonsterTypes is not called and the
				// fresh StageBoard keeps whatever list it starts with.
				int[] eatPos = new int[] { 1 };

				stage.loadBoardTypes(boardTypes);
				stage.setSpawnPool(eatPos);
				// Build sprites for the new level content
				stage.loadSprites();
				break;
			}
			case 1: {
				// Choose the scroll distance per difficulty
				if (GameState.gameMode == 0) {
					stage.rowCount = 100;
				} else {
					stage.rowCount = 200;
				}
				// Set the scroll mode.
				mode = 2;
				int[] boardTypes = new int[] { 0, 1, 2, 3, 4, 6, 8, 12};

				int[] monsterTypes = new int[]{1, 2};
				// Item kinds the stage may spawn; across all levels these lists hold 1 to 4
				// entries, each from 1 to 4.
				int[] eatPos = new int[] {1, 2, 4
				};

				stage.loadBoardTypes(boardTypes);
				stage.loadMonsterTypes(monsterTypes);
				stage.setSpawnPool(eatPos);
				stage.loadSprites();
				// goodsBullet's action is chosen per level after loadSprites; the levels without
				// these calls leave it unchanged.
				stage.goodsBullet.setAnim(2);
				stage.goodsBullet.setFrame(0);
				break;
			}
			case 2: {
				// Choose the scroll distance per difficulty
				if(GameState.gameMode == 0){
					stage.rowCount = 150;
				}else{
					stage.rowCount = 200;
				}
				// Set the scroll mode.
				mode = 2;
				int[] boardTypes = new int[] { 0, 1, 2, 3, 4, 6, 8, 12};

				int[] monsterTypes = new int[]{1, 2};
				int[] eatPos = new int[] {1, 2, 3
				};

				stage.loadBoardTypes(boardTypes);
				stage.loadMonsterTypes(monsterTypes);
				stage.setSpawnPool(eatPos);
				// Build sprites for the new level content
				stage.loadSprites();
				break;
			}
			case 3: {
				// Boss portrait for this season; leaving scene 11 or 44 with releaseOld set drops
				// all four season portraits together.
				headBossSpring = ImageLoader.load("images/head_boss_spring");
				// theme is never read, so the boss length does not vary with the game mode.
				final int theme = GameState.gameMode;
				// The boss level always has the full length
				stage.rowCount = 200;
				// Set the scroll mode.
				mode = 8;
				int[] boardTypes = new int[] { 0, 1, 2, 3, 4, 5, 6, 8, 12};

				int[] eatPos = new int[] {1, 3, 4
				};
				
				stage.loadBoardTypes(boardTypes);
				stage.setSpawnPool(eatPos);
				// Build sprites for the new level content
				stage.loadSprites();
				stage.goodsBullet.setAnim(2);
				stage.goodsBullet.setFrame(0);
				stage.bossMaxLives = 12;
				// The boss level starts with bossLives equal to bossMaxLives, which is 12 in every
				// season.
				stage.bossLives = stage.bossMaxLives;
				// If the banner fails to load, the error is only printed and wordAnu keeps
				// whatever value it had before. The Animator is still created with that value.
				try{
					wordAnu = AnuLoader.load("/anu/word_spring.anu", false, Locale.getResources());
				}catch(Exception e){
					System.out.println("wordAnu error!");
				}
				// The season banner is centred horizontally at y 190; each boss level rebuilds
				// animPlayer with its own banner.
				animPlayer = new Animator(wordAnu, Screen.width/2, 190);
				animPlayer.setAnimation(0);
				animPlayer.setFrame(0);
				break;
			}
			default:
				break;
            }
			break;
		}
		case 1:{
			rainImage = ImageLoader.load("images/rain");
			gameState.tier = 3;
			heroSprite = summerSprite;
			backLayer0 = ImageLoader.load("images/back00_summer");
			backLayer1 = ImageLoader.load("images/back01_summer");
			seasonButtonImage = ImageLoader.load("images/button_summer");
			switch (gameState.level) {
			case 0: {
				if(GameState.gameMode == 0){
					stage.rowCount = 50;
				}else{
					stage.rowCount = 200;
				}
				// Set the scroll mode.
				mode = 2;
				// Summer level 0 scrolls up (mode 2) and allows only monster type 0.
				int[] boardTypes = new int[] { 0, 1, 6, 8, 12};

				int[] monsterTypes = new int[]{0};
				int[] eatPos = new int[] {1, 2
				};

				stage.loadBoardTypes(boardTypes);
				stage.loadMonsterTypes(monsterTypes);
				stage.setSpawnPool(eatPos);
				stage.loadSprites();
				break;
			}
			case 1: {
				if (GameState.gameMode == 0) {
					stage.rowCount = 100;
				} else {
					stage.rowCount = 200;
				}
				// Set the scroll mode.
				mode = 2;
				int[] boardTypes = new int[] { 0, 2, 6, 8, 12};
				int[] monsterTypes = new int[]{0, 1, 6};
				int[] eatPos = new int[] {1, 2
				};

				stage.loadBoardTypes(boardTypes);
				stage.loadMonsterTypes(monsterTypes);
				stage.setSpawnPool(eatPos);
				stage.loadSprites();
				break;
			}
			case 2: {
				if(GameState.gameMode == 0){
					stage.rowCount = 150;
				}else{
					stage.rowCount = 200;
				}
				// Set the scroll mode.
				mode = 2;
				int[] boardTypes = new int[] { 0, 2, 6, 8, 12};
				int[] monsterTypes = new int[]{0, 5};
				int[] eatPos = new int[] {1, 2, 4
				};

				stage.loadBoardTypes(boardTypes);
				stage.loadMonsterTypes(monsterTypes);
				stage.setSpawnPool(eatPos);
				// Build sprites for the new level content
				stage.loadSprites();
				stage.goodsBullet.setAnim(1);
				stage.goodsBullet.setFrame(0);
				break;
			}
			case 3: {
				headBossSummer = ImageLoader.load("images/head_boss_summer");
				final int theme = GameState.gameMode;
				// The boss level always has the full length
				stage.rowCount = 200;
				// Set the scroll mode.
				mode = 2;
				int[] boardTypes = new int[] { 0, 1, 2, 3, 4, 6, 8, 12};
				int[] monsterTypes = new int[]{0, 1, 6};
				
				int[] eatPos = new int[] {1, 2, 3, 4
				};
				
				stage.loadBoardTypes(boardTypes);
				stage.loadMonsterTypes(monsterTypes);
				stage.setSpawnPool(eatPos);
				// Build sprites for the new level content
				stage.loadSprites();
				stage.goodsBullet.setAnim(0);
				stage.goodsBullet.setFrame(0);
				stage.bossMaxLives = 12;
				stage.bossLives = stage.bossMaxLives;
				try{
					wordAnu = AnuLoader.load("/anu/word_summer.anu", false, Locale.getResources());
				}catch(Exception e){
					System.out.println("wordAnu error!");
				}
				animPlayer = new Animator(wordAnu, Screen.width/2, 190);
				animPlayer.setAnimation(0);
				animPlayer.setFrame(0);
				break;
			}
			default:
				break;
			}
			break;
		}
		case 2: {
			leafImage = ImageLoader.load("images/leaf");
			gameState.tier = 3;
			heroSprite = null;
			heroSprite = autumnSprite;
			backLayer0 = ImageLoader.load("images/back00_autumn");
			backLayer1 = ImageLoader.load("images/back01_autumn");
			seasonButtonImage = ImageLoader.load("images/button_autumn");
			switch (gameState.level) {
			case 0: {
				if(GameState.gameMode == 0){
					stage.rowCount = 50;
				}else{
					stage.rowCount = 200;
				}
				// Set the scroll mode.
				mode = 8;
				int[] boardTypes = new int[] { 0, 2, 5, 6, 8, 11, 12};

				int[] monsterTypes = new int[]{2};
				int[] eatPos = new int[] {1, 2
				};

				stage.loadBoardTypes(boardTypes);
				stage.loadMonsterTypes(monsterTypes);
				stage.setSpawnPool(eatPos);
				// Build sprites for the new level content
				stage.loadSprites();
				break;
			}
			case 1: {
				if (GameState.gameMode == 0) {
					stage.rowCount = 100;
				} else {
					stage.rowCount = 200;
				}
				// Set the scroll mode.
				mode = 8;
				int[] boardTypes = new int[] { 0, 1, 2, 3, 4, 5, 6, 8, 11, 12};
				int[] monsterTypes = new int[]{0, 5, 4};
				int[] eatPos = new int[] {1, 2, 3
				};

				stage.loadBoardTypes(boardTypes);
				stage.loadMonsterTypes(monsterTypes);
				stage.setSpawnPool(eatPos);
				// Build sprites for the new level content
				stage.loadSprites();
				break;
			}
			case 2: {
				if(GameState.gameMode == 0){
					stage.rowCount = 150;
				}else{
					stage.rowCount = 200;
				}
				// Set the scroll mode.
				mode = 8;
				int[] boardTypes = new int[] { 6, 0, 8, 11, 12};
				int[] monsterTypes = new int[]{5, 2};
				int[] eatPos = new int[] {1, 2, 3, 4
				};

				stage.loadBoardTypes(boardTypes);
				stage.loadMonsterTypes(monsterTypes);
				stage.setSpawnPool(eatPos);
				// Build sprites for the new level content
				stage.loadSprites();
				stage.goodsBullet.setAnim(0);
				stage.goodsBullet.setFrame(0);
				break;
			}
			case 3: {
				headBossAutumn = ImageLoader.load("images/head_boss_autumn");
				final int theme = GameState.gameMode;
				// The boss level always has the full length
				stage.rowCount = 200;
				// Set the scroll mode.
				mode = 8;
				int[] boardTypes = new int[] { 0, 1, 2, 3, 4, 6, 8, 11, 12};
				int[] monsterTypes = new int[]{0, 3, 4};
				
				int[] eatPos = new int[] {1, 2, 3, 4
				};
				
				stage.loadBoardTypes(boardTypes);
				stage.loadMonsterTypes(monsterTypes);
				stage.setSpawnPool(eatPos);
				// Build sprites for the new level content
				stage.loadSprites();
				stage.goodsBullet.setAnim(1);
				stage.goodsBullet.setFrame(0);
				stage.bossMaxLives = 12;
				stage.bossLives = stage.bossMaxLives;
				try{
					wordAnu = AnuLoader.load("/anu/word_autumn.anu", false, Locale.getResources());
				}catch(Exception e){
					System.out.println("wordAnu error!");
				}
				animPlayer = new Animator(wordAnu, Screen.width/2, 190);
				animPlayer.setAnimation(0);
				animPlayer.setFrame(0);
				break;
			}
			default:
				break;
			}
			break;
		}
		case 3: {
			snowImage = ImageLoader.load("images/snow");
			gameState.tier = 3;
			heroSprite = null;
			heroSprite = winterSprite;
			backLayer0 = ImageLoader.load("images/back00_winter");
			backLayer1 = ImageLoader.load("images/back01_winter");
			seasonButtonImage = ImageLoader.load("images/button_winter");
			switch (gameState.level) {
			case 0: {
				if(GameState.gameMode == 0){
					stage.rowCount = 50;
				}else{
					stage.rowCount = 200;
				}
				// Set the scroll mode.
				mode = 2;
				int[] boardTypes = new int[] { 0, 2, 6, 8, 9, 12};

				int[] monsterTypes = new int[]{3};
				int[] eatPos = new int[] {1, 2
				};

				stage.loadBoardTypes(boardTypes);
				stage.loadMonsterTypes(monsterTypes);
				stage.setSpawnPool(eatPos);
				// Build sprites for the new level content
				stage.loadSprites();
				break;
			}
			case 1: {
				if (GameState.gameMode == 0) {
					stage.rowCount = 100;
				} else {
					stage.rowCount = 200;
				}
				// Set the scroll mode.
				mode = 8;
				int[] boardTypes = new int[] { 0, 1, 2, 5, 6, 8, 11, 12};
				int[] monsterTypes = new int[]{3, 4};
				int[] eatPos = new int[] {1, 2, 3, 4
				};

				stage.loadBoardTypes(boardTypes);
				stage.loadMonsterTypes(monsterTypes);
				stage.setSpawnPool(eatPos);
				// Build sprites for the new level content
				stage.loadSprites();
				stage.goodsBullet.setAnim(2);
				stage.goodsBullet.setFrame(0);
				break;
			}
			case 2: {
				if(GameState.gameMode == 0){
					stage.rowCount = 150;
				}else{
					stage.rowCount = 200;
				}
				// Set the scroll mode.
				mode = 2;
				int[] boardTypes = new int[] { 0, 1, 2, 6, 8, 9, 11, 12};
				int[] monsterTypes = new int[]{3, 5};
				int[] eatPos = new int[] {1, 2, 3, 4
				};

				stage.loadBoardTypes(boardTypes);
				stage.loadMonsterTypes(monsterTypes);
				stage.setSpawnPool(eatPos);
				// Build sprites for the new level content
				stage.loadSprites();
				stage.goodsBullet.setAnim(1);
				stage.goodsBullet.setFrame(0);
				break;
			}
			case 3: {
				headBossWinter = ImageLoader.load("images/head_boss_winter");
				final int theme = GameState.gameMode;
				// The boss level always has the full length
				stage.rowCount = 200;
				// Set the scroll mode.
				mode = 8;
				int[] boardTypes = new int[] { 0, 1, 2, 5, 6, 8, 9, 11, 12};
				int[] monsterTypes = new int[]{6};
				
				int[] eatPos = new int[] {1, 2, 3, 4
				};
				
				stage.loadBoardTypes(boardTypes);
				stage.loadMonsterTypes(monsterTypes);
				stage.setSpawnPool(eatPos);
				// Build sprites for the new level content
				stage.loadSprites();
				stage.goodsBullet.setAnim(0);
				stage.goodsBullet.setFrame(0);
				stage.bossMaxLives = 12;
				stage.bossLives = stage.bossMaxLives;
				try{
					wordAnu = AnuLoader.load("/anu/word_winter.anu", false, Locale.getResources());
				}catch(Exception e){
					System.out.println("wordAnu error!");
				}
				animPlayer = new Animator(wordAnu, Screen.width/2, 190);
				animPlayer.setAnimation(0);
				animPlayer.setFrame(0);
				break;
			}
			default:
				break;
			}
			break;
		}
		default:
			break;
		}
		// The level opens with transitioning set and pause cleared. While transitioning is set,
		// update skips the scrolling and the goal checks.
		stage.transitioning = true;
		stage.paused = false;
		stage.enabled = true;
		StageBoard.playState = 3;
		// Only modes 2 and 8 are handled; any other value leaves scrollStep, baseX, baseY,
		// heroSprite and the hero's offsets unchanged from before.
		switch (mode) {
		case 2:
			// Start at the last row and scroll upwards
			scrollStep = -3;
			baseX = 0;
			// baseY starts 200 above the last board, so the view opens at the bottom of the stage.
			// Example: a last board at y 9000 gives baseY 8800, and a level 0 hero is placed at y
			// 8810.
			baseY = stage.boards[stage.rowCount - 1].getY() - 200;
			if(gameState.level == 0){
				// heroSprite is one of the four season sprites picked in the season switch. Those
				// fields are not assigned in this routine, so they must be set before initLevel
				// runs.
				heroSprite.setAnim(7);
				heroSprite.setFrame(0);
				heroSprite.setPosition(stage.boards[0].getX(), baseY+10);
				character.offsetX = 0;
				character.offsetY = 5;
			}else{
				heroSprite.setAnim(9);
				heroSprite.setFrame(0);
				// Later levels stand the hero on the last board at its y minus its height plus 3;
				// a board at y 9000 and 20 px tall puts the hero at 8983.
				heroSprite.setPosition(stage.boards[stage.rowCount-1].getX(), stage.boards[stage.rowCount-1].getY()-stage.boards[stage.rowCount-1].getHeight()+3);
				character.offsetX = 0;
				character.offsetY = 0;
			}
			// The hero starts moving in both modes; the direction tip uses action 1 here and
			// action 0 for mode 8.
			character.moving = true;
			directionTipSprite.setAnim(1);
			directionTipSprite.setFrame(0);
			break;
		case 8:
			// Start at the first row and scroll downwards
			scrollStep = 3;
			baseX = 0;
			// The view starts at the top; later levels stand the hero on board 0 at its y minus
			// its height plus 3.
			baseY = 0;
			if(gameState.level == 0){
				heroSprite.setAnim(7);
				heroSprite.setFrame(0);
				heroSprite.setPosition(stage.boards[0].getX(), baseY+10);
				character.offsetX = 0;
				character.offsetY = 5;
			}else{
				heroSprite.setAnim(9);
				heroSprite.setFrame(0);
				heroSprite.setPosition(stage.boards[0].getX(), stage.boards[0].getY()-stage.boards[0].getHeight()+3);
				character.offsetX = 0;
				character.offsetY = 0;
			}
			character.moving = true;
			directionTipSprite.setAnim(0);
			directionTipSprite.setFrame(0);
			break;
		default:
			break;
		}
		if (mode == 2) {
			character.active = false;
			return;
		}
		character.active = true;
	}

    /**
     * Resets the clip to the full screen before the fill, so the black covers everything even if
     * an earlier draw left a smaller clip. render calls it before every scene, and the ending's
     * last card calls it again.
     */
    public final void fillScreen()
    {
        graphics.setClip(0, 0, Screen.width, Screen.height);
        Painter.fillRect(graphics, 0, 0, Screen.width, Screen.height, 0x000000);
    }

    /**
     * Draws the current text page line by line. In scenes 11 and 20 it first places the text from
     * textMode and page parity: textMode 0 at y 10, textMode 1 at y 225. Even pages draw image on
     * the left and start text at x 70; odd pages draw image1 on the right and start text at x 15.
     * Other scenes keep the positions already in gameState, for example those from alignStoryText.
     * Null images are skipped, and every call in this class passes nulls.
     */
    public final void drawSpeechBubble(Image image, Image image1)
    {
        switch(GameState.scene)
        {
        case 11:
        case 20:
            switch(gameState.textMode)
            {
            case 0:
                gameState.startY = 10;
                gameState.textClipY = 10;
                break;

            case 1:
                gameState.startY = 225;
                gameState.textClipY = 225;
                break;
            }
            switch(gameState.pageIndex % 2)
            {
            case 0:
                gameState.drawX = 70;
                if(image != null)
                    Painter.drawImage(graphics, image, 10, gameState.textClipY, 20);
                break;

            case 1:
                gameState.drawX = 15;
                if(image1 != null)
                    Painter.drawImage(graphics, image1, (Screen.width - image1.getWidth()) - gameState.drawX, gameState.textClipY, 20);
                break;
            }
            break;
        }
        // only the lines that fall inside the visible text area are drawn
        for(int i = 0; i < gameState.textPages[gameState.pageIndex].length; i++)
        {
            int j;
            if((j = (gameState.startY + i * Screen.lineHeight) - gameState.scrollY) >= gameState.textClipY && j <= (gameState.textClipY + gameState.viewHeight) - Screen.lineHeight)
                Painter.drawString(graphics, gameState.textPages[gameState.pageIndex][i], gameState.drawX, j, 12414248, 0);
        }

    }

    // Draws the black bars of the current screen transition
    private void drawTransition() {
        if(!transitionRunning) {
            return;
        }

        // Type 6 has no case below, so a type 6 transition draws no bars while its phases run.
        Graphics g = graphics;

        // rowPitch is the pitch of horizontal bars, columnPitch the pitch of vertical bars, and
        // rowGrowth and columnGrowth are how much they grow per tick.
        switch(transitionType) {
            case 1: {
                // horizontal bars
                int count = Screen.height / rowPitch;
                int size;
                // With transitionOpening set the bars shrink from a full pitch toward zero
                // (opening); otherwise they grow from zero (closing).
                if(transitionOpening) {
                    size = rowPitch - transitionTick * rowGrowth;
                } else {
                    size = transitionTick * rowGrowth;
                }
                for(int row = 0; row < count; row++) {
                    Painter.fillRect(g, 0, row * rowPitch, Screen.width, size, 0);
                }
                return;
            }

            case 2: {
                // vertical bars
                int count = Screen.width / columnPitch;
                int size;
                if(transitionOpening) {
                    size = columnPitch - transitionTick * columnGrowth;
                } else {
                    size = transitionTick * columnGrowth;
                }
                for(int column = 0; column < count; column++) {
                    Painter.fillRect(g, column * columnPitch, 0, size, Screen.height, 0);
                }
                return;
            }

            case 3: {
                // horizontal bars growing from their centres, staggered by row
                int count = Screen.height / rowPitch;
                if(transitionOpening) {
                    int start = rowPitch / 2;
                    for(int row = 0; row < count; row++) {
                        // Row r starts shrinking r ticks late, so the bars clear from the top
                        // down. While tick < r the size exceeds the pitch and neighbouring bars
                        // overlap, each staying centred on start + r * pitch.
                        int size = rowPitch - (transitionTick - row) * rowGrowth;
                        Painter.fillRect(g, 0, start + row * rowPitch - size / 2, Screen.width, size, 0);
                    }
                    break;
                }
                // Closing counts rows up from the bottom band, and row r grows only once tick
                // passes r, so the cover rises from the bottom. Example with pitch 16 and growth 4
                // at tick 3: row 0 is 12 px tall, row 2 is 4 px and row 3 has size 0.
                int start = Screen.height - rowPitch / 2;
                for(int row = 0; row < count; row++) {
                    int size = (transitionTick - row) * rowGrowth;
                    Painter.fillRect(g, 0, start - row * rowPitch - size / 2, Screen.width, size, 0);
                }
                return;
            }

            case 4: {
                // vertical bars growing from their centres, staggered by column
                int count = Screen.width / columnPitch;
                if(transitionOpening) {
                    int start = columnPitch / 2;
                    for(int column = 0; column < count; column++) {
                        int size = columnPitch - (transitionTick - column) * columnGrowth;
                        Painter.fillRect(g, start + column * columnPitch - size / 2, 0, size, Screen.height, 0);
                    }
                    break;
                }
                // Same stagger along the width: the opening clears from the left, and the closing
                // starts at the right edge and moves left.
                int start = Screen.width - columnPitch / 2;
                for(int column = 0; column < count; column++) {
                    int size = (transitionTick - column) * columnGrowth;
                    Painter.fillRect(g, start - column * columnPitch - size / 2, 0, size, Screen.height, 0);
                }
                return;
            }

            case 5: {
                // grid of horizontal and vertical bars
                int columns = Screen.width / columnPitch;
                int rows = Screen.height / rowPitch;
                int width;
                int height;
                if(transitionOpening) {
                    width = columnPitch - transitionTick * columnGrowth;
                    height = rowPitch - transitionTick * rowGrowth;
                } else {
                    width = transitionTick * columnGrowth;
                    height = transitionTick * rowGrowth;
                }
                for(int column = 0; column < columns + 1; column++) {
                    Painter.fillRect(g, -1 + column * columnPitch - width / 2, 0, width, Screen.height, 0);
                }

                for(int row = 0; row < rows + 1; row++) {
                    Painter.fillRect(g, 0, -1 + row * rowPitch - height / 2, Screen.width, height, 0);
                }
                break;
            }
        }
    }

    /**
     * Draws the tutorial for gameState.tutorialStep: background, the tutorial animation, the
     * step's text and a portrait, then loops the animation inside that step's frame range. Steps 1
     * to 11 jump to the first frame of their range when the frame lies outside it, then advance
     * one frame per call and wrap at the end. For step 3, frame 20 goes to 21, frame 27 wraps back
     * to 14 and frame 5 jumps to 14. After step 11 the tutorial resets and hands over to the
     * loading screen.
     */
    private void drawTutorial() {
        Painter.drawImage(graphics, backLayer0, 0, -20, 20);
        animPlayer.draw(graphics);
        switch(gameState.tutorialStep)
        {
        case 0:
            gameState.alignStoryText();
            drawSpeechBubble(null, null);
            Painter.drawImage(graphics, headHuliImage, 234, 295, 40);
            // Unlike the later steps, step 0 leaves a frame outside 0 to 4 where it is instead of
            // jumping into the range.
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
            gameState.alignStoryText();
            drawSpeechBubble(null, null);
            Painter.drawImage(graphics, headHuliImage, 234, 295, 40);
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
            gameState.alignStoryText();
            drawSpeechBubble(null, null);
            Painter.drawImage(graphics, headHuliImage, 234, 295, 40);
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
            gameState.alignStoryText();
            drawSpeechBubble(null, null);
            Painter.drawImage(graphics, headHuliImage, 234, 295, 40);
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
            gameState.alignStoryText();
            drawSpeechBubble(null, null);
            Painter.drawImage(graphics, headHuliImage, 234, 295, 40);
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
            gameState.alignStoryText();
            drawSpeechBubble(null, null);
            Painter.drawImage(graphics, headHuliImage, 234, 295, 40);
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
            gameState.alignStoryText();
            drawSpeechBubble(null, null);
            Painter.drawImage(graphics, headHuliImage, 234, 295, 40);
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
            gameState.alignStoryText();
            drawSpeechBubble(null, null);
            Painter.drawImage(graphics, headHuliImage, 234, 295, 40);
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

        case 8:
            gameState.alignStoryText();
            drawSpeechBubble(null, null);
            Painter.drawImage(graphics, headHuliImage, 234, 295, 40);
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

        // Steps 8 to 11 share the range 69 to 85.
        case 9:
            gameState.alignStoryText();
            drawSpeechBubble(null, null);
            Painter.drawImage(graphics, headHuliImage, 234, 295, 40);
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
            gameState.alignStoryText();
            // Step 10 shows a two-way choice instead of the bubble; tutorialChoiceShown marks that
            // the choice is on screen.
            tutorialChoiceShown = true;
            Painter.drawImage(graphics, headHuliImage, 234, 295, 40);
            Painter.drawString(graphics, "\u542c\u660e\u767d\u4E86", 80, 245, 0x593622, 0);
            Painter.drawString(graphics, "\u518D\u542C\u4E00\u6B21", 80, 265, 0x593622, 0);
            // menuIndex 0 puts the arrow beside the first option (y 245); any other value puts it
            // beside the second (y 265).
            if(gameState.menuIndex == 0)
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
            gameState.alignStoryText();
            Painter.drawString(graphics, "\u795D\u60A8\u6E38\u620F\u6109\u5FEB!", 10, 245, 0x593622, 0);
            Painter.drawImage(graphics, headHuliImage, 234, 295, 40);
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

        default:
            gameState.alignStoryText();
            Painter.drawString(graphics, "\u795D\u60A8\u6E38\u620F\u6109\u5FEB!", 10, 245, 0x593622, 0);
            Painter.drawImage(graphics, headHuliImage, 234, 295, 40);
            // Past the last step: the step and the animation reset and the tutorial leaves for
            // scene 7. Choosing entry 0 at step 10 cleared playTutorial, so leaving 23 releases
            // the tutorial and the loading screen then opens the map.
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

    /**
     * Advances and draws one frame of play. stage.update and character.update run here before
     * drawing, so the game logic steps once per render. Back to front: background, boards, boss
     * bullets, score popup, countdown and direction tip, weather and foreground, corner buttons,
     * top bar, hero, bullets, score, HUD items, progress gauge, hurt flash, bonus and pause panel.
     * The end checks and the bottom overlay come last.
     */
    private void renderGame() {
        Painter.drawImage(graphics, backLayer0, 0, 0, 20);
        stage.update();
        character.update();
        stage.drawBoards();
        stage.drawBossBullets();
        if (this.stage.scorePopup) {
            ++this.stage.popupTimer;
            // The popup shows while popupTimer runs 1 to 9 and then both fields reset. Its y sits
            // 56 px above the hero in view space and jitters by random.nextInt() % 10, which
            // ranges from -9 to 9.
            if (this.stage.popupTimer < 10) {
                Painter.drawString(
                    graphics,
                    (new StringBuffer()).append("+ ").append(this.stage.popupScore)
                        .toString(),
                    this.heroSprite.getX(), this.heroSprite.getY()
                                           - this.baseY - 56 + this.gameState.random.nextInt()
                                               % 10, 16777215, 17);
            } else {
                this.stage.popupTimer = 0;
                this.stage.scorePopup = false;
            }
        }

        if (this.stage.countdownActive) {
            this.stage.drawCountdown();
        }

        if (this.stage.directionTipActive) {
            this.stage.drawDirectionTip();
        }

        // While the stage moves, gameState scrolls one step per frame: direction 0 scrolls down
        // and any other value scrolls up.
        if (this.stage.moving) {
            if (this.gameState.direction == 0) {
                this.gameState.scrollDown();
            } else {
                this.gameState.scrollUp();
            }
        }

        switch (this.gameState.season) {
            case 0:
                Config
                    .drawDandelions(graphics, this.dandelionImage, Screen.width, Screen.height);
                // graphics.drawImage takes the Graphics anchor flags: 20 is TOP|LEFT and 36 is
                // BOTTOM|LEFT, so backLayer1 rests on the bottom edge of the screen.
                graphics.drawImage(this.backLayer2, 0, 0, 20);
                graphics.drawImage(this.backLayer1, 0, Screen.height, 36);
                break;
            case 1:
                Config.drawRain(graphics, this.rainImage, Screen.width, Screen.height);
                // The summer foreground is three slices of backLayer1: a left piece just above the
                // bottom strip, a right piece anchored bottom-right (40) and a 240 by 51 strip
                // along the bottom.
                Painter.drawRegion(graphics, this.backLayer1, 0, Screen.height - 51, 0, 3, 19, 51, (byte)0, 36);
                Painter.drawRegion(graphics, this.backLayer1, Screen.width, Screen.height - 51, 261, 0, 20, 63, (byte)0, 40);
                Painter.drawRegion(graphics, this.backLayer1, 0, Screen.height, 20, 0, 240, 51, (byte)0, 36);
                break;
            case 2:
                Config.drawLeaves(graphics, this.leafImage, Screen.width, Screen.height);
                // Autumn stacks six slices of backLayer1 in two columns: two pieces high on the
                // sides, two above the last 38 px and two along the bottom edge.
                Painter.drawRegion(graphics, this.backLayer1, 0, Screen.height - 38 - 48, 0, 0, 15, 61, (byte)0, 36);
                Painter.drawRegion(graphics, this.backLayer1, Screen.width, Screen.height - 38 - 44, 15, 6, 37, 56, (byte)0, 40);
                Painter.drawRegion(graphics, this.backLayer1, 0, Screen.height - 38, 91, 15, 48, 48, (byte)0, 36);
                Painter.drawRegion(graphics, this.backLayer1, Screen.width, Screen.height - 38, 67, 17, 22, 46, (byte)0, 40);
                Painter.drawRegion(graphics, this.backLayer1, 0, Screen.height, 0, 65, 139, 37, (byte)0, 36);
                Painter.drawRegion(graphics, this.backLayer1, Screen.width, Screen.height, 0, 102, 100, 39, (byte)0, 40);
                break;

            case 3:
                // Winter needs only two slices of backLayer1, a wide left piece and a narrow right
                // piece, both on the bottom edge.
                Config.drawSnow(graphics, this.snowImage, Screen.width, Screen.height);
                Painter.drawRegion(graphics, this.backLayer1, 0, Screen.height, 0, 0, 132, 49, (byte)0, 36);
                Painter.drawRegion(graphics, this.backLayer1, Screen.width, Screen.height, 133, 0, 34, 49, (byte)0, 40);
                break;
        }

        // The two corner buttons are the slices at x 16 to 51 and 52 to 87 of the season button
        // sheet, each set 3 px in from its side.
        Painter.drawRegion(graphics, this.seasonButtonImage, 3, Screen.height - 6, 16, 0, 36, 26, (byte)0, 36);
        Painter.drawRegion(graphics, this.seasonButtonImage, Screen.width - 3, Screen.height - 6, 52, 0, 36, 26, (byte)0, 40);

        // top bar, blinking while the flash effect runs
        int i1;
        // Fifteen 16 px tiles (x = i << 4) span 240 px. During a hurt flash, the even frames below
        // 14 swap in gameUiImage, so the bar blinks seven times.
        for (i1 = 0; i1 < 15; ++i1) {
            if (hurtFlashActive && this.flashFrame < 14 && this.flashFrame % 2 == 0) {
                Painter.drawClip(graphics, this.gameUiImage, i1 << 4, 0, 8, 0, 16, 26, 20);
            } else {
                Painter.drawClip(graphics, this.seasonButtonImage, i1 << 4, 0, 0, 0, 16, 26, 20);
            }
        }

        character.draw();

        stage.drawBullets();

        progressNumber = stage.progress * 10 + stage.progressFine;
        Painter.drawImage(graphics, scoreImage, 90, 11, 20);
        Painter.drawNumber(graphics, smallNumberImage, progressNumber, 130, 11, 5, 5, 0, false, 20);

        for(int j2 = 0; j2 < hudItems.length; j2++) {
            // 0xb4 is 180, so the three items sit at x 180, 200 and 220.
            hudItems[j2].drawAt(graphics, 0xb4 + j2 * 20, 20);
        }

        // vertical progress gauge on the right side
        if (GameState.hudStyle == 0) {
            // Gauge frame: a top cap at y 50, 25 segments of 8 px from y 56 to 248, and a bottom
            // cap at 256.
            Painter.drawClip(graphics, this.seasonButtonImage, Screen.width - 20, 50, 88, 0, 9, 6, 20);

            int i2;
            for (i2 = 0; i2 < 25; ++i2) {
                Painter.drawClip(graphics, this.seasonButtonImage, Screen.width - 20, 56 + (i2 << 3), 88, 7, 9, 8, 20);
            }
            Painter.drawClip(graphics, this.seasonButtonImage, Screen.width - 20, 256, 97, 9, 9, 7, 20);
            // gaugeLevel scales progress to 25 segments against progressMax - 10: progress 45 with
            // progressMax 100 gives 45 * 25 / 90 = 12. Once it reaches 25 or more, the next frame
            // holds it at 25.
            if (this.stage.gaugeLevel < 25) {
                this.stage.gaugeLevel = this.stage.progress * 25 / (this.stage.progressMax - 10);
            } else {
                this.stage.gaugeLevel = 25;
            }
            switch (mode) {
                case 2:
                    // Scrolling up (mode 2) fills from the bottom, segments 25 - gaugeLevel to 24.
                    // The fresh-point marker sits at the top and the hero marker at the fill's top
                    // edge.
                    for (i2 = 25 - this.stage.gaugeLevel; i2 < 25; ++i2) {
                        Painter.drawClip(graphics, this.seasonButtonImage, Screen.width - 20, 56 + (i2 << 3), 97, 0, 9, 8, 20);
                    }
                    this.freshPointSprite.drawAt(graphics, Screen.width - 20 + 4, 64);
                    this.freshPointSprite.nextFrame();
                    Painter.drawClip(graphics, this.gameUiImage, Screen.width - 17, 56 + (25 - this.stage.gaugeLevel << 3) - 15, 0, 0, 8, 15, 20);
                    break;

                case 8:
                    int i4;
                    // Scrolling down (mode 8) fills from the top; the fresh-point marker sits at
                    // the bottom, y 256, and the hero marker at the fill's lower edge.
                    for (i4 = 0; i4 < this.stage.gaugeLevel; ++i4) {
                        Painter.drawClip(graphics, this.seasonButtonImage, Screen.width - 20, 56 + (i4 << 3), 97, 0, 9, 8, 20);
                    }

                    this.freshPointSprite.drawAt(graphics, Screen.width - 20 + 4, 256);
                    this.freshPointSprite.nextFrame();
                    Painter.drawClip(graphics, this.gameUiImage, Screen.width - 17, 56 + (this.stage.gaugeLevel << 3) - 9, 0, 0, 8, 15, 20);
                    break;
            }
        }

        int j1;
        // The flash lasts 35 frames. Frames 0 to 6 draw the red edge strips only on frames 0, 3
        // and 6. Frames 7 to 34 draw them every frame, each side sliding 1 px further out per
        // frame, from 0 to 27 px. Each side is 15 strips from y 26 down, the right one drawn with
        // transform 2 and anchored TOP|RIGHT (24).
        if (hurtFlashActive) {
            if (this.flashFrame == 0) {
                this.flashOffset = 0;
            }

            if (this.flashFrame < 7) {
                if (this.flashFrame % 3 == 0) {
                    for (j1 = 0; j1 < 15; ++j1) {
                        graphics.drawImage(redFlashImage, 0, 26 + (j1 * redFlashImage.getHeight()), 20);
                        Painter.drawRegion(graphics, redFlashImage, Screen.width, 26 + j1 * redFlashImage.getHeight(), 0, 0, redFlashImage.getWidth(), redFlashImage.getHeight(), (byte)2, 24);
                    }
                }
            } else if (this.flashFrame < 35) {
                for (j1 = 0; j1 < 15; ++j1) {
                    graphics.drawImage(redFlashImage, 0 - this.flashOffset, 26 + j1 * redFlashImage.getHeight(), 20);
                    Painter.drawRegion(graphics, redFlashImage, Screen.width + this.flashOffset, 26 + j1 * redFlashImage.getHeight(), 0, 0, redFlashImage.getWidth(), redFlashImage.getHeight(), (byte)2, 24);
                }
                ++this.flashOffset;
            }

            ++this.flashFrame;
            if (this.flashFrame >= 35) {
                this.flashFrame = 0;
                hurtFlashActive = false;
            }
        }

        if (this.stage.bonusActive) {
            this.gameState.drawBonus();
        }

        // The pause panel and its arrow show only while both flags that the back key sets in
        // playState 1 are on.
        if (this.stage.transitioning && this.stage.pauseShown) {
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

        this.stage.updateState();
        // Checked in order, so success wins if more than one flag is set in the same frame.
        if (this.stage.success) {
            this.gameState.showSuccess();
        } else if (this.stage.failure) {
            this.gameState.showFailure();
        } else if (this.stage.timeout) {
            this.gameState.showTimeout();
        }

        // The overlay is drawn last, above everything else, except while stage.bubbleDelay is 3.
        if (this.pointerDirSprite != null && this.stage != null && (
            this.stage.bubbleDelay != 3)) {
            this.pointerDirSprite.drawAt(graphics, Screen.width / 2, Screen.height - 30);
        }
    }

    /** 绘制结束动画 */
    private void drawEnding() {
        // Each of steps 0 to 3 shows one end frame with textPages[pageIndex] over it. Step k
        // shows textPages[k] only if pageIndex was 0 on entry, so text 21 needs at least four
        // pages.
        switch (this.gameState.endingStep) {
            case 0: // 显示第一帧
                Painter.drawImage(this.graphics, end00Image, 0, 20, 20);
                for (int i = 0; i < this.gameState.textPages[this.gameState.pageIndex].length; i++) {
                    int y = this.gameState.startY + i * Screen.lineHeight - this.gameState.scrollY;
                    // A line is drawn only when it fits completely inside the view. For example,
                    // with textClipY 40, viewHeight 200 and lineHeight 20, only y from 40 to 220 is
                    // drawn.
                    if (y >= this.gameState.textClipY && y <= this.gameState.textClipY + this.gameState.viewHeight - Screen.lineHeight)
                        Painter.drawString(this.graphics, this.gameState.textPages[this.gameState.pageIndex][i],
                                this.gameState.drawX, y,
                                0xFFFFFF, 0);
                }
                // endingTimer counts calls, and the step ends on the 21st call, the first time the
                // count exceeds 20.
                this.gameState.endingTimer++;
                if (this.gameState.endingTimer > 20) {
                    this.gameState.pageIndex++;
                    this.gameState.endingTimer = 0;
                    this.gameState.endingStep++;
                }
                break;
            case 1: // 显示第二帧
                Painter.drawImage(this.graphics, end01Image, 0, 20, 20);
                for (int i = 0; i < this.gameState.textPages[this.gameState.pageIndex].length; i++) {
                    int y = this.gameState.startY + i * Screen.lineHeight - this.gameState.scrollY;
                    if (y >= this.gameState.textClipY && y <= this.gameState.textClipY + this.gameState.viewHeight - Screen.lineHeight)
                        Painter.drawString(this.graphics, this.gameState.textPages[this.gameState.pageIndex][i],
                                this.gameState.drawX, y,
                                0xFFFFFF, 0);
                }
                this.gameState.endingTimer++;
                if (this.gameState.endingTimer > 20) {
                    this.gameState.pageIndex++;
                    this.gameState.endingTimer = 0;
                    this.gameState.endingStep++;
                }
                break;
            case 2: // 显示第三帧
                Painter.drawImage(this.graphics, end02Image, 0, 20, 20);
                for (int i = 0; i < this.gameState.textPages[this.gameState.pageIndex].length; i++) {
                    int y = this.gameState.startY + i * Screen.lineHeight - this.gameState.scrollY;
                    if (y >= this.gameState.textClipY && y <= this.gameState.textClipY + this.gameState.viewHeight - Screen.lineHeight)
                        Painter.drawString(this.graphics, this.gameState.textPages[this.gameState.pageIndex][i],
                                this.gameState.drawX, y,
                                0xFFFFFF, 0);
                }
                this.gameState.endingTimer++;
                if (this.gameState.endingTimer > 20) {
                    this.gameState.pageIndex++;
                    this.gameState.endingTimer = 0;
                    this.gameState.endingStep++;
                }
                break;
            case 3: // 显示第四帧
                Painter.drawImage(this.graphics, end03Image, 0, 20, 20);
                for (int i = 0; i < this.gameState.textPages[this.gameState.pageIndex].length; i++) {
                    int y = this.gameState.startY + i * Screen.lineHeight - this.gameState.scrollY;
                    if (y >= this.gameState.textClipY && y <= this.gameState.textClipY + this.gameState.viewHeight - Screen.lineHeight)
                        Painter.drawString(this.graphics, this.gameState.textPages[this.gameState.pageIndex][i],
                                this.gameState.drawX, y,
                                0xFFFFFF, 0);
                }
                this.gameState.endingTimer++;
                // The last frame is shorter, lasting 16 calls. pageIndex goes back to 0 so
                // later screens that index textPages start from the first page.
                if (this.gameState.endingTimer > 15) {
                    this.gameState.pageIndex = 0;
                    this.gameState.endingTimer = 0;
                    this.gameState.endingStep++;
                }
                break;
            case 4: // 结束画面
                // The closing card clears the screen and holds for 31 calls, then returns to the
                // main menu with endingStep back at 0.
                fillScreen();
                Painter.drawString(this.graphics, "游戏结束", Screen.width / 2, 145, 0xFFFFFF, 17);
                Painter.drawString(this.graphics, "谢谢", Screen.width / 2, 170, 0xFFFFFF, 17);
                this.gameState.endingTimer++;
                if (this.gameState.endingTimer > 30) {
                    this.gameState.endingTimer = 0;
                    this.gameState.endingStep = 0;
                    switchScene((byte) 5);
                }
                break;
        }
    }

    /** 绘制音效设置界面 */
    private void drawSoundScreen() { // 设置裁剪区域
        // Sound settings screen (scene 27) over the tiled cover background. It shows title row 2
        // of coverUi3 and two framed buttons at y 134 and 174, whose boxes match the tap areas in
        // handlePointerPress. The corner buttons and the cover hero mark the selected entry.
        this.graphics.setClip(0, 0, Screen.width, Screen.height);
        this.graphics.setClip(0, 0, Screen.width, Screen.height);
        Painter.fillRect(this.graphics, 0, 0, Screen.width, Screen.height, 15784126);
        byte b;
        // The grid is 3 rows, 120 apart, by 5 columns, 110 apart, shifted by tileOffsetX. Odd
        // columns are raised 33 pixels to stagger the tiles.
        for (b = 0; b < 3; b++) { // 绘制背景瓦片
            for (byte b1 = 0; b1 < 5; b1++)
                Painter.drawImage(this.graphics, this.bgTile, this.tileOffsetX + b1 * 110,
                        b1 % 2 * -33 + b * 120, 20);
        }
        // The same 14 border tiles run along the top edge and along a strip 25 pixels above the
        // bottom.
        for (b = 0; b < 14; b++) { // 绘制边框
            Painter.drawImage(this.graphics, this.borderTile, b * this.borderTile.getWidth(), 0, 20);
            Painter.drawImage(this.graphics, this.borderTile, b * this.borderTile.getWidth(), Screen.height - 25, 20);
        }
        Painter.drawImage(this.graphics, this.coverUi2, 0, 0, 20); // 绘制顶部装饰
        // coverUi3 holds ten equal rows, and (height / 10) << 1 picks the top of row 2.
        Painter.drawClip(this.graphics, this.coverUi3, 5, 5, 0,
                (this.coverUi3.getHeight() / 10 << 1),
                this.coverUi3.getWidth(), this.coverUi3.getHeight() / 10, 20);
        // Only the first 96 pixels of coverMusicImage form the title. Pixels 96 to 111 and 112 to
        // 123 are the two button icons below.
        Painter.drawClip(this.graphics, this.coverMusicImage, (Screen.width - 102) / 2, 88, 0, 0, 96, 25,
                20);
        // Each button is a 68 by 28 outer box with a 3 px border around a 62 by 22 inner fill,
        // centred horizontally.
        Painter.fillRect(this.graphics, (Screen.width - 68) / 2, 134, 68, 28, 14460009); // 绘制按钮背景
        Painter.fillRect(this.graphics, (Screen.width - 68) / 2 + 3, 137, 62, 22, 16776429); // 绘制按钮背景
        Painter.fillRect(this.graphics, (Screen.width - 68) / 2, 174, 68, 28, 14460009); // 绘制按钮背景
        Painter.fillRect(this.graphics, (Screen.width - 68) / 2 + 3, 177, 62, 22, 16776429); // 绘制按钮背景
        Painter.drawClip(this.graphics, this.coverMusicImage, (Screen.width - 68) / 2 + 24, 137, 96, 0, 16, 25, 20); // 绘制按钮图标
        Painter.drawClip(this.graphics, this.coverMusicImage, (Screen.width - 68) / 2 + 24, 177, 112, 0, 12, 25,
                20); // 绘制按钮图标
        Painter.drawRegion(this.graphics, this.cornerImage, 5, Screen.height - 4, 0, 0,
                this.cornerImage.getWidth() / 2, this.cornerImage.getHeight() / 2, (byte) 0, 36);
        Painter.drawRegion(this.graphics, this.cornerImage, Screen.width - 5, Screen.height - 4, 0,
                this.cornerImage.getHeight() / 2, this.cornerImage.getWidth() / 2,
                this.cornerImage.getHeight() / 2, (byte) 0, 40);
        switch (this.gameState.menuIndex) { // 绘制光标精灵
            case 0:
                this.coverHeroSprite.drawAt(this.graphics, 55, 160);
                break;
            case 1:
                this.coverHeroSprite.drawAt(this.graphics, 55, 200);
                break;
        }
        this.coverHeroSprite.nextFrame(); // 更新精灵动画
    }

    /** 绘制帮助/关于选项界面 */
    private void drawHelpAboutScreen() { // 设置裁剪区域
        // Help/about choice screen (scene 39): title row 3 of coverUi3, then the left half of
        // helpAboutImage as option 0 at y 112 and the right half as option 1 at y 164, with the
        // cover hero beside the selected option.
        this.graphics.setClip(0, 0, Screen.width, Screen.height);
        Painter.fillRect(this.graphics, 0, 0, Screen.width, Screen.height, 15784126);
        byte b;
        for (b = 0; b < 3; b++) { // 绘制背景瓦片
            for (byte b1 = 0; b1 < 5; b1++)
                Painter.drawImage(this.graphics, this.bgTile, this.tileOffsetX + b1 * 110,
                        b1 % 2 * -33 + b * 120, 20);
        }
        for (b = 0; b < 14; b++) { // 绘制边框
            Painter.drawImage(this.graphics, this.borderTile, b * this.borderTile.getWidth(), 0, 20);
            Painter.drawImage(this.graphics, this.borderTile, b * this.borderTile.getWidth(), Screen.height - 25, 20);
        }
        Painter.drawImage(this.graphics, this.coverUi2, 0, 0, 20);
        Painter.drawClip(this.graphics, this.coverUi3, 5, 4, 0,
                (this.coverUi3.getHeight() / 10 * 3),
                this.coverUi3.getWidth(), this.coverUi3.getHeight() / 10, 20);
        Painter.drawRegion(this.graphics, this.cornerImage, 5, Screen.height - 4, 0, 0,
                this.cornerImage.getWidth() / 2, this.cornerImage.getHeight() / 2, (byte) 0, 36);
        Painter.drawRegion(this.graphics, this.cornerImage, Screen.width - 5, Screen.height - 4, 0,
                this.cornerImage.getHeight() / 2, this.cornerImage.getWidth() / 2,
                this.cornerImage.getHeight() / 2, (byte) 0, 40);
        // The two halves of helpAboutImage are centred against slightly different widths (60 and
        // 56), placing each label over its own tap area.
        Painter.drawClip(this.graphics, this.helpAboutImage, (Screen.width - 60) / 2, 112, 0, 0,
                this.helpAboutImage.getWidth() / 2,
                this.helpAboutImage.getHeight(), 20); // 绘制图片左半部分
        Painter.drawClip(this.graphics, this.helpAboutImage, (Screen.width - 56) / 2, 164,
                this.helpAboutImage.getWidth() / 2, 0,
                this.helpAboutImage.getWidth() / 2,
                this.helpAboutImage.getHeight(), 20); // 绘制图片右半部分
        switch (this.gameState.menuIndex) { // 绘制光标精灵
            case 0:
                this.coverHeroSprite.drawAt(this.graphics, 60, 140);
                break;
            case 1:
                this.coverHeroSprite.drawAt(this.graphics, 60, 188);
                break;
        }
        this.coverHeroSprite.nextFrame(); // 更新精灵动画
    }

    /** 绘制可滚动列表 */
    private void drawHelpScreen() { // 设置裁剪区域
        // Help text screen (scene 29): tiled background, the back corner button and the current
        // text page, plus a down arrow while more text lies below.
        this.graphics.setClip(0, 0, Screen.width, Screen.height);
        Painter.fillRect(this.graphics, 0, 0, Screen.width, Screen.height, 15784126);
        byte b;
        for (b = 0; b < 3; b++) { // 绘制背景瓦片
            for (byte b1 = 0; b1 < 5; b1++)
                Painter.drawImage(this.graphics, this.bgTile, this.tileOffsetX + b1 * 110,
                        b1 % 2 * -33 + b * 120, 20);
        }
        for (b = 0; b < 14; b++) { // 绘制边框
            Painter.drawImage(this.graphics, this.borderTile, b * this.borderTile.getWidth(), 0, 20);
            Painter.drawImage(this.graphics, this.borderTile, b * this.borderTile.getWidth(), Screen.height - 25, 20);
        }
        Painter.drawRegion(this.graphics, this.cornerImage, Screen.width - 5, Screen.height - 4, 0,
                this.cornerImage.getHeight() / 2, this.cornerImage.getWidth() / 2,
                this.cornerImage.getHeight() / 2, (byte) 0, 40);
        drawSpeechBubble(null, null);
        // More text remains while scrollY is below the page height minus the view: 10 lines of 16
        // px with viewHeight 96 keep the arrow on until scrollY reaches 64.
        boolean bool = (this.gameState.scrollY < this.gameState.textPages[this.gameState.pageIndex].length * Screen.lineHeight - this.gameState.viewHeight); // 判断是否需要绘制向下箭头
        if (bool) {
            // The down arrow is built from two slices of pointerDirImage placed side by side around
            // the screen centre.
            Painter.drawRegion(this.graphics, this.pointerDirImage, Screen.width / 2 - 4, Screen.height - 40, 38, 17, 8, 10, (byte) 0, 20);
            Painter.drawRegion(this.graphics, this.pointerDirImage, Screen.width / 2 + 4, Screen.height - 40, 38, 28, 8, 9, (byte) 0, 20);
        }
    }

    /** 绘制可滚动列表 */
    private void drawAboutScreen() { // 设置裁剪区域
        // Same layout as the help screen, used for the about text (scene 31); switchScene loads
        // text 2 for it and text 1 for help.
        this.graphics.setClip(0, 0, Screen.width, Screen.height);
        Painter.fillRect(this.graphics, 0, 0, Screen.width, Screen.height, 15784126);
        byte b;
        for (b = 0; b < 3; b++) { // 绘制背景瓦片
            for (byte b1 = 0; b1 < 5; b1++)
                Painter.drawImage(this.graphics, this.bgTile, this.tileOffsetX + b1 * 110,
                        b1 % 2 * -33 + b * 120, 20);
        }
        for (b = 0; b < 14; b++) { // 绘制边框
            Painter.drawImage(this.graphics, this.borderTile, b * this.borderTile.getWidth(), 0, 20);
            Painter.drawImage(this.graphics, this.borderTile, b * this.borderTile.getWidth(), Screen.height - 25, 20);
        }
        Painter.drawRegion(this.graphics, this.cornerImage, Screen.width - 5, Screen.height - 4, 0,
                this.cornerImage.getHeight() / 2, this.cornerImage.getWidth() / 2,
                this.cornerImage.getHeight() / 2, (byte) 0, 40);
        drawSpeechBubble(null, null);
        boolean bool = (this.gameState.scrollY < this.gameState.textPages[this.gameState.pageIndex].length * Screen.lineHeight - this.gameState.viewHeight); // 判断是否需要绘制向下箭头
        if (bool) {
            Painter.drawRegion(this.graphics, this.pointerDirImage, Screen.width / 2 - 4, Screen.height - 40, 38, 17, 8, 10, (byte) 0, 20);
            Painter.drawRegion(this.graphics, this.pointerDirImage, Screen.width / 2 + 4, Screen.height - 40, 38, 28, 8, 9, (byte) 0, 20);
        }
    }

    /** 绘制发送状态界面 */
    private void drawSendStatus() {
        // Send screen (scene 49). Status 1 shows the message text; the other statuses show the
        // count line and then the progress or the sequence's result.
        if (this.gameState.sendStatus == 1) {
            drawSpeechBubble(null, null);
        } else { // 显示当前条数和总条数信息
            Painter.drawString(this.graphics, "第" + this.gameState.currentPage[0] + "条，共" + this.gameState.totalPages[0] + "条", 120,
                    160 - (Screen.lineHeight << 1), 12414248, 17);
            switch (this.gameState.sendStatus) { // 根据发送状态显示不同信息
                case 2: // 发送中
                    Painter.drawString(this.graphics, "发送中", 120, 160, 12414248, 17);
                    break;
                case 3: // 发送完成
                    switch (this.gameState.sequence.getStatus()) { // 根据发送结果显示信息
                        case 1: // 发送成功
                            Painter.drawString(this.graphics, "发送成功", 120, 160, 12414248, 17);
                            break;
                        case 2: // 发送失败
                        case 3: // 发送失败（另一种状态）
                            Painter.drawString(this.graphics, "发送失败", 120, 160, 12414248, 17);
                            break;
                    }
                    break;
            }
        }
        String str = null; // 根据是否已发完全部条数显示不同按钮文本
        // The left soft label changes once currentPage[0] reaches totalPages[0].
        str = (this.gameState.currentPage[0] < this.gameState.totalPages[0]) ? "点播" : "确定"; // 左侧按钮文本
        Painter.drawString(this.graphics, str, 8, Screen.height - 4, 16777215, 36);
        Painter.drawString(this.graphics, "返回", Screen.width - 8, Screen.height - 4, 16777215, 40);
    }

    /**
     * Draws one frame. It stores graphics and sets the shared font when needed, then, unless
     * suspended, clears to black, draws the current scene and finally the transition bars on top.
     * Several scenes also advance their own state here (story frames, logo animation, loading
     * sweep, ending steps) and call switchScene, so render and update together drive each screen.
     */
    public final void render(Graphics graphics) {
        this.graphics = graphics;

        // The font is set only when it differs, which avoids a setFont call on every frame.
        if (this.graphics.getFont() != Screen.font) {
            this.graphics.setFont(Screen.font);
        }

        // While suspended is set the whole frame is a black screen with one prompt, and the early
        // return skips fillScreen, the state switch and drawTransition. The prompt is centred
        // vertically: with a 16 px font it sits at (320 - 16) >> 1 = 152.
        if (suspended) {
            Painter.fillRect(this.graphics, 0, 0, Screen.width, Screen.height, 0x000000);
            Painter.drawOutlinedString(this.graphics, "点击屏幕继续游戏", Screen.width / 2, (Screen.height - Screen.fontHeight) >> 1, 0, 0, 0xf1f33a, 0x833828, 17);
            return;
        }

        fillScreen();
        
        switch (GameState.scene) {
        case 1:
            // For 20 frames (frameCounter 0 to 19) the logo shows on white, counted here; after
            // that the sound prompt shows, and the scene 1 keys act only from then on.
            if (gameState.frameCounter < 0 || gameState.frameCounter >= 20) {
                Painter.drawString(graphics, "是否开启音效", Screen.width / 2, Screen.height / 3, 0xffffff, 17);
                Painter.drawString(graphics, "是", 8, Screen.height - 4, 0xffffff, 36);
                Painter.drawString(graphics, "否", Screen.width - 8, Screen.height - 4, 0xffffff, 40);
            }
            else {
                gameState.frameCounter++;
                Painter.fillRect(graphics, 0, 0, Screen.width, Screen.height, 0xffffff);
                Painter.drawImage(graphics, logoBgImage, Screen.width / 2, Screen.height / 2, 3);
            }
            break;
        case 3: {
            Dialogue story = gameState.dialogue;
            // Once storyFinished is set, this case falls through to switchScene(7) on the
            // next frame instead of drawing.
            if (!storyFinished) {
                // Story background by story.frame: light blue up to frame 66, a stripe wipe from
                // 67 to 104, and dark blue from 105.
                if (story.frame <= 66)
                    Painter.fillRect(graphics, 0, 0, Screen.width, Screen.height, 0xacddee);

                // stripe transition between the two backgrounds
                if (story.frame > 66 && story.frame < 105) {
                    // The wipe moves the light fill left 6 px per frame and the stripes and dark
                    // fill left 12 px. At frame 76 the offset is 10: the light fill starts at x
                    // -60, the stripes at width - 120 and the dark fill at width + 120.
                    Painter.fillRect(graphics, -((story.frame - 66) * 6), 0, Screen.width, Screen.height, 0xacddee);
                    for (int l1 = 0; l1 < Screen.height / 2; l1++) {
                        Painter.drawClip(graphics, story.stripeImage, Screen.width - ((story.frame - 66) * 6 << 1), l1 << 1, 7, 2, 240, 2, 20);
                    }
                    Painter.fillRect(graphics, Screen.width - ((story.frame - 66) * 6 << 1) + 240, 0, Screen.width, Screen.height, 0x0a5a85);
                }
                else if (story.frame >= 105) {
                    Painter.fillRect(graphics, 0, 0, Screen.width, Screen.height, 0x0a5a85);
                }
                story.animation.draw(graphics);
                // The animation halts on frames 176, 293, 298, 319 and 336 to show a text page,
                // and only the scene 3 key handler moves it on. Elsewhere story.frame and the
                // animation advance once per render until the last frame sets storyFinished.
                switch (story.animation.getFrame()) {
                    case 176:
                        gameState.alignStoryText();
                        drawSpeechBubble(null, null);
                        Painter.drawRegion(graphics, story.leftPortrait, 60, 290, 13, 8, 44, 67, (byte) 0, 40);
                        break;
                    case 293:
                    case 319:
                        gameState.alignStoryText();
                        drawSpeechBubble(null, null);
                        Painter.drawRegion(graphics, story.rightPortrait, Screen.width - 20, 240, 8, 4, 44, 59, (byte) 0, 24);
                        break;
                    case 298:
                    case 336:
                        gameState.alignStoryText();
                        drawSpeechBubble(null, null);
                        Painter.drawImage(graphics, headHeroImage, 16, 240, 20);
                        break;
                    default:
                        if (story.animation.getFrame() < story.animation.getFrameCount() - 1) {
                            story.frame++;
                            story.animation.nextFrame();
                        } else if (story.animation.getFrame() == story.animation.getFrameCount() - 1) {
                            storyFinished = true;
                        }
                        break;
                }

                // Blinks the skip button: shown while frameCounter % 6 is 0 to 2 and hidden for 3
                // to 5.
                if (gameState.frameCounter % 6 < 3)
                    Painter.drawRegion(graphics, cornerImage, Screen.width - 8, Screen.height - 7, cornerImage.getWidth() / 2, cornerImage.getHeight() / 2, cornerImage.getWidth() / 2, cornerImage.getHeight() / 2, (byte) 0, 40);
                break;
            }
            switchScene((byte) 7);
            break;
        }
        case 5 :
            graphics.setClip(0, 0, Screen.width, Screen.height);
            Painter.fillRect(graphics, 0, 0, Screen.width, Screen.height, 0xf0d8be);
            for (int k1 = 0; k1 < 3; k1++) {
                for (int l1 = 0; l1 < 5; l1++) {
                    // Five columns 110 px apart, shifted by tileOffsetX. Odd columns are raised 33
                    // px so the tiles stagger.
                    Painter.drawImage(graphics, bgTile, l1 * 110 + tileOffsetX, (k1 * 120) + ((l1 & 1) * -33), 20);
                }
            }
            for (int j1 = 0; j1 < 14; j1++) {
                Painter.drawImage(graphics, borderTile, j1 * borderTile.getWidth(), 0, 20);
                Painter.drawImage(graphics, borderTile, j1 * borderTile.getWidth(), Screen.height - 25, 20);
            }

            // Six button plates 35 px apart from y 49; the next six lines label them with rows 0,
            // 9, 1, 2, 3 and 4 of coverUi3, in menu order.
            for (int i2 = 0; i2 < 6; i2++) {
                Painter.drawImage(graphics, coverUi2, 67, 49 + (i2 * 35), 20);
            }

            Painter.drawClip(graphics, coverUi3, 72, 54, 0, 0, coverUi3.getWidth(), coverUi3.getHeight() / 10, 20);
            Painter.drawClip(graphics, coverUi3, 72, 89, 0, (coverUi3.getHeight() / 10) * 9, coverUi3.getWidth(), coverUi3.getHeight() / 10, 20);
            Painter.drawClip(graphics, coverUi3, 72, 125, 0, coverUi3.getHeight() / 10, coverUi3.getWidth(), coverUi3.getHeight() / 10, 20);
            Painter.drawClip(graphics, coverUi3, 72, 158, 0, (coverUi3.getHeight() / 10) * 2, coverUi3.getWidth(), coverUi3.getHeight() / 10, 20);
            Painter.drawClip(graphics, coverUi3, 72, 193, 0, (coverUi3.getHeight() / 10) * 3, coverUi3.getWidth(), coverUi3.getHeight() / 10, 20);
            Painter.drawClip(graphics, coverUi3, 72, 229, 0, (coverUi3.getHeight() / 10) * 4, coverUi3.getWidth(), coverUi3.getHeight() / 10, 20);

            Painter.drawRegion(graphics, cornerImage, 5, Screen.height - 4, 0, 0, cornerImage.getWidth() / 2, cornerImage.getHeight() / 2, (byte) 0, 36);

            switch (gameState.menuIndex) {
            case 0:
                coverHeroSprite.drawAt(graphics, 45, 78);
                break;
            case 1:
                coverHeroSprite.drawAt(graphics, 45, 113);
                break;
            case 2:
                coverHeroSprite.drawAt(graphics, 45, 146);
                break;
            case 3:
                coverHeroSprite.drawAt(graphics, 45, 178);
                break;
            case 4:
                coverHeroSprite.drawAt(graphics, 45, 217);
                break;
            case 5:
                coverHeroSprite.drawAt(graphics, 45, 252);
                break;
            case 6:
                coverHeroSprite.drawAt(graphics, 45, 287);
                break;
            default:
                break;
            }
            coverHeroSprite.nextFrame();
            break;
        case 7 :
            Painter.fillRect(graphics, 0, 0, Screen.width, Screen.height, 0);
            Painter.fillRect(graphics, 10, 46, Screen.width - 20, 71, 0xacddee);
            Painter.drawRegion(graphics, cgBackImage, Screen.width / 2, 117,  15,  205,  217,  24,  (byte) 0, 33);
            Painter.drawRegion(graphics, cgBackImage, 10, 117,  394,  227,  99,  73,  (byte) 0, 36);
            Painter.drawRegion(graphics, cgBackImage, Screen.width - 10, 117,  252,  239,  133,  72,  (byte) 0, 40);
            nestHeroSprite.drawAt(graphics, Screen.width / 2, 110);
            // The nest sprite advances every other frame.
            if (gameState.frameCounter % 2 == 0) {
                nestHeroSprite.nextFrame();
            }
            graphics.drawImage(nestImage, Screen.width / 2, 119,  33);
            // Twelve leaves are spaced 21 px apart, covering x 0..231. A leaf switches to frame 1
            // once the sweeping coverHeroSprite touches it.
            for (int k2 = 0; k2 < loadLeafSprites.length; k2++) {
                loadLeafSprites[k2].setPosition(k2 * 21, 244);
                loadLeafSprites[k2].drawAt(graphics, loadLeafSprites[k2].getX(), loadLeafSprites[k2].getY());
                if (GameState.collide(coverHeroSprite, loadLeafSprites[k2])) {
                    loadLeafSprites[k2].setFrame(1);
                }
            }
            coverHeroSprite.moveBy(8, 0);
            coverHeroSprite.draw(graphics);
            coverHeroSprite.nextFrame();
            // The sweep ends once x passes 245. The next screen depends on
            // GameState.previousScene: the story leads to the tutorial prompt, the menu and
            // tutorial entries to the tutorial or the map, and the map and challenge entries build
            // the level and start play.
            if (coverHeroSprite.getX() > 245) {
                switch (GameState.previousScene) {
                case 3:
                    switchScene((byte) 22);
                    break;
                case 5:
                case 22:
                case 23:
                    // playTutorial picks screen 23 over the map screen 9.
                    if (playTutorial) {
                        switchScene((byte) 23);
                    } else {
                        switchScene((byte) 9);
                    }
                    break;
                case 9:
                    // initLevel runs before switchScene(11) so the stage and its sprites exist
                    // when gameplay starts drawing.
                    initLevel();
                    switchScene((byte) 11);
                    break;
                case 11:
                    // After play, story mode returns to the map and the other modes to the main
                    // menu.
                    if (GameState.gameMode == 0) {
                        switchScene((byte) 9);
                    } else {
                        switchScene((byte) 5);
                    }
                    break;
                // In story mode (gameMode 0) this goes to the map. Otherwise it builds a level and
                // enters gameplay directly, the same path as case 9.
                case 37:
                    if (GameState.gameMode == 0) {
                        switchScene((byte) 9);
                        break;
                    }
                    initLevel();
                    switchScene((byte) 11);
                    break;
                }
            }
            break;
        case 9 :
            Painter.fillRect(graphics, 0, 0, Screen.width, Screen.height, 0xf0d8be);
            for (int j1 = 0; j1 < 3; j1++) {
                for (int k1 = 0; k1 < 5; k1++) {
                    Painter.drawImage(graphics, bgTile, (k1 * 110) + tileOffsetX, (j1 * 120) + ((k1 & 1) * -33), 20);
                }
            }
            bigMap0Sprite.drawAt(graphics, (Screen.width / 2) + 5, 160);
            // The big map follows the chapter; a new chapter restarts its action from frame 0.
            if (bigMap0Sprite.getAnim() != gameState.chapter) {
                bigMap0Sprite.setAnim(gameState.chapter);
                bigMap0Sprite.setFrame(0);
            }

            // Four corner decorations from bigMap1Image, one anchored to each screen corner with
            // anchors 20, 24, 36 and 40.
            Painter.drawRegion(graphics, bigMap1Image, 0, 0, 0, 0, 68, 88, (byte) 0, 20);
            Painter.drawRegion(graphics, bigMap1Image, Screen.width, 0,  67,  0,  82,  71,  (byte) 0, 24);
            Painter.drawRegion(graphics, bigMap1Image, 0, Screen.height, 1, 108, 65, 54,  (byte) 0, 36);
            Painter.drawRegion(graphics, bigMap1Image, Screen.width, Screen.height,  82,  75, 68,  87,  (byte) 0, 40);

            // Lock positions are fixed per map and per stage, and a lock shows only for stages that
            // are still locked.
            if (selecting) {
                switch (gameState.chapter) {
                case 0:
                    for (int k2 = 0; k2 < 4; k2++) {
                        if (gameState.stageLocked[0][k2]) {
                            switch (k2) {
                            case 0:
                                Painter.drawRegion(graphics, lockImage, 150, 88,  53,  0,  23, 24,  (byte) 0, 33);
                                break;
                            case 1:
                                Painter.drawRegion(graphics, lockImage, 172, 110,  53,  0,  23, 24,  (byte) 0, 33);
                                break;
                            case 2:
                                Painter.drawRegion(graphics, lockImage, 140, 130,  53,  0,  23, 24,  (byte) 0, 33);
                                break;
                            case 3:
                                Painter.drawRegion(graphics, lockImage, 120, 98,  53,  0,  23, 24,  (byte) 0, 33);
                                break;
                            default:
                                break;
                            }
                        }
                    }
                    break;
                case 1:
                    for (int l2 = 0; l2 < 4; l2++) {
                        if (gameState.stageLocked[1][l2]) {
                            switch (l2) {
                            case 0:
                                Painter.drawRegion(graphics, lockImage, 178, 170,  53,  0,  23,24,  (byte) 0,33);
                                break;
                            case 1:
                                Painter.drawRegion(graphics, lockImage, 195,195,  53,  0,  23, 24,  (byte) 0, 33);
                                break;
                            case 2:
                                Painter.drawRegion(graphics, lockImage, 176, 214,  53,  0,  23, 24,  (byte) 0, 33);
                                break;
                            case 3:
                                Painter.drawRegion(graphics, lockImage, 156, 180,  53,  0,  23, 24,  (byte) 0, 33);
                                break;
                            default:
                                break;
                            }
                        }
                    }
                    break;
                case 2:
                    for (int i3 = 0; i3 < 4; i3++) {
                        if (gameState.stageLocked[2][i3]) {
                            switch (i3) {
                            case 0:
                                Painter.drawRegion(graphics, lockImage, 124, 196,  53,  0,  23, 24,  (byte) 0, 33);
                                break;
                            case 1:
                                Painter.drawRegion(graphics, lockImage, 142, 235,  53,  0,  23,24,  (byte) 0, 33);
                                break;
                            case 2:
                                Painter.drawRegion(graphics, lockImage, 110, 245,  53,  0,  23, 24,  (byte) 0, 33);
                                break;
                            case 3:
                                Painter.drawRegion(graphics, lockImage, 94, 210,  53,  0,  23, 24,  (byte) 0, 33);
                                break;
                            default:
                                break;
                            }
                        }
                    }
                    break;
                case 3:
                    for (int j3 = 0; j3 < 4; j3++) {
                        if (gameState.stageLocked[3][j3]) {
                            switch (j3) {
                            case 0:
                                Painter.drawRegion(graphics, lockImage, 82, 130,  53,  0,  23, 24,  (byte) 0, 33);
                                break;
                            case 1:
                                Painter.drawRegion(graphics, lockImage, 95, 155,  53,  0, 23, 24,  (byte) 0, 33);
                                break;
                            case 2:
                                Painter.drawRegion(graphics, lockImage, 65, 170,  53,  0,  23,24, (byte) 0, 33);
                                break;
                            case 3:
                                Painter.drawRegion(graphics, lockImage, 52, 146,  53,  0,  23, 24,  (byte) 0, 33);
                                break;
                            default:
                                break;
                            }
                        }
                    }
                    break;
                }
            }
            switch (gameState.chapter) {
            case 0:
                if (selecting && !gameState.chapterLocked[gameState.chapter]) {
                    switch (gameState.slot) {
                    case 0:
                        arrowSprite.drawAt(graphics, 154, 86);
                        break;
                    case 1:
                        arrowSprite.drawAt(graphics, 172, 110);
                        break;
                    case 2:
                        arrowSprite.drawAt(graphics, 140, 130);
                        break;
                    case 3:
                        arrowSprite.drawAt(graphics, 120, 98);
                        break;
                    }
                    // The arrow plays once and rests on its last frame; the key and tap handlers
                    // restart it with setFrame(0) whenever the slot changes.
                    if (arrowSprite.getFrame() < arrowSprite.getFrameCount() - 1) {
                        arrowSprite.nextFrame();
                    }
                }
                bigMap2Sprites[0].nextFrame();
                break;
            case 1:
                if (selecting && !gameState.chapterLocked[gameState.chapter]) {
                    switch (gameState.slot) {
                    case 0:
                        arrowSprite.drawAt(graphics, 182, 170);
                        break;
                    case 1:
                        arrowSprite.drawAt(graphics, 200, 190);
                        break;
                    case 2:
                        arrowSprite.drawAt(graphics, 180, 210);
                        break;
                    case 3:
                        arrowSprite.drawAt(graphics, 160, 180);
                        break;
                    }
                    if (arrowSprite.getFrame() < arrowSprite.getFrameCount() - 1) {
                        arrowSprite.nextFrame();
                    }
                }
                bigMap2Sprites[1].nextFrame();
                break;
            case 2:
                if (selecting && !gameState.chapterLocked[gameState.chapter]) {
                    switch (gameState.slot) {
                    case 0:
                        arrowSprite.drawAt(graphics, 124, 196);
                        break;
                    case 1:
                        arrowSprite.drawAt(graphics, 142, 235);
                        break;
                    case 2:
                        arrowSprite.drawAt(graphics, 110, 245);
                        break;
                    case 3:
                        arrowSprite.drawAt(graphics, 94, 210);
                        break;
                    }
                    if (arrowSprite.getFrame() < arrowSprite.getFrameCount() - 1) {
                        arrowSprite.nextFrame();
                    }
                }
                bigMap2Sprites[2].nextFrame();
                break;
            case 3:
                if (selecting && !gameState.chapterLocked[gameState.chapter]) {
                    switch (gameState.slot) {
                    case 0:
                        arrowSprite.drawAt(graphics, 82, 130);
                        break;
                    case 1:
                        arrowSprite.drawAt(graphics, 95, 155);
                        break;
                    case 2:
                        arrowSprite.drawAt(graphics, 65, 170);
                        break;
                    case 3:
                        arrowSprite.drawAt(graphics, 52, 146);
                        break;
                    }
                    if (arrowSprite.getFrame() < arrowSprite.getFrameCount() - 1) {
                        arrowSprite.nextFrame();
                    }
                }
                bigMap2Sprites[3].nextFrame();
                break;
            }
            // The markers are drawn every frame at fixed spots; only the current chapter's marker
            // was advanced above.
            bigMap2Sprites[0].drawAt(graphics, 190, 90);
            bigMap2Sprites[1].drawAt(graphics, 215, 190);
            bigMap2Sprites[2].drawAt(graphics, 100, 200);
            bigMap2Sprites[3].drawAt(graphics, 45, 110);

            // The big map animates every third frame while a chapter is chosen and holds frame 0
            // while a stage is chosen.
            if (!selecting) {
                if (gameState.frameCounter % 3 == 0) {
                    bigMap0Sprite.nextFrame();
                }
            } else {
                bigMap0Sprite.setFrame(0);
            }

            for (int i3 = 0; i3 < 4; i3++) {
                // Chapter 0 has no lock plate; chapters 1 to 3 show one at a fixed spot while
                // locked.
                if (gameState.chapterLocked[i3]) {
                    switch (i3) {
                    case 1:
                        Painter.drawRegion(graphics, lockImage,125, 160,  0, 0,  54,19 , (byte) 0, 20);
                        break;
                    case 2:
                        Painter.drawRegion(graphics, lockImage, 25, 205,  0,  0,  54,19,  (byte) 0, 20);
                        break;
                    case 3:
                        Painter.drawRegion(graphics, lockImage, 0, 80,  0,  0,  54, 19, (byte) 0, 20);
                        break;
                    }
                }
            }

            // The cover hero stands beside the current chapter's area on the map.
            switch (gameState.chapter) {
            case 0:
                coverHeroSprite.drawAt(graphics, 188, 70);
                break;
            case 1:
                coverHeroSprite.drawAt(graphics, 214, 160);
                break;
            case 2:
                coverHeroSprite.drawAt(graphics, 55, 238);
                break;
            case 3:
                coverHeroSprite.drawAt(graphics, 45, 80);
                break;
            }
            coverHeroSprite.nextFrame();

            Painter.drawRegion(graphics, cornerImage, 5, Screen.height - 4, 0, 0, cornerImage.getWidth() / 2, cornerImage.getHeight() / 2, (byte) 0, 36);
            Painter.drawRegion(graphics, cornerImage, Screen.width - 5, Screen.height - 4, 0, cornerImage.getHeight() / 2, cornerImage.getWidth() / 2, cornerImage.getHeight() / 2, (byte) 0, 40);

            // text box at the bottom of the map
            int l4 = Screen.height - 30;
            // Text box geometry: on a 320 px screen with a 16 px font, l4 is 290 and hh is 26, so
            // the fill spans y 268 to 285 and the frame runs from y 264 to 290.
            int hh = Screen.fontHeight + 10;
            Painter.fillRect(graphics, 4, l4 - hh + 4, Screen.width - 8, hh - 8, 0xf0d8be);
            if (selecting && !gameState.chapterLocked[gameState.chapter]) {
                // The text is per stage while choosing a stage on an uncleared map, and per map
                // otherwise. slot must stay within 0..3 to index stageNames.
                Painter.drawString(graphics, stageNames[gameState.chapter][gameState.slot], 15 + textOffset, l4 - hh + 6, 0x593622, 0);
            } else {
                Painter.drawString(graphics, chapterNames[gameState.chapter], 15 + textOffset, l4 - hh + 6, 0x593622, 0);
            }
            // One hundred edge slices 2 px apart, from x 20, form the top edge and the mirrored
            // bottom edge.
            for (int yn = 0; yn < 100; yn++) {
                Painter.drawRegion(graphics, dialogImage, 20 + yn * 2, l4 - hh, 30, 2, 9, 5,  (byte) 0, 20);
                Painter.drawRegion(graphics, dialogImage, 20 + yn * 2, l4, 30, 2, 9, 5,  (byte) 2, 36);
            }
            // hh / 6 - 2 side pieces fill each border; for hh 26 that is two pieces of 6 px.
            for (int pos = 0; pos < hh / 6 - 2; pos++) {
                // Left border
                Painter.drawRegion(graphics, dialogImage,  0, l4 - hh + 10 + pos * 6,  15,  9,  9, 6,  (byte) 0, 20);
                // Right border
                Painter.drawRegion(graphics, dialogImage,  Screen.width, l4 - hh + 10 + pos * 6,  15,  9,  9, 6,  (byte) 2, 24);
            }
            // Corners
            Painter.drawRegion(graphics, dialogImage,  0,  l4 - hh,  15,  2,  22, 13,  (byte) 0, 20);
            Painter.drawRegion(graphics, dialogImage,  Screen.width - 22,  l4 - hh,  15,  2,  22,13,  (byte) 4, 20);
            Painter.drawRegion(graphics, dialogImage,  0,  l4,  15,  2,  22, 13,  (byte) 6, 36);
            Painter.drawRegion(graphics, dialogImage,  Screen.width,  l4,  15,  2,  22, 13,  (byte) 2, 40);
            break;
        case 11 :
            renderGame();
            break;
        case 21 :
            animPlayer.draw(graphics);
            // The logo animation plays once, one frame per render, then the title screen (25)
            // follows.
            if (animPlayer.getFrame() < animPlayer.getFrameCount() - 1) {
                animPlayer.nextFrame();
                break;
            } else {
                switchScene((byte) 25);
                break;
            }
            
        case 22 :
            Painter.drawString(graphics, "是否开启教程", Screen.width / 2, 100, 0xffffff, 17);
            Painter.drawString(graphics, "是", 8, Screen.height - 4, 0xffffff, 36);
            Painter.drawString(graphics, "否", Screen.width - 8, Screen.height - 4, 0xffffff, 40);
            break;
        case 23 :
            drawTutorial();
            break;
        case 25 :
            graphics.setClip(0, 0, Screen.width, Screen.height);
            graphics.drawImage(titleImage, Screen.width / 2, Screen.height / 2, 3);
            // The prompt blinks on a 6-frame cycle, 3 frames on and 3 off.
            if (gameState.frameCounter % 6 < 3) {
                Painter.drawString(graphics, "按任意键继续", Screen.width >> 1, Screen.height - 35, 0xb2e05e, 17);
            }
            break;
        case 27 :
            drawSoundScreen();
            break;
        case 29 :
            drawHelpScreen();
            break;
        case 31 :
            drawAboutScreen();
            break;
        case 33 :
            drawEnding();
            break;
        case 35 :
            graphics.setClip(0, 0, Screen.width, Screen.height);
            Painter.fillRect(graphics, 0, 0, Screen.width, Screen.height, 0xf0d8be);
            for (int j1 = 0; j1 < 3; j1++) {
                for (int k1 = 0; k1 < 5; k1++) {
                    Painter.drawImage(graphics, bgTile, (k1 * 110) + tileOffsetX, (j1 * 120) + ((k1 & 1) * -33), 20);
                }
            }
            for (int j1 = 0; j1 < 14; j1++) {
                Painter.drawImage(graphics, borderTile, j1  * borderTile.getWidth(), 0, 20);
                Painter.drawImage(graphics, borderTile, j1 * borderTile.getWidth(), Screen.height - 25, 20);
            }
            Painter.drawImage(graphics, coverUi2, 0, 0, 20);
            Painter.drawClip(graphics, coverUi3, 5, 6, 0, coverUi3.getHeight() / 10, coverUi3.getWidth(), coverUi3.getHeight()/10, 20);
            // Score display
            Painter.fillRect(graphics, 30, 52, 68, 28, 0xdca469);
            Painter.fillRect(graphics, 33, 55, 62, 22, 0xfffced);

            Painter.fillRect(graphics, 122, 52, 90, 28, 0xdca469);
            Painter.fillRect(graphics, 125, 55, 84, 22, 0xfffced);

            Painter.drawClip(graphics, rankScoreImage, 48, 58, 0, 0, rankScoreImage.getWidth() / 2, rankScoreImage.getHeight(), 20);
            Painter.drawClip(graphics, rankScoreImage, 150, 58, rankScoreImage.getWidth() / 2, 0, rankScoreImage.getWidth() / 2, rankScoreImage.getHeight(), 20);

            // Rank numbers 1 to 5 sit 30 px apart; each entry of rankScores is drawn right-aligned
            // (anchor 24) at width - 40 on the matching row.
            for (int i2 = 0; i2 < 5; i2++) {
                Painter.drawImage(graphics, rankImage, 36, 93 + i2 * 30, 20);
                Painter.drawNumber(graphics, bigNumberImage, i2 + 1, 75, 95 + i2 * 30, 16, 16, 0, false, 20);
            }

            for (int j2 = 0; j2 < gameState.rankScores.length; j2++) {
                Painter.drawNumber(graphics, bigNumberImage, gameState.rankScores[j2], Screen.width - 40, 95 + j2 * 30, 16, 16, 0, false, 24);
            }
            Painter.drawRegion(graphics, cornerImage, Screen.width - 5, Screen.height - 4, 0, cornerImage.getHeight() / 2, cornerImage.getWidth() / 2, cornerImage.getHeight() / 2, (byte) 0, 40);
            break;
        case 37 :
            graphics.setClip(0, 0, Screen.width, Screen.height);
            Painter.fillRect(graphics, 0, 0, Screen.width, Screen.height, 0xf0d8be);
            for (int j1 = 0; j1 < 3; j1++) {
                for (int k1 = 0; k1 < 5; k1++) {
                    Painter.drawImage(graphics, bgTile, (k1 * 110) + tileOffsetX, (j1 * 120) + ((k1 & 1) * -33),  20);
                }
            }
            for (int j1 = 0; j1 < 14; j1++) {
                Painter.drawImage(graphics, borderTile, j1 * borderTile.getWidth(), 0, 20);
                Painter.drawImage(graphics, borderTile, j1 * borderTile.getWidth(), Screen.height - 25, 20);
            }
            
            // coverUi4 holds the two entries as its top and bottom halves, drawn at y 105 and 155.
            Painter.drawClip(graphics, coverUi4, 72, 105, 0,  0,  coverUi4.getWidth(), coverUi4.getHeight() / 2, 20);
            Painter.drawClip(graphics, coverUi4, 72, 155, 0,  coverUi4.getHeight() / 2, coverUi4.getWidth(),coverUi4.getHeight() / 2, 20);
            // Covers the second option with lockImage while it is still locked.
            if(!gameState.hasSave)
                Painter.drawImage(graphics, lockImage, 0, 155, 20);


            Painter.drawRegion(graphics, cornerImage, 5, Screen.height - 4, 0, 0, cornerImage.getWidth() / 2, cornerImage.getHeight()/2, (byte) 0, 36);
            Painter.drawRegion(graphics, cornerImage, Screen.width - 5, Screen.height - 4, 0, cornerImage.getHeight() / 2, cornerImage.getWidth() / 2, cornerImage.getHeight() / 2, (byte) 0, 40);
            
             switch (gameState.menuIndex) {
             case 0:
                 coverHeroSprite.drawAt(graphics, 45, 129);
                 break;
             case 1:
                 coverHeroSprite.drawAt(graphics, 45, 179);
                 break;
             }
             coverHeroSprite.nextFrame();
            break;
        case 38:
            // The restart prompt, like the other yes/no screens, labels the left soft key yes and
            // the right one no; the scene 38 key handler acts on -21 and -22.
            Painter.drawString(graphics, "是否重新开始游戏", Screen.width / 2, Screen.height / 2 - 60, 0xffffff, 17);
            Painter.drawString(graphics, "(重新开始将覆盖原存档)", Screen.width / 2, Screen.height / 2 - 30, 0xffffff, 17);
            Painter.drawString(graphics, "是", 8, Screen.height - 4, 0xffffff, 36);
            Painter.drawString(graphics, "否", Screen.width - 8, Screen.height - 4, 0xffffff, 40);
            break;
        case 39 :
            drawHelpAboutScreen();
            break;
        case 40:
            Painter.drawString(graphics, "确认退出？", Screen.width / 2, 130, 0xffffff, 17);
            Painter.drawString(graphics, "是", 8, Screen.height - 4, 0xffffff, 36);
            Painter.drawString(graphics, "否", Screen.width - 8, Screen.height - 4, 0xffffff, 40);
            break;
        case 42:
            Painter.drawImage(graphics, exitBackImage, Screen.width / 2, Screen.height / 2, 3);
            Painter.drawString(graphics, "更多精彩游戏", Screen.width / 2, 100, 16777215, 17);
            Painter.drawString(graphics, "尽在游戏频道", Screen.width / 2, 120, 16777215, 17);
            Painter.drawString(graphics, "wap.gamechannel.example", Screen.width / 2, 140, 16777215, 17);
            Painter.drawString(graphics, "确认", 8, Screen.height - 4, 16777215, 36);
            Painter.drawString(graphics, "退出", Screen.width - 8, Screen.height - 4, 16777215, 40);
            break;
        case 43 : 
            graphics.setClip(0, 0, Screen.width, Screen.height);
            Painter.fillRect(graphics, 0, 0, Screen.width, Screen.height, 0xf0d8be);
            for (int j1 = 0; j1 < 3; j1++) {
                for (int k1 = 0; k1 < 5; k1++) {
                    Painter.drawImage(graphics, bgTile,(k1 * 110) + tileOffsetX,(j1 * 120) + ((k1 & 1) * -33),  20);
                }
            }
            for (int j1 = 0; j1 < 14; j1++) {
                Painter.drawImage(graphics, borderTile, (j1) * borderTile.getWidth(),0,  20);
                Painter.drawImage(graphics, borderTile, (j1) * borderTile.getWidth(),Screen.height - 25,  20);
            }
            // In story mode (gameMode 0) the menu shows five rows. Otherwise it shows four, and
            // the row using strip 6 is left out. Cursor positions differ between the two layouts,
            // so menuIndex ranges are 0..4 and 0..3 respectively.
            if(GameState.gameMode == 0){
                // Story layout: five plates 45 px apart from y 60, labelled with rows 5, 6, 2, 3
                // and 7 of coverUi3.
                for (int i2 = 0; i2 < 5; i2++) {
                    Painter.drawImage(graphics, coverUi2, 67, 60 + i2 * 45, 20);
                }
                Painter.drawClip(graphics, coverUi3, 73, 65, 0, coverUi3.getHeight() / 10 * 5, coverUi3.getWidth(), coverUi3.getHeight() / 10, 20);
                Painter.drawClip(graphics, coverUi3, 73, 110, 0, coverUi3.getHeight() / 10 * 6, coverUi3.getWidth(), coverUi3.getHeight() / 10, 20);
                Painter.drawClip(graphics, coverUi3, 73, 154, 0, (coverUi3.getHeight() / 10) * 2, coverUi3.getWidth(), coverUi3.getHeight() / 10, 20);
                Painter.drawClip(graphics, coverUi3, 73, 199, 0, coverUi3.getHeight() / 10 * 3, coverUi3.getWidth(), coverUi3.getHeight() / 10 , 20);
                Painter.drawClip(graphics, coverUi3, 73, 244, 0, coverUi3.getHeight() / 10 * 7, coverUi3.getWidth(), coverUi3.getHeight() / 10, 20);
                switch (gameState.menuIndex) {
                case 0:
                    coverHeroSprite.drawAt(graphics, 45, 89);
                    break;
                case 1:
                    coverHeroSprite.drawAt(graphics, 45, 134);
                    break;
                case 2:
                    coverHeroSprite.drawAt(graphics, 45, 177);
                    break;
                case 3:
                    coverHeroSprite.drawAt(graphics, 45, 219);
                    break;
                case 4:
                    coverHeroSprite.drawAt(graphics, 45, 264);
                    break;
                }
            }else{
                for (int i2 = 0; i2 < 4; i2++) {
                    Painter.drawImage(graphics, coverUi2, 67, 75 + i2 * 45, 20);
                }
                Painter.drawClip(graphics, coverUi3, 73, 80, 0, coverUi3.getHeight() / 10 * 5, coverUi3.getWidth(), coverUi3.getHeight() / 10, 20);
                Painter.drawClip(graphics, coverUi3, 73,124, 0, (coverUi3.getHeight() / 10) * 2, coverUi3.getWidth(), coverUi3.getHeight() / 10, 20);
                Painter.drawClip(graphics, coverUi3, 73,169, 0, coverUi3.getHeight() / 10 * 3, coverUi3.getWidth(), coverUi3.getHeight() / 10 , 20);
                Painter.drawClip(graphics, coverUi3, 73,214, 0, coverUi3.getHeight() / 10 * 7, coverUi3.getWidth(), coverUi3.getHeight() / 10, 20);
                switch (gameState.menuIndex) {
                case 0:
                    coverHeroSprite.drawAt(graphics, 45, 104);
                    break;
                case 1:
                    coverHeroSprite.drawAt(graphics, 45, 149);
                    break;
                case 2:
                    coverHeroSprite.drawAt(graphics, 45, 192);
                    break;
                case 3:
                    coverHeroSprite.drawAt(graphics, 45, 237);
                    break;
                }
            }

            Painter.drawRegion(graphics, cornerImage, 5, Screen.height - 4, 0, 0,  cornerImage.getWidth() / 2, cornerImage.getHeight() / 2,  (byte) 0, 36);
            coverHeroSprite.nextFrame();
            break;
        case 44:
            Painter.drawString(graphics, "是否返回主菜单？", Screen.width / 2, 130, 0xffffff, 17);
            Painter.drawString(graphics, "是", 8, Screen.height - 4, 0xffffff, 36);
            Painter.drawString(graphics, "否", Screen.width - 8, Screen.height - 4, 0xffffff, 40);
            break;
        case 49: {
            drawSendStatus();
        }
        break;
        case 50:
            Painter.drawString(graphics, "是否退出游戏并激活网络", Screen.width / 2, 120, 0xffffff, 17);
            Painter.drawString(graphics, "确定", 8, Screen.height - 4, 0xffffff, 36);
            Painter.drawString(graphics, "返回", Screen.width - 8, Screen.height - 4, 0xffffff, 40);
            break;
        }

        // Drawn last so the bars cover whatever the scene drew.
        drawTransition();
    }

    /**
     * Keys of the help and about text screens (29, 31). Back returns to GameState.previousScene.
     * The scroll keys move by viewHeight - fontHeight, keeping one line of overlap: with
     * viewHeight 96 and a 16 px font, each press moves 80 px. Right and left change page within 0
     * to pageEnd - 1 and reset the scroll.
     */
    private void handleTextKey() {
        switch (this.command) {
        case -22:
            this.switchScene(GameState.previousScene);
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
            // Changing page starts the new page from its top.
            if (this.gameState.pageIndex < this.gameState.pageEnd - 1) {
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
                this.gameState.scrollY -= this.gameState.viewHeight - Screen.fontHeight;
                return;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Command -5 clears suspended, so the next render draws the normal screen again, then restarts
     * music and sound if they are enabled and have players. Any exception from starting a player
     * is swallowed, so the resume still completes.
     */
    private void resumeSound() {
        switch (this.command) {
        case -5:
            suspended = false;
            try {
                if (this.gameState.soundOn && this.gameState.musicPlayer != null) {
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

	/**
	 * Routes raw key codes to per-screen actions; which branch runs depends on GameState.scene
	 * and, on screen 11, on StageBoard.playState.
	 */
	// Key codes: -21/-22 soft keys, -1..-5 d-pad (up, down, left, right, fire), 50..56 number keys
	public final void handleKeyPress(int keyCode) {
		this.command = keyCode;
		// 0 means no key: handlePointerPress passes 0 when a tap matched no area.
		if (this.command == 0) {
			return;
		}
		// While suspended is set, any key only resumes sound and is not passed on to the current
		// screen.
		if (suspended) {
			resumeSound();
			return;
		}
		switch (GameState.scene) {
		case 1:
			// Keys count only after the logo's 20 frames. Either answer sets the sound flag and
			// goes on to the logo animation (21).
			if (gameState.frameCounter >= 20) {
				switch (this.command) {
				case -22:
					gameState.soundOn = false;
					switchScene((byte) 21);
					break;
				case -21:
					gameState.soundOn = true;
					switchScene((byte) 21);
					break;
				}
			}
			break;
		case 3:
			if (gameState.dialogue != null) {
				Dialogue story = gameState.dialogue;
				switch (this.command) {
				case -22:
					// Back skips the story: render sees storyFinished and switches to scene 7 on
					// the next frame.
					storyFinished = true;
					break;
				case -21:
				case -5:
				case 53:
					switch (story.animation.getFrame()) {
					case 176:
					case 293:
					case 298:
					case 319:
					case 336:
						// At a stop frame each press scrolls the page, or else moves to the next
						// page and resumes the animation at once, so the next stop frame shows
						// that next page. On the last page the press only resumes the animation.
						if (gameState.scrollY < gameState.textPages[gameState.pageIndex].length * Screen.lineHeight - gameState.viewHeight) {
							gameState.scrollY += gameState.viewHeight - Screen.lineHeight;
						} else if (gameState.pageIndex < gameState.pageEnd - 1) {
							gameState.pageIndex++;
							gameState.scrollY = 0;
							story.animation.nextFrame();
						} else {
							story.animation.nextFrame();
						}
						break;
					}
					break;
				}
			}
			break;
		case 5:
			switch (this.command) {
			case -21:
			case -5:
			case 8:
			case 53:
				switch (gameState.menuIndex) {
				case 0:
					// Entry 0 loads record 3 and opens scene 37. Leaving 5 loads the next scene
					// only when targetScene is 7 or 40, and this entry does not set it.
					gameState.loadRecord((byte) 3);
					switchScene((byte) 37);
					break;
				case 1:
					// Story mode: records 1 and 3 load, and target 7 lets leaving scene 5 load the
					// loading screen.
					GameState.gameMode = 0;
					gameState.loadRecord((byte) 1);
					gameState.loadRecord((byte) 3);
					GameState.targetScene = 7;
					switchScene((byte) 7);
					break;
				case 2:
					// Entry 2 switches to gameMode 1, loads record 11 and shows the ranking screen
					// (35).
					GameState.gameMode = 1;
					gameState.loadRecord((byte) 11);
					switchScene((byte) 35);
					break;
				case 3:
					switchScene((byte) 27);
					break;
				case 4:
					switchScene((byte) 39);
					break;
				case 5:
					// Target 40 is set first, so leaving scene 5 runs loadScene for the exit
					// prompt.
					GameState.targetScene = 40;
					switchScene((byte) 40);
					break;
				}
				break;
			case -2:
			case 56:
				// The cursor wraps: moving down from menuSize - 1 goes to 0, and moving up from 0
				// goes to the last entry.
				if (gameState.menuIndex < gameState.menuSize - 1) {
					gameState.menuIndex++;
				} else {
					gameState.menuIndex = 0;
				}
				break;
			case -1:
			case 50:
				if (gameState.menuIndex > 0) {
					gameState.menuIndex--;
				} else {
					gameState.menuIndex = gameState.menuSize - 1;
				}
				break;
			}
			break;
		case 9:
			if (selecting) {
				if (!gameState.chapterLocked[gameState.chapter]) {
					switch (this.command) {
					case -22:
						selecting = false;
						gameState.slot = 0;
						arrowSprite.setFrame(0);
						break;
					case -21:
					case -5:
					case 8:
					case 53:
						// A locked stage ignores confirm. An open one becomes the level (slot) and
						// the season (chapter), and the loading screen that follows runs initLevel
						// and starts play.
						if (!gameState.stageLocked[gameState.chapter][gameState.slot]) {
							selecting = false;
							arrowSprite.setFrame(0);
							gameState.level = gameState.slot;
							gameState.season = gameState.chapter;
							switchScene((byte) 7);
						}
						break;
					case -4:
					case -2:
					case 54:
					case 56:
						// move to the next unlocked stage, wrapping around
						if (gameState.slot < 3) {
							// Moves only onto an unlocked neighbour: from slot 1 with slot 2
							// locked the cursor stays at 1, and from slot 3 it wraps to 0 only if
							// stage 0 is open.
							if (!gameState.stageLocked[gameState.chapter][gameState.slot + 1]) {
								gameState.slot++;
							}
						} else if (!gameState.stageLocked[gameState.chapter][0]) {
							gameState.slot = 0;
						}
						arrowSprite.setFrame(0);
						break;
					case -3:
					case -1:
					case 50:
					case 52:
						if (gameState.slot > 0) {
							if (!gameState.stageLocked[gameState.chapter][gameState.slot - 1]) {
								gameState.slot--;
							}
						} else if (!gameState.stageLocked[gameState.chapter][3]) {
							gameState.slot = 3;
						}
						arrowSprite.setFrame(0);
						break;
					}
				} else if (this.command == -22) {
					// On a locked chapter only back works, returning to chapter selection.
					selecting = false;
					gameState.slot = 0;
					arrowSprite.setFrame(0);
				}
			} else {
				switch (this.command) {
				case -22:
					switchScene((byte) 5);
					break;
				case -21:
				case -5:
				case 8:
				case 53:
					// Confirm enters stage selection even on a locked chapter; the lock is checked
					// in the stage branch above.
					selecting = true;
					break;
				case -4:
				case -2:
				case 54:
				case 56:
					// Chapters cycle 0 to 3 with wraparound, without any lock check.
					if (gameState.chapter < 3) {
						gameState.chapter++;
					} else {
						gameState.chapter = 0;
					}
					break;
				case -3:
				case -1:
				case 50:
				case 52:
					if (gameState.chapter > 0) {
						gameState.chapter--;
					} else {
						gameState.chapter = 3;
					}
					break;
				}
			}
			// Every key on the map, handled or not, restarts the label marquee.
			textOffset = 0;
			break;
		case 11:
			// playState picks the input mode: 1 normal play, 2 a message on screen, 4 paused, 5
			// the wing flight; other states ignore keys.
			switch (StageBoard.playState) {
			case 1:
				switch (this.command) {
				case -22:
					// Back is ignored while the hero sprite plays animation 12 or 8. Otherwise
					// the hero is frozen and playState 4 waits for fire, handled below, to
					// resume.
					if (heroSprite.getAnim() != 12 && heroSprite.getAnim() != 8) {
						stage.transitioning = true;
						character.frozen = true;
						stage.pauseShown = true;
						character.moveTick = 0;
						character.moveDir = 0;
						StageBoard.playState = 4;
					}
					break;
				case -21:
					// Opening the in-game menu with target 43 makes switchScene keep the level's
					// images in memory.
					GameState.targetScene = 43;
					switchScene((byte) 43);
					break;
				case -5:
				case 8:
				case 53:
					// canFire is cleared before firing so repeated key events cannot fire again
					// until something sets it back.
					if (stage.canFire) {
						stage.canFire = false;
						stage.fireAttack();
					}
					break;
				case -4:
				case 54:
					// The hero sprite's animation changes only when the hero stands (pose 5), but the
					// direction is set in every case.
					if (!character.busy && character.pose == 5) {
						heroSprite.setAnim(4);
						heroSprite.setFrame(0);
					}
					// Hero.direction holds the pressed direction until handleKeyRelease sets it
					// back to 0.
					Hero.direction = 4;
					break;
				case -3:
				case 52:
					if (!character.busy && character.pose == 5) {
						heroSprite.setAnim(10);
						heroSprite.setFrame(0);
					}
					Hero.direction = 3;
					break;
				case -2:
				case 56:
					Hero.direction = 2;
					break;
				case -1:
				case 50:
					// The dash needs mode 2, a ready dash, a hero that is neither disabled nor
					// busy, and a dashRow other than -1; dashReady is consumed at once.
					if (!character.disabled && mode == 2 && !character.busy && character.dashReady && character.dashRow != -1) {
						character.dashReady = false;
						character.animTick = 0;
						heroSprite.setAnim(6);
						heroSprite.setFrame(0);
						character.pose = 2;
					}
					Hero.direction = 1;
					break;
				}
				break;
			case 2:
				switch (this.command) {
				case -21:
				case -5:
				case 8:
				case 53:
					// The break leaves page, scroll and bubbleDelay unchanged while the page still
					// has text to scroll.
					if (gameState.scrollY < gameState.textPages[gameState.pageIndex].length * Screen.lineHeight - gameState.viewHeight) {
						gameState.scrollY += gameState.viewHeight - Screen.lineHeight;
						break;
					}
					if (gameState.pageIndex < gameState.pageEnd - 1) {
						// While pages remain, the next one is shown; scroll and bubbleDelay are
						// reset below in both cases.
						gameState.pageIndex++;
					} else {
						// Level 3 step 3 also sets bossEngaged; every finished message marks the
						// current scriptStep as visited.
						if (gameState.level == 3 && stage.scriptStep == 3) {
							stage.bossEngaged = true;
						}
						stage.scriptIdle = true;
						gameState.visited[gameState.season][gameState.level][stage.scriptStep] = true;
						stage.transitioning = false;
						character.frozen = false;
						gameState.pageIndex = 0;
						// A hero in the wing flight drifts on by scrollStep with playState 5;
						// otherwise normal control, playState 1, returns.
						if (character.inWingFlight) {
							character.moveTick = 0;
							character.moveDir = scrollStep;
							StageBoard.playState = 5;
						} else {
							StageBoard.playState = 1;
						}
					}
					gameState.scrollY = 0;
					stage.bubbleDelay = 0;
					break;
				}
				break;
			case 4:
				switch (this.command) {
				case -5:
				case 53:
					// Resume needs both transitioning and pauseShown, the two flags set together by
					// back in playState 1.
					if (stage.transitioning && stage.pauseShown) {
						stage.transitioning = false;
						character.frozen = false;
						stage.pauseShown = false;
						StageBoard.playState = 1;
					}
					break;
				}
				break;
			case 5:
				switch (this.command) {
				case -21:
					GameState.targetScene = 43;
					switchScene((byte) 43);
					break;
				case -5:
				case 8:
				case 53:
					if (stage.canFire) {
						stage.canFire = false;
						stage.fireAttack();
					}
					break;
				case -4:
				case 54:
					Hero.direction = 4;
					break;
				case -3:
				case 52:
					Hero.direction = 3;
					break;
				case -2:
				case 56:
					Hero.direction = 2;
					break;
				case -1:
				case 50:
					Hero.direction = 1;
					break;
				}
				break;
			}
			break;
		case 22:
			switch (this.command) {
			case -22:
				// Without the tutorial the loading screen runs next and then opens the map, since
				// playTutorial is false.
				playTutorial = false;
				switchScene((byte) 7);
				break;
			case -21:
			case -5:
			case 8:
			case 53:
				// Choosing the tutorial sets playTutorial, which also keeps the loading screen
				// routing back to the tutorial after a replay.
				playTutorial = true;
				switchScene((byte) 23);
				break;
			}
			break;
		case 23:
			switch (this.command) {
			case -21:
			case -5:
			case 8:
			case 53:
				// With choices shown, entry 0 moves the story on and any other entry leaves to
				// scene 7 with playTutorial turned back on.
				if (tutorialChoiceShown) {
					if (gameState.menuIndex == 0) {
						playTutorial = false;
						tutorialChoiceShown = false;
						gameState.tutorialStep++;
						gameState.tutorialTick = 0;
					} else {
						playTutorial = true;
						gameState.tutorialStep = 0;
						switchScene((byte) 7);
					}
					break;
				}
				if (gameState.scrollY < gameState.textPages[gameState.pageIndex].length * Screen.lineHeight - gameState.viewHeight) {
					gameState.scrollY += gameState.viewHeight - Screen.lineHeight;
					break;
				}
				// A finished page moves the page and the tutorial step on together, so text 12
				// needs one page for each step.
				gameState.pageIndex++;
				gameState.scrollY = 0;
				gameState.tutorialStep++;
				stage.bubbleDelay = 0;
				gameState.tutorialTick = 0;
				break;
			case -2:
			case 56:
				if (tutorialChoiceShown) {
					if (gameState.menuIndex < gameState.menuSize - 1) {
						gameState.menuIndex++;
					} else {
						gameState.menuIndex = 0;
					}
				}
				break;
			case -1:
			case 50:
				if (tutorialChoiceShown) {
					if (gameState.menuIndex > 0) {
						gameState.menuIndex--;
					} else {
						gameState.menuIndex = gameState.menuSize - 1;
					}
				}
				break;
			}
			break;
		case 25:
			// Any key on the title screen goes to the main menu.
			switchScene((byte) 5);
			break;
		case 27:
			switch (this.command) {
			case -22:
				// Back marks the settings as changed and restarts through init, which returns to
				// scene 1.
				gameState.settingsChanged = true;
				init(GameState.instance);
				break;
			case -21:
			case -5:
			case 8:
			case 53:
				// Entry 0 turns sound on and only saves and starts music if it was off; any other
				// entry turns both off, stops the music and saves.
				if (gameState.menuIndex == 0) {
					// Turning sound on saves the choice, then loads and plays track 2 on channel
					// 1; choosing it when sound is already on does nothing.
					if (!gameState.soundOn) {
						gameState.soundOn = true;
						gameState.saveRecord((byte) 1);
						gameState.loadSound((byte) 1, (byte) 2);
						gameState.playSound((byte) 1);
					}
					break;
				}
				// Any other entry turns sound off, stops channel 1 and saves.
				gameState.soundOn = false;
				gameState.stopSound((byte) 1);
				gameState.saveRecord((byte) 1);
				break;
			case -2:
			case 56:
				if (gameState.menuIndex < gameState.menuSize - 1) {
					gameState.menuIndex++;
				} else {
					gameState.menuIndex = 0;
				}
				break;
			case -1:
			case 50:
				if (gameState.menuIndex > 0) {
					gameState.menuIndex--;
				} else {
					gameState.menuIndex = gameState.menuSize - 1;
				}
				break;
			}
			break;
		case 29:
			handleTextKey();
			break;
		case 31:
			handleTextKey();
			break;
		case 35:
			switch (this.command) {
			case -22:
				init(GameState.instance);
				break;
			}
			break;
		case 37:
			switch (this.command) {
			case -22:
				switchScene((byte) 5);
				break;
			case -21:
			case -5:
			case 8:
			case 53:
				switch (gameState.menuIndex) {
				case 0:
					switchScene((byte) 38);
					break;
				case 1:
					// Each of season and level is drawn from 0..3.
					gameState.season = gameState.random.nextInt(4);
					gameState.level = gameState.random.nextInt(4);
					gameState.loadRecord((byte) 11);
					GameState.gameMode = 1;
					GameState.targetScene = 7;
					switchScene((byte) 7);
					break;
				}
				break;
			case -2:
			case 56:
				// Without a save the cursor stays on entry 0, matching the lock drawn over entry
				// 1.
				if (gameState.hasSave) {
					if (gameState.menuIndex < gameState.menuSize - 1) {
						gameState.menuIndex++;
					} else {
						gameState.menuIndex = 0;
					}
				} else {
					gameState.menuIndex = 0;
				}
				break;
			case -1:
			case 50:
				if (gameState.hasSave) {
					if (gameState.menuIndex > 0) {
						gameState.menuIndex--;
					} else {
						gameState.menuIndex = gameState.menuSize - 1;
					}
				} else {
					gameState.menuIndex = 0;
				}
				break;
			}
			break;
		case 38:
			switch (this.command) {
			case -22:
				init(GameState.instance);
				break;
			case -21:
			case -5:
			case 53:
				// Restart wipes progress, switches to story mode and plays the story (3). Target 7
				// lets leaving scene 38 release the cover images.
				gameState.resetProgress();
				GameState.gameMode = 0;
				GameState.targetScene = 7;
				switchScene((byte) 3);
				break;
			}
			break;
		case 39:
			switch (this.command) {
			case -22:
				// helpFromMainMenu tells where back returns: scene 5 from the main menu, or scene 43
				// when entered from the in-game menu, which clears it.
				if (helpFromMainMenu) {
					switchScene((byte) 5);
					break;
				}
				helpFromMainMenu = true;
				switchScene((byte) 43);
				break;
			case -21:
			case -5:
			case 8:
			case 53:
				if (gameState.menuIndex == 0) {
					switchScene((byte) 29);
				} else {
					switchScene((byte) 31);
				}
				break;
			case -2:
			case 56:
				if (gameState.menuIndex < gameState.menuSize - 1) {
					gameState.menuIndex++;
				} else {
					gameState.menuIndex = 0;
				}
				break;
			case -1:
			case 50:
				if (gameState.menuIndex > 0) {
					gameState.menuIndex--;
				} else {
					gameState.menuIndex = gameState.menuSize - 1;
				}
				break;
			}
			break;
		case 40:
			switch (this.command) {
			case -22:
				init(GameState.instance);
				break;
			case -21:
			case -5:
			case 8:
			case 53:
				try {
					// Confirming asks the MIDlet to destroy itself; a MIDletStateChangeException
					// is only printed.
					_Project.midlet.destroyApp(true);
				} catch (MIDletStateChangeException e) {
					e.printStackTrace();
				}
				break;
			}
			break;
		case 42:
			switch (this.command) {
			case -22:
				try {
					_Project.midlet.destroyApp(true);
				} catch (MIDletStateChangeException e) {
					e.printStackTrace();
				}
				break;
			case -21:
			case -5:
			case 8:
			case 53:
				// Confirm opens the portal page through GameState.openUrl.
				GameState.openUrl("http://portal.example/go/more");
				break;
			}
			break;
		case 43:
			switch (this.command) {
			case -21:
			case -5:
			case 8:
			case 53:
				if (GameState.gameMode == 0) {
					// Story layout: resume, map, sound, help and return-to-menu, matching the five
					// rows render draws.
					switch (gameState.menuIndex) {
					case 0:
						GameState.targetScene = 11;
						switchScene((byte) 11);
						break;
					case 1:
						switchScene((byte) 9);
						break;
					case 2:
						GameState.targetScene = 27;
						switchScene((byte) 27);
						break;
					case 3:
						helpFromMainMenu = false;
						GameState.targetScene = 39;
						switchScene((byte) 39);
						break;
					case 4:
						GameState.targetScene = 44;
						switchScene((byte) 44);
						break;
					}
					break;
				}
				// Other modes lack the map row, so each later action sits one index lower.
				switch (gameState.menuIndex) {
				case 0:
					GameState.targetScene = 11;
					switchScene((byte) 11);
					break;
				case 1:
					GameState.targetScene = 27;
					switchScene((byte) 27);
					break;
				case 2:
					helpFromMainMenu = false;
					GameState.targetScene = 39;
					switchScene((byte) 39);
					break;
				case 3:
					GameState.targetScene = 44;
					switchScene((byte) 44);
					break;
				}
				break;
			case -2:
			case 56:
				if (gameState.menuIndex < gameState.menuSize - 1) {
					gameState.menuIndex++;
				} else {
					gameState.menuIndex = 0;
				}
				break;
			case -1:
			case 50:
				if (gameState.menuIndex > 0) {
					gameState.menuIndex--;
				} else {
					gameState.menuIndex = gameState.menuSize - 1;
				}
				break;
			}
			break;
		case 44:
			switch (this.command) {
			case -22:
				init(GameState.instance);
				break;
			case -21:
			case -5:
			case 53:
				GameState.targetScene = 5;
				switchScene((byte) 5);
				// stage is cleared after the switch; the release for target 5 has already dropped
				// it through releaseScene(44).
				stage = null;
				break;
			}
			break;
		case 49:
			// On the send screen keys depend on sendStatus: 1 shows the message and 3 the result
			// dialog; other statuses ignore keys.
			switch (gameState.sendStatus) {
			case 1:
				switch (this.command) {
				case -22:
					gameState.closeMessage();
					break;
				case -21:
					gameState.confirmMessage();
					break;
				case -2:
				case 56:
					if (gameState.scrollY < gameState.textPages[gameState.pageIndex].length * Screen.lineHeight - gameState.viewHeight) {
						gameState.scrollY += gameState.viewHeight - Screen.lineHeight;
					}
					break;
				case -1:
				case 50:
					if (gameState.scrollY > 0) {
						gameState.scrollY -= gameState.viewHeight - Screen.lineHeight;
					}
					break;
				}
				break;
			case 3:
				switch (this.command) {
				case -22:
					// Back confirms a purchase only when selection 1 is chosen and points[0]
					// covers cost[0]; otherwise it closes. The selection returns to 0 after both
					// paths.
					if (gameState.dialog.getSelection() == 1 && gameState.points[0] >= gameState.cost[0]) {
						gameState.applyPurchase();
					} else {
						gameState.closeMessage();
					}
					gameState.dialog.setSelection((byte) 0);
					break;
				case -21:
				case -5:
				case 53:
					// Confirm with selection 1 but too few points calls confirmMessage instead of
					// applying the purchase.
					if (gameState.dialog.getSelection() == 1) {
						if (gameState.points[0] >= gameState.cost[0]) {
							gameState.applyPurchase();
						} else {
							gameState.confirmMessage();
						}
					} else {
						gameState.closeMessage();
					}
					gameState.dialog.setSelection((byte) 0);
					break;
				}
				break;
			}
			break;
		case 50:
			switch (this.command) {
			case -22:
				init(GameState.instance);
				break;
			case -21:
			case -5:
			case 53:
				GameState.openUrl("http://portal.example/go/more");
				break;
			}
			break;
		}
	}

	/**
	 * Key handling only acts in state 11. releasedKey holds the key for the length of the call and is
	 * reset to 0 at the end of each handled branch, so a stale key does not repeat.
	 */
	public final void handleKeyRelease(int key) {
		releasedKey = key;
		if (releasedKey == 0)
			return;
		switch (GameState.scene) {
			case 11 :
				// Any release in scene 11 first clears the held direction.
				Hero.direction = 0;
				// When playState is 5, the up and down keys share the same result. Each is
				// matched as both a negative soft code and a digit key code: 50 and 56 are the
				// keypad digits 2 and 8.
				if (StageBoard.playState == 5) {
					switch (releasedKey) {
						case -2 :
						case 56 :
							// While the stage is transitioning, moveDir switches to 3 only if
							// the hero has the bonus; otherwise it is left unchanged. Outside a
							// transition, moveDir falls back to scrollStep.
							if (stage.transitioning) {
								if (character.hasBonus) {
									Hero.moveDir = 3;
								}
							} else {
								Hero.moveDir = scrollStep;
							}
							break;
						case -1 :
						case 50 :
							if (stage.transitioning) {
								if (character.hasBonus) {
									Hero.moveDir = 3;
								}
							} else {
								Hero.moveDir = scrollStep;
							}
							break;
					}

					releasedKey = 0;
				} else if (StageBoard.playState == 1) {
					// Releasing left or right while the hero stands (pose 5) returns the hero
					// sprite to action 9.
					switch (releasedKey) {
						case -3 :
						case 52 :
							if (character.pose == 5) {
								heroSprite.setAnim(9);
								heroSprite.setFrame(0);
							}
							break;
						case -4 :
						case 54 :
							if (character.pose == 5) {
								heroSprite.setAnim(9);
								heroSprite.setFrame(0);
							}

					}
					releasedKey = 0;
				}
				break;

			default :
				break;
		}
		// Key releases come here straight from the canvas, not through handlePointerRelease, which clears
		// it after the call: a stale key would stop the hero's drift (update, screen 11).
		releasedKey = 0;
	}

	// Turns a tap into a key command for the current screen and hands it to handleKeyPress.
	public final void handlePointerPress(int pointerX, int pointerY) {
		// The tap is stored first so isButtonHit and the area tests below read it.
		this.pointerX = pointerX;
		this.pointerY = pointerY;
		// While a transition runs and suspended is false, taps are dropped. Position, releasedKey
		// and the pending command are all cleared so nothing is carried into the next tap.
		if (transitionRunning && !suspended) {
			this.pointerY = 0;
			this.pointerX = 0;
			releasedKey = 0;
			command = 0;
			return;
		}
		// Once suspended is set, every screen-specific mapping is bypassed. A command from the
		// tap, or one already pending, only resumes sound and is then cleared. It is never passed
		// to handleKeyPress.
		if (suspended) {
			if (this.pointerX != 0 && this.pointerY != 0) {
				if (ImageLoader.inRect(this.pointerX, this.pointerY, 0, 0, Screen.width, Screen.height)) {
					command = -5;
				}
				this.pointerY = 0;
				this.pointerX = 0;

			}
			if (command != 0) {
				resumeSound();
				command = 0;
			}
			return;
		}
		if (this.pointerX != 0 && this.pointerY != 0) {
			// command is shared with the keys: clear the last key so a tap never repeats it.
			command = 0;
			switch (GameState.scene) {

				case 23 :
					// The tutorial's on-screen button is a 26 by 24 box at (109, 288), and a tap
					// there acts as fire (-5).
					if (ImageLoader.inRect(pointerX, this.pointerY, 109, 288, 26, 24)) {
						command = -5;
					}
					break;
				case 9 :
					if (selecting) {
						switch (gameState.chapter) {
			
							case 0 :

								// Map taps follow a two-tap rule: tapping another open stage moves
								// the cursor there, and tapping the stage already selected
								// confirms it as -5.
								if (ImageLoader.inRect(this.pointerX, this.pointerY, 133, 58, 23, 22)) {
									if (gameState.slot == 0) {
										command = -5;
									} else {
										// A slot can only become the selection while
										// stageLocked[chapter][slot] is false. Tapping a locked slot does
										// nothing unless it is already selected, in which case it
										// still sends -5.
										if (!gameState.stageLocked[gameState.chapter][0]) {
											gameState.slot = 0;
											arrowSprite.setFrame(0);
										}
									}
								} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 156, 76, 32, 28)) {
									if (gameState.slot == 1) {
										command = -5;
									} else {
										if (!gameState.stageLocked[gameState.chapter][1]) {
											gameState.slot = 1;
											arrowSprite.setFrame(0);
										}
									}
								} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 128, 96, 26, 34)) {
									if (gameState.slot == 2) {
										command = -5;
									} else {
										if (!gameState.stageLocked[gameState.chapter][2]) {
											gameState.slot = 2;
											arrowSprite.setFrame(0);
										}
									}
								} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 97, 64, 32, 30)) {
									if (gameState.slot == 3) {
										command = -5;
									} else {
										if (!gameState.stageLocked[gameState.chapter][3]) {
											gameState.slot = 3;
											arrowSprite.setFrame(0);
										}
									}
								}
								break;
							case 1 :
								if (ImageLoader.inRect(this.pointerX, this.pointerY, 169, 146, 14, 24)) {
									if (gameState.slot == 0) {
										command = -5;
									} else {
										if (!gameState.stageLocked[gameState.chapter][0]) {
											gameState.slot = 0;
											arrowSprite.setFrame(0);
										}
									}
								} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 184, 172, 16, 22)) {
									if (gameState.slot == 1) {
										command = -5;
									} else {
										if (!gameState.stageLocked[gameState.chapter][1]) {
											gameState.slot = 1;
											arrowSprite.setFrame(0);
										}
									}
								} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 168, 192, 16, 25)) {
									if (gameState.slot == 2) {
										command = -5;
									} else {
										if (!gameState.stageLocked[gameState.chapter][2]) {
											gameState.slot = 2;
											arrowSprite.setFrame(0);
										}
									}
								} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 146, 158, 18, 23)) {
									if (gameState.slot == 3) {
										command = -5;
									} else {
										if (!gameState.stageLocked[gameState.chapter][3]) {
											gameState.slot = 3;
											arrowSprite.setFrame(0);
										}
									}
								}
								break;
							case 2 :
								if (ImageLoader.inRect(this.pointerX, this.pointerY, 110, 174, 21, 24)) {
									if (gameState.slot == 0) {
										command = -5;
									} else {
										if (!gameState.stageLocked[gameState.chapter][0]) {
											gameState.slot = 0;
											arrowSprite.setFrame(0);
										}
									}

								} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 130, 212, 18, 26)) {
									if (gameState.slot == 1) {
										command = -5;
									} else {
										if (!gameState.stageLocked[gameState.chapter][1]) {
											gameState.slot = 1;
											arrowSprite.setFrame(0);
										}
									}

								} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 93, 224, 25, 24)) {
									if (gameState.slot == 2) {
										command = -5;
									} else {
										if (!gameState.stageLocked[gameState.chapter][2]) {
											gameState.slot = 2;
											arrowSprite.setFrame(0);
										}
									}

								} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 80, 184, 22, 24)) {
									if (gameState.slot == 3) {
										command = -5;
									} else {
										if (!gameState.stageLocked[gameState.chapter][3]) {
											gameState.slot = 3;
											arrowSprite.setFrame(0);
										}
									}

								}
								break;
							case 3 :

								if (ImageLoader.inRect(this.pointerX, this.pointerY, 64, 102, 21, 24)) {
									if (gameState.slot == 0) {
										command = -5;
									} else {
										if (!gameState.stageLocked[gameState.chapter][0]) {
											gameState.slot = 0;
											arrowSprite.setFrame(0);
										}
									}

								} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 82, 132, 20, 24)) {
									if (gameState.slot == 1) {
										command = -5;
									} else {
										if (!gameState.stageLocked[gameState.chapter][1]) {
											gameState.slot = 1;
											arrowSprite.setFrame(0);
										}
									}

								} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 52, 151, 19, 24)) {
									if (gameState.slot == 2) {
										command = -5;
									} else {
										if (!gameState.stageLocked[gameState.chapter][2]) {
											gameState.slot = 2;
											arrowSprite.setFrame(0);
										}
									}

								} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 36, 124, 19, 25)) {
									if (gameState.slot == 3) {
										command = -5;
									} else {
										if (!gameState.stageLocked[gameState.chapter][3]) {
											gameState.slot = 3;
											arrowSprite.setFrame(0);
										}
									}

								}
								break;

						}

					} else {
						// Chapter areas on the map use the same two-tap rule: the first tap
						// selects the chapter, a second tap on it confirms.
						if (ImageLoader.inRect(this.pointerX, this.pointerY, 157, 22, 60, 64)) {
							if (gameState.chapter == 0) {
								command = -5;
							} else {
								gameState.chapter = 0;
							}


						} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 191, 125, 48, 56)) {
							if (gameState.chapter == 1) {
								command = -5;
							} else {
								gameState.chapter = 1;
							}


						} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 57, 187, 57, 60)) {
							if (gameState.chapter == 2) {
								command = -5;
							} else {
								gameState.chapter = 2;
							}


						} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 8, 59, 76, 49)) {
							if (gameState.chapter == 3) {
								command = -5;
							} else {
								gameState.chapter = 3;
							}


						}
					}
					// Tested after the map areas, so a soft-key tap replaces any command set
					// above.
					if (isButtonHit(6)) {
						command = -21;
					} else if (isButtonHit(7)) {
						command = -22;
					}
					break;
				case 11 :
					// Virtual d-pad: buttons 1 to 5 become up, down, left, right and fire, and 6
					// and 7 the soft keys; the first match wins.
					if (isButtonHit(1)) {
						command = -1;
					} else if (isButtonHit(2)) {
						command = -2;
					} else if (isButtonHit(3)) {
						command = -3;
					} else if (isButtonHit(4)) {
						command = -4;
					} else if (isButtonHit(5)) {
						command = -5;
					} else if (isButtonHit(6)) {
						command = -21;
					} else if (isButtonHit(7)) {
						command = -22;
					}
					break;
				case 5 :
					// Main menu plates follow the two-tap rule: a tap on another row moves the
					// cursor, a tap on the selected row confirms it.
					if (ImageLoader.inRect(this.pointerX, this.pointerY, 67, 46, 102, 27)) {
						if (gameState.menuIndex == 0) {
							command = -5;
						} else {
							gameState.menuIndex = 0;
						}

					} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 67, 79, 102, 28)) {
						if (gameState.menuIndex == 1) {
							command = -5;
						} else {
							gameState.menuIndex = 1;
						}

					} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 65, 116, 104, 29)) {
						if (gameState.menuIndex == 2) {
							command = -5;
						} else {
							gameState.menuIndex = 2;
						}

					} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 67, 148, 100, 27)) {
						if (gameState.menuIndex == 3) {
							command = -5;
						} else {
							gameState.menuIndex = 3;
						}

					} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 66, 187, 102, 26)) {
						if (gameState.menuIndex == 4) {
							command = -5;
						} else {
							gameState.menuIndex = 4;
						}

					} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 67, 223, 102, 31)) {
						if (gameState.menuIndex == 5) {
							command = -5;
						} else {
							gameState.menuIndex = 5;
						}

					} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 67, 255, 102, 31)) {
						if (gameState.menuIndex == 6) {
							command = -5;
						} else {
							gameState.menuIndex = 6;
						}

					} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 1, 293, 44, 26)) {
						// The bottom-left corner box confirms the current row like fire.
						command = -5;
					}
					break;
				case 22 :
				case 38 :
				case 40 :
				case 42 :
				case 49 :
				case 50 :
					// The yes/no and message screens respond only to the two soft-key corners.
					if (isButtonHit(6)) {
						command = -21;
					} else if (isButtonHit(7)) {
						command = -22;
					}
					break;
				case 3 :
					// The story responds only to the right soft key, which skips it.
					if (isButtonHit(7)) {
						command = -22;
					}
					break;
				case 1 :
					if (isButtonHit(6)) {
						command = -21;
					} else if (isButtonHit(7)) {
						command = -22;
					}

					if (ImageLoader.inRect(this.pointerX, this.pointerY, 0, Screen.height - 20, 30, 20)) {
						command = -21;
					}
					break;
				case 43 :

					// The five in-game menu rows use the two-tap rule; in the four-row layout the
					// same boxes apply to menuIndex 0 to 3.
					if (ImageLoader.inRect(this.pointerX, this.pointerY, 64, 61, 104, 26)) {
						if (gameState.menuIndex == 0) {
							command = -5;
						} else {
							gameState.menuIndex = 0;
						}

					} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 64, 106, 102, 28)) {
						if (gameState.menuIndex == 1) {
							command = -5;
						} else {
							gameState.menuIndex = 1;
						}

					} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 66, 151, 102, 25)) {
						if (gameState.menuIndex == 2) {
							command = -5;
						} else {
							gameState.menuIndex = 2;
						}

					} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 68, 196, 100, 26)) {
						if (gameState.menuIndex == 3) {
							command = -5;
						} else {
							gameState.menuIndex = 3;
						}

					} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 68, 241, 100, 27)) {
						if (gameState.menuIndex == 4) {
							command = -5;
						} else {
							gameState.menuIndex = 4;
						}

					} else if (isButtonHit(6)) {
						command = -21;
					} else if (isButtonHit(7)) {
						command = -22;
					}
					break;
				case 44 :
					if (isButtonHit(6)) {
						command = -21;
					} else if (isButtonHit(7)) {
						command = -22;
					}
					break;

				case 27 :

					// These boxes match the two buttons drawn by drawSoundScreen at y 134 and 174.
					if (ImageLoader.inRect(this.pointerX, this.pointerY, 87, 134, 64, 26)) {
						if (gameState.menuIndex == 0) {
							command = -5;
						} else {
							gameState.menuIndex = 0;
						}

					} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 84, 173, 67, 28)) {
						if (gameState.menuIndex == 1) {
							command = -5;
						} else {
							gameState.menuIndex = 1;
						}

					} else if (isButtonHit(6)) {
						command = -21;
					} else if (isButtonHit(7)) {
						command = -22;
					}
					break;
				case 29 :
					if (isButtonHit(7)) {
						command = -22;
					} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 0, 0, Screen.width, Screen.height)) {
						command = -5;
					}
					break;
				case 31 :
					if (isButtonHit(7)) {
						command = -22;
					} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 0, 0, Screen.width, Screen.height)) {
						command = -5;
					}
					break;
				case 35 :

					if (isButtonHit(6)) {
						command = -21;
					} else if (isButtonHit(7)) {
						command = -22;
					}
					break;
				case 25 :
					// A tap anywhere on the title screen continues.
					if (ImageLoader.inRect(this.pointerX, this.pointerY, 0, 0, Screen.width, Screen.height)) {
						command = -5;
					}
					break;
				case 39 :
					// These boxes match the two halves of helpAboutImage drawn at y 112 and 164.
					if (ImageLoader.inRect(this.pointerX, this.pointerY, 90, 114, 57, 22)) {
						if (gameState.menuIndex == 0) {
							command = -5;// select
						} else {
							gameState.menuIndex = 0;
						}

					} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 89, 162, 59, 24)) {
						if (gameState.menuIndex == 1) {
							command = -5;// select
						} else {
							gameState.menuIndex = 1;
						}

					} else if (isButtonHit(6)) {
						command = -21;
					} else if (isButtonHit(7)) {
						command = -22;
					} else if (isButtonHit(6)) {
						command = -21;
					} else if (isButtonHit(7)) {
						command = -22;
					}
					break;
				case 37 :
					if (ImageLoader.inRect(this.pointerX, this.pointerY, 71, 107, 95, 24)) {
						if (gameState.menuIndex == 0) {
							command = -5;// select
						} else {
							gameState.menuIndex = 0;
						}

					} else if (gameState.hasSave && ImageLoader.inRect(this.pointerX, this.pointerY, 74, 155, 88, 20)) {
						// Like the keys, taps reach the locked challenge row only once a save exists.
						if (gameState.menuIndex == 1) {
							command = -5;// select
						} else {
							gameState.menuIndex = 1;
						}

					} else if (isButtonHit(6)) {
						command = -21;
					} else if (isButtonHit(7)) {
						command = -22;
					}
					break;

			}
			// handleKeyPress runs even when no region matched. In that case it receives 0 and does
			// nothing.
			handleKeyPress(command);
			this.pointerX = 0;
			this.pointerY = 0;
		}
		if (releasedKey != 0)
			releasedKey = 0;
	}

	/**
	 * Sends the release for the command the last tap produced, so a tap on a d-pad button ends the
	 * move it started. Example: a tap on button 3 sends -3 to handleKeyPress, which sets
	 * Hero.direction to 3. The release copies -3 into releasedKey, and handleKeyRelease sets the
	 * direction back to 0 and, for a standing hero, action 9.
	 */
	public final void handlePointerRelease(int pointerX, int pointerY)
    {
    	this.pointerX = pointerX;
    	this.pointerY = pointerY;
    	
    	if(ImageLoader.inRect(this.pointerX, this.pointerY, 0,0, Screen.width, Screen.height))
    	{
    		// Every accepted code is copied unchanged into releasedKey, so any other command value
    		// leaves releasedKey at its previous value, which is 0 after each call.
    		if(command == -5)
    			releasedKey = -5;
    		else if (command == -1)
    			releasedKey = -1;
    		else if(command == -2)    			
    			releasedKey = -2;    			
    		else if(command == -3)    			
    			releasedKey = -3;    			
    		else if(command == -4)    			
    			releasedKey = -4;
    		else if(command == -21)
    			releasedKey = -21;
    		else if(command == -22)
    			releasedKey = -22;
    	}
    	// handleKeyRelease is called on every pointer event, including with 0 when the touch falls
    	// outside the screen or the command is not listed.
    	handleKeyRelease(releasedKey);
    	// Both are cleared so the next tap starts with no command or release left over.
    	command = 0;
    	releasedKey = 0;
    	
    }

	/**
	 * Per-frame state step. The first call only sets GameState.initialized, and later calls do
	 * nothing while suspended. With no transition running, it refreshes gameState when asked and
	 * advances the current scene's counters, scrolling and end checks. During a transition it only
	 * counts ticks; when the closing phase ends it switches to GameState.nextScene and starts the
	 * opening phase.
	 */
	public final void update()
    {

    	if(GameState.initialized)
    	{
    		
    		if(!suspended)
    		{											
				if (!transitionRunning)
				{
					if(gameState.needsUpdate)
						gameState.refresh();

					switch (GameState.scene)
					{

					case 3:
						// The story's frameCounter drives the skip-button blink in render.
						if (gameState.dialogue != null)
							gameState.frameCounter++;
						break;

					case 5:
					case 27:
					case 29:
					case 31:
					case 35:
					case 37:
					case 39:
					case 43:
						// The cover tiles scroll left one pixel per frame and wraps back to 0 after
						// passing -219.
						if (tileOffsetX > -219)
				        {
				          // Offsets run 0 to -219, a 220-frame cycle. That is two 110 px tile
				          // columns, the period of the staggered pattern, so the wrap shows no
				          // jump.
				          tileOffsetX -= 1;
				        }
				        else {
				          tileOffsetX = 0;
				        }
						break;

					case 7:
						// The loading screen counts frames here; render uses the count to step the
						// nest sprite every other frame.
						gameState.frameCounter++;
						break;

					case 9:
						gameState.frameCounter++;
						if (tileOffsetX > -219)
				        {
				          tileOffsetX -= 1;
				        }
				        else {
				          tileOffsetX = 0;
				        }
						// Both widths are measured every frame, so chapterNames[chapter] and
						// stageNames[chapter][slot] must be non-null while in this state.
						int width = Screen.font.stringWidth(chapterNames[gameState.chapter]);
						int cellWidth = Screen.font.stringWidth(stageNames[gameState.chapter][gameState.slot]);
						// marquee-scroll the row label, or the cell label while selecting an unflagged row
						if (selecting)
						{
							// While selecting, a locked chapter keeps scrolling its name and an
							// open one scrolls the stage name. The offset drops 2 px per frame and
							// resets after passing the text width, so a 100 px name cycles in 51
							// frames, from 0 down to -100.
							if (gameState.chapterLocked[gameState.chapter])
							{
								if (textOffset > -width)
									textOffset -= 2;
								else
									textOffset = 0;
							}
							else
							{
								if (textOffset > -cellWidth)
									textOffset -= 2;
								else
									textOffset = 0;
							}
						}
						else
						{
								if (textOffset > -width)
								textOffset -= 2;
							else
								textOffset = 0;
						}
						break;

					case 11:
						// scroll speed depends on stage distance on the harder setting
						if (GameState.gameMode == 1)
						{
							// In challenge mode a stage distance of 100 or 150 raises the speed to
							// 5 or 6 px, signed by mode; other distances keep the current step.
							switch (mode)
							{
							case 2:
								if (stage.distance == 100)
								{
									scrollStep = -5;
								}
								else if (stage.distance == 150)
								{
									scrollStep = -6;
								}
								break;
							case 8:
								if (stage.distance == 100)
								{
									scrollStep = 5;
								}
								else if (stage.distance == 150)
								{
									scrollStep = 6;
								}
								break;
							}
						}

						if (stage != null)
						{
							// Scrolling and the goal check pause while the stage is transitioning,
							// as at level start, during messages and while paused.
							if(!stage.transitioning)
							{
								
								switch (mode)
								{
								case 2:
									
									// Mode 2 ends when board 0's getY - getHeight + baseY drops
									// below Screen.height / 2 - 40, which is 120 on a 320 px
									// screen. The goal counts only with the hero on board 0: story
									// levels 0 to 2 and every challenge level set goalReached,
									// while the story boss level (3) sets transitioning instead.
									if (stage.boards[0].getY() - stage.boards[0].getHeight() + baseY < Screen.height / 2 - 40)
									{
										if (character.boardIndex == 0)
										{
											if (GameState.gameMode == 0)
											{
												if (gameState.level == 3)
												{
													stage.transitioning = true;
												}
												else
												{
													stage.goalReached = true;
												}
											}
											else
											{
												stage.goalReached = true;
											}
										}
									}
									else
									{
										// If the hero sprite is more than 80 pixels above baseY,
										// baseY snaps up by the whole gap at once instead of using
										// scrollStep.
										int step = baseY + 80 - heroSprite.getY();

										// Example: baseY 1000 with the hero at y 1050 gives step
										// 30, so baseY becomes 970 and the hero sits 80 px below
										// it. A hero at 1100 gives step -20, and baseY moves by
										// scrollStep instead.
										if (step > 0)
										{
											baseY -= step;
										}
										else
										{
										    baseY += scrollStep;
										}
									}
									break;

								case 8:
									// Mode 8 ends when the last board comes within Screen.height /
									// 2 + 30 of baseY (190 on a 320 px screen) and the hero stands
									// on it; otherwise the view moves down by scrollStep.
									if (stage.boards[stage.rowCount - 1].getY() - baseY < Screen.height / 2 + 30)
									{
										if (character.boardIndex == stage.rowCount - 1)
										{
											if (GameState.gameMode == 0)
											{
												if (gameState.level == 3)
												{
													stage.transitioning = true;
												}
												else
												{
													stage.goalReached = true;
												}
											}
											else
											{
												stage.goalReached = true;
											}
										}
									}
									else
									{
										baseY += scrollStep;
									}
									break;								
								}
							}
							
							// These run every frame of play, transitioning or not, so board and
							// hero animation continue during messages and pauses.
							gameState.frameCounter++;
							stage.updateBoards();
							character.updateAnim();

					        // In play the cover offset runs 0 to -249, a 250-frame cycle, instead
					        // of the menus' 0 to -219.
					        if (tileOffsetX > -249)
					        {
					          tileOffsetX -= 1;
					        }
					        else {
					          tileOffsetX = 0;
					        }
				
							if(releasedKey != 0)
							Hero.moveDir = 0;
							
						}
						break;

					case 25:
						gameState.frameCounter++;
						break;

					case 33:
						gameState.frameCounter++;
						break;

					case 49:						
						// Once the send sequence is done at any step other than 4, it is stopped
						// and status 3 shows its result.
						if (gameState.sequence.isDone() && gameState.sequence.getStep()!=4)
						{
							gameState.sequence.setActive(false);
							gameState.sendStatus = 3;
						}
						break;
					}
				}
				if (transitionRunning)
				{
					// Waits transitionLength + 1 frames before moving on, so transitionLength acts
					// as the length of each phase in frames.
					if (transitionTick <= transitionLength)
					{
						// Example: transitionLength 8 gives ten update calls per phase. Nine calls
						// take the tick from 0 to 9, and the tenth ends the phase.
						transitionTick++;
						return;
					}

					// The opening phase has ended: the transition is over, and its parameters
					// return to 0 for the next one.
					if (transitionOpening)
					{
						transitionRunning = false;
						transitionTick = 0;
						transitionLength = 0;
						columnPitch = 0;
						rowPitch = 0;
						columnGrowth = 0;
						rowGrowth = 0;
						phaseStepD = 0;
						return;
					}

					// The closing phase has ended with the screen covered, so the scene changes
					// behind the bars; nextScene -1 keeps the current scene.
					if (GameState.nextScene != -1)
					{
						switchScene((byte) GameState.nextScene);
					}

					// From here the sequence is in its second phase, and the next expiry of the
					// timer takes the transitionOpening branch above.
					transitionOpening = true;
					transitionRunning = true;
					transitionTick = 0;

					// Each transitionType sets its own phase length in transitionLength; a state with no case
					// keeps the previous transitionLength.
					switch (transitionType)
					{

					// Opening parameters for each type; type 1 uses 16 px rows that shrink 2 px
					// per tick, so over 8 ticks each row shrinks by exactly one pitch.
					case 1:
						transitionLength = 8;
						rowPitch = 8 << 1;
						rowGrowth = 2;
						phaseStepD = 0;
						break;
					case 2:
						transitionLength = 8;
						columnPitch = 8 << 1;
						columnGrowth = 2;
						phaseStepD = 0;
						break;
					case 3:
						transitionLength = 15;
						rowPitch = 8 << 1;
						rowGrowth = 4;
						phaseStepD = 0;
						break;
					case 4:
						transitionLength = 17;
						columnPitch = 8 << 1;
						columnGrowth = 4;
						phaseStepD = 0;
						break;
					case 5:
						transitionLength = 10;
						columnPitch = 8 << 1;
						columnGrowth = 2;
						rowPitch = 8 << 1;
						rowGrowth = 2;
						phaseStepD = 0;
						break;
					// Type 6 sets only a length, and drawTransition draws no bars for it.
					case 6:
						transitionLength = 15;
						phaseStepD = 0;
						break;
					}
				}
			}
    	}else
    		GameState.initialized = true;
                
    }
	
	/**
	 * Tests the last tap against one of seven fixed boxes. Boxes 1 to 5 form the on-screen d-pad,
	 * spanning about x 66 to 172 and y 248 to 314: 1 up, 2 down, 3 left, 4 right and 5 fire in the
	 * middle. Boxes 6 and 7 are the 60 by 40 soft-key corners at the bottom left and bottom right.
	 * Any other id returns false. Example: on a 320 px screen, box 6 starts at (0, 280) and is 60
	 * wide and 40 tall.
	 */
	private boolean isButtonHit(int what){
		switch(what){
		    case 1:
				if(ImageLoader.inRect(pointerX, pointerY, 106, 248, 25, 16))
				{
					return true;
				}
				break;
				
					
			case 2:
				if(ImageLoader.inRect(pointerX, pointerY, 104, 298, 32, 16))
				{
					return true;
				}
				break;
			case 3:
				if(ImageLoader.inRect(pointerX, pointerY, 66, 263, 22, 33))
				{
					return true;
				
				}
				break;
			case 4:
			    if(ImageLoader.inRect(pointerX, pointerY, 152, 265, 20, 34))
				{
					return true;
				}
				break;
			case 5:
				if(ImageLoader.inRect(pointerX, pointerY, 97, 272, 45, 18))
				{
					return true;
				}
				break;				
			case 6:
				if(ImageLoader.inRect(pointerX, pointerY, 0, Screen.height - 40, 60, 40))
				{
					return true;
				}
				break;				
			case 7:
				if(ImageLoader.inRect(pointerX, pointerY, Screen.width - 60, Screen.height - 40, 60, 40))
				{
					
					return true;
				}
				break;
		}
		return false;		
	}


}
