import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView {
    public Graphics graphics;
    public GameState gameState;
    public int baseX, baseY;
    public int fallbackDir;
    public static int mode;
    public Stage stage;
    public Hero character;
    Animator animPlayer;
    private Image heroImage;
    public Image bannerImage2, barImage, background;
    private Image leftImage, choiceImage;
    private Image backLayer0, backLayer1, autumnBackImage, gameUiImage, coverTitleImage, coverLabelImage;
    private SpriteData heroSprites;
    Sprite[] hudItems = new Sprite[3];
    private Sprite arrowSprite;
    private Image rankImage;
    public Image dialogImage;
    private Image dandelionImage, hillsLayer, leafImage, cloudLayer;
    private Image pressAnyKeyImage;
    public Image borderTile, bgTile;
    private Image coverUi2, coverUi3, coverUi4;
    public int offsetX2;
    public Image cornerImage;
    private Image gemImage, buttonImage2, helpAboutImage, panelSide, rankListImage, loadLeafImage, bannerImage, cgBackImage, nestHeroImage;
    private Sprite bounceSprite;
    private SpriteData loadLeafSprite;
    private Sprite[] loadLeafSprites = new Sprite[12];
    public boolean active2;
    private boolean autoPlay;
    private Image bigMap0Image, bigMap1Image, bigMap2Image;
    private Sprite ballSprite;

    private SpriteData bigMap2Template;
    private Sprite[] bigMap2Sprites = new Sprite[4];
    private boolean selecting;
    private int textOffset;
    public String[] labels = new String[4];
    public String[][] labelGrid = new String[4][4];
    public Image pauseImage;
    public int selection;
    public Image arrowImage2;
    private AnuData logoAnu;
    private AnuData logoAnuPlayer, teachAnu;
    private Image heartImage;
    private SpriteData teachSprite;
    public Sprite[] choiceSprites = new Sprite[4];
    public Sprite heartSprite;
    private Image cursorImage2;
    public Sprite cursorSprite;
    private Image endImage;
    public Sprite cursor;
    private Image exitImage;
    public boolean active = false;
    private int flashFrame, flashOffset;
    private Sprite effectWidget;
    public Image cursorImage;
    public Image headImage, headHeroImage, headHuliImage, headBossSpring, endImage0, endImage1, endImage2, endImage3, hudImage, hudSprite;
    private Sprite cursorSprite2;
    public Sprite commandMenu;
    private Sprite springSprite, summerSprite, autumnSprite, winterSprite;
    private Image buttonImage;
    public boolean finished;
    private boolean firstEntry = true;
    public Image pointerDirImage;
    private Sprite overlayWidget;
    private Image arrowImage;
    public Sprite dialogSprite;
    private Image arrowDirImage;
    private Image exitBackImage;
    private Image logoImage;
    public Sprite titleSprite;
    private Image logoBgImage;
    private Image end00Image, end01Image, end02Image, end03Image;
    private byte subStep;
    private boolean keyHeld;
    private boolean blinkOn;
    private int counter;
    private int timer;
    private int frameTick;
    private int scrollX;
    private int scrollY;
    private int drawX;
    private int drawY;
    private int pressedKey;
    private int releasedKey;
    private int pointerX;
    private int pointerY;
    public boolean visible;
    private boolean locked = false;

    public final void init(GameState gameState) {
        this.gameState = gameState;
        this.heroImage = ImageLoader.load("images/hero");
        this.cursorSprite2 = new Sprite(new SpriteData("/sprite/hero_cover.sprite", this.heroImage));
        this.springSprite = new Sprite(new SpriteData("/sprite/hero_spring.sprite", this.heroImage));
        this.summerSprite = new Sprite(new SpriteData("/sprite/hero_summer.sprite", this.heroImage));
        this.autumnSprite = new Sprite(new SpriteData("/sprite/hero_autumn.sprite", this.heroImage));
        this.winterSprite = new Sprite(new SpriteData("/sprite/hero_winter.sprite", this.heroImage));
        this.character = new Hero(this, this.gameState);
        this.switchScene((byte)1);
    }

    public final void switchScene(byte nextScene) {
        boolean releaseOld;
        // Both flags start true. A scene being left releases its resources and the next scene is
        // loaded unless a case below clears one of these flags.
        boolean loadNew = releaseOld = true;
        // The pending key is cleared so a press made in the old scene does not carry into the new
        // one.
        this.gameState.keyCode = 0;
        // decide from the scene being left whether its resources are released and the next scene's loaded
        switch(GameState.scene) {
        case 3:
            this.finished = false;
            this.gameState.clearState();
            break;
        case 5:
            releaseOld = false;
            // Leaving scene 5 never releases its resources. The next scene is loaded only when
            // scene 5 was itself entered from 40 or 7.
            if(GameState.previousScene != 40 && GameState.previousScene != 7) {
                loadNew = false;
            }
            break;
        case 7:
            this.gameState.clearState();
            break;
        case 11:
            // Between 11, 43 and 49 the scene-11 resources are kept, so a round trip through these
            // scenes does not reload them.
            if(GameState.previousScene == 43 || GameState.previousScene == 49) {
                releaseOld = false;
            }

            // A first record is saved only when none exist yet. Later exits from scene 11 leave
            // the stored records alone.
            if(GameState.recordCount == 0) {
                this.gameState.saveRecord((byte)1);
            }
            break;
        case 23:
            // In auto play the tutorial resources are kept and only the per-run counters go back
            // to zero. Otherwise the whole state is cleared.
            if(this.autoPlay) {
                releaseOld = false;
                this.gameState.score = 0;
                this.gameState.combo = 0;
                this.gameState.coins = 0;
                SpriteData.frameCounter = 0;
                this.gameState.stars = 0;
                this.active2 = false;
            } else {
                this.gameState.clearState();
            }
            break;
        case 27:
            loadNew = false;
            releaseOld = false;
            break;
        case 29:
        case 31:
            loadNew = false;
            releaseOld = false;
            this.gameState.clearState();
            break;
        case 39:
            loadNew = false;
            releaseOld = false;
        case 37:
            if(GameState.previousScene != 7) {
                releaseOld = false;
            }
            break;
        case 38:
            if(GameState.previousScene == 37) {
                releaseOld = false;
            }
            break;
        case 43:
            if(GameState.previousScene != 11) {
                releaseOld = false;
            }
            break;
        case 44:
            if(GameState.previousScene != 5) {
                releaseOld = false;
            }
            break;
        case 49:
            if(GameState.previousScene == 11) {
                loadNew = false;
            }

            this.gameState.clearState();
            break;
        default:
            break;
        }

        // Release runs before setScene and loadScene, so old images can be collected before new
        // ones are allocated. System.gc() asks for that collection straight away.
        if(releaseOld) {
            // GameState.scene still holds the scene being left at this point, because setScene is
            // only called further down.
            byte oldScene = GameState.scene;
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
            break;
        case 11:
            // Here GameState.scene is still the scene being left. Returning to 11 from 47 or 49
            // skips loading, and loadScene(11) would only restart the music anyway.
            if(GameState.scene == 47 || GameState.scene == 49) {
                loadNew = false;
            }

            this.gameState.loadText(20);
            this.gameState.textMode = 0;
            break;
        case 23:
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
            // Entering 43 from 11 skips loading, so the cover menu images are not reloaded on top
            // of the game scene.
            if(GameState.previousScene == 11) {
                loadNew = false;
            }
            break;
        case 49:
            this.gameState.loadText(3);
        }

        // setScene runs before loadScene, so any code that reads GameState.scene while loading
        // sees the new scene.
        this.gameState.setScene(nextScene);
        if(loadNew) {
            this.loadScene(nextScene);
        }

    }

    private void releaseScene(byte scene) {
        // Each case drops only the references owned by that scene, so the images can be collected.
        // Scenes 11 and 44 share a single release list.
        switch(scene) {
        case 1:
            this.logoBgImage = null;
            break;
        case 3:
            this.gameState.dialogue = null;
            this.bounceSprite = null;
            this.dialogImage = null;
            this.bannerImage2 = null;
            this.headHeroImage = null;
            this.headHuliImage = null;
            this.pointerDirImage = null;
            break;
        case 5:
            this.bannerImage2 = null;
            this.choiceImage = null;
            this.arrowSprite = null;
            break;
        case 7:
            for(int i = 0; i < this.loadLeafSprites.length; ++i) {
                this.loadLeafSprites[i] = null;
            }

            this.bounceSprite = null;
            this.nestHeroImage = null;
            this.loadLeafImage = null;
            this.bannerImage = null;
            this.cgBackImage = null;
            break;
        case 9:
            this.bigMap2Template = null;
            this.arrowSprite = null;
            this.bigMap2Image = null;
            this.dialogImage = null;
            this.bannerImage2 = null;
            this.arrowImage2 = null;
            this.heartImage = null;
            this.choiceImage = null;
            this.arrowSprite = null;
            this.ballSprite = null;
            this.cornerImage = null;
            this.gemImage = null;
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
            this.commandMenu = null;
            this.overlayWidget = null;
            this.pointerDirImage = null;
            this.dialogSprite = null;
            this.arrowImage = null;
            this.heartSprite = null;
            this.cursor = null;
            this.cursorSprite = null;
            this.effectWidget = null;
            this.bounceSprite = null;
            // Index 0 of choiceSprites is left as it is. Only slots 1 to 3 belong to these scenes.
            for(int i = 1; i <= 3; ++i) {
                this.choiceSprites[i] = null;
            }

            this.leftImage = null;
            this.arrowImage2 = null;
            this.dialogImage = null;
            this.heartImage = null;
            this.cursorImage2 = null;
            this.endImage = null;
            this.exitImage = null;
            this.gameUiImage = null;
            this.buttonImage = null;
            this.barImage = null;
            this.background = null;
            this.pauseImage = null;
            this.backLayer0 = null;
            this.backLayer1 = null;
            this.hudSprite = null;
            this.dandelionImage = null;
            this.hillsLayer = null;
            this.leafImage = null;
            this.cloudLayer = null;
            this.headBossSpring = null;
            this.endImage0 = null;
            this.endImage1 = null;
            this.endImage2 = null;
            break;
        case 21:
            this.logoAnuPlayer = null;
            this.animPlayer = null;
            // Locale.resources is cleared together with the animation that was built from it.
            // loadScene calls Locale.getResources() again for scenes 21 and 23.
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
            this.hillsLayer = null;
            this.backLayer0 = null;
            this.headHuliImage = null;
            this.pointerDirImage = null;
            break;
        case 25:
            this.pressAnyKeyImage = null;
            break;
        case 33:
            this.end00Image = null;
            this.end01Image = null;
            this.end02Image = null;
            this.end03Image = null;
            break;
        case 37:
            this.bannerImage2 = null;
            this.choiceImage = null;
            this.arrowSprite = null;
            this.dialogImage = null;
            this.borderTile = null;
            this.bgTile = null;
            this.coverUi2 = null;
            this.coverUi3 = null;
            this.coverUi4 = null;
            this.buttonImage2 = null;
            this.cornerImage = null;
            this.gemImage = null;
            this.helpAboutImage = null;
            this.panelSide = null;
            this.rankListImage = null;
            break;
        case 38:
            this.arrowSprite = null;
            this.borderTile = null;
            this.rankListImage = null;
            this.borderTile = null;
            this.bgTile = null;
            this.coverUi2 = null;
            this.coverUi3 = null;
            this.coverUi4 = null;
            this.buttonImage2 = null;
            this.cornerImage = null;
            this.gemImage = null;
            this.helpAboutImage = null;
            this.panelSide = null;
            this.bannerImage2 = null;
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
     * A scene that has no case here loads nothing. Cases that end in break rather than return go
     * on to load the shared cover menu resources at the end of this method.
     */
    private void loadScene(byte scene) {
        // Memory is collected before the large image loads, so that freed scene images are
        // reclaimed first.
        System.gc();
        switch(scene) {
        case 1:
            this.logoBgImage = ImageLoader.load("logo/logo_2");
            return;
        case 3:
            if(this.gameState.soundOn) {
                this.gameState.stopSound((byte)1);
                this.gameState.loadSound((byte)1, (byte)1);
                this.gameState.playSound((byte)1);
            }

            this.gameState.dialogue = new Dialogue(this, this.gameState);
            // The dialog image is loaded only if it is null, so a copy kept from an earlier scene
            // is reused.
            if(this.dialogImage == null) {
                this.dialogImage = ImageLoader.load("images/dialog");
            }

            this.cornerImage = ImageLoader.load("images/cover_button");
            this.headHeroImage = ImageLoader.load("images/head_hero");
            this.headHuliImage = ImageLoader.load("images/head_huli");
            // The result is not stored, so this image is loaded but no field keeps it.
            ImageLoader.load("images/head_yeye");
            this.pointerDirImage = ImageLoader.load("images/pointer_dir");
            return;
        case 5:
        // Scenes 5 and 37 reset the menu and then fall through to the steps for 43. All three
        // scenes then fall into the cover menu loading after the switch.
        case 37:
            this.gameState.resetMenu();
        case 43:
            // Music track 2 is restarted only when another track is playing, so moving between
            // menu scenes does not restart the music.
            if(this.gameState.soundOn && this.gameState.currentMusic != 2) {
                this.gameState.stopSound((byte)1);
                this.gameState.loadSound((byte)1, (byte)2);
                this.gameState.playSound((byte)1);
            }

            this.offsetX2 = 0;
            break;
        case 7:
            this.gameState.stopSound((byte)1);
            this.gameState.stopSound((byte)2);
            // cursorSprite2 is created once in init and lives across scenes. Each scene only
            // resets its action and frame: 0 here, 2 for scene 9 and 1 for the cover menu.
            this.cursorSprite2.setAction(0);
            this.cursorSprite2.setFrame(0);
            this.cursorSprite2.setPosition(10, 240);
            this.loadLeafImage = ImageLoader.load("images/load_leaf");
            this.bannerImage = ImageLoader.load("images/nest");
            this.cgBackImage = ImageLoader.load("cg/cg_back");
            this.nestHeroImage = ImageLoader.load("images/nest_hero");
            this.bounceSprite = new Sprite(new SpriteData("/sprite/nest_hero.sprite", this.nestHeroImage));
            this.bounceSprite.setAction(4);
            this.bounceSprite.setFrame(0);
            this.loadLeafSprite = new SpriteData("/sprite/load_leaf.sprite", this.loadLeafImage);

            // All twelve leaf sprites share one SpriteData, so the leaf image is loaded only once.
            for(int i = 0; i < this.loadLeafSprites.length; ++i) {
                this.loadLeafSprites[i] = new Sprite(this.loadLeafSprite);
                this.loadLeafSprites[i].setAction(0);
                this.loadLeafSprites[i].setFrame(0);
            }
            return;
        case 9:
            if(this.gameState.soundOn) {
                this.gameState.stopSound((byte)1);
                this.gameState.loadSound((byte)1, (byte)2);
                this.gameState.playSound((byte)1);
            }

            this.offsetX2 = 0;
            this.choiceImage = ImageLoader.load("images/choice_ui");
            this.arrowSprite = new Sprite(new SpriteData("/sprite/choice_ui.sprite", this.choiceImage));
            this.cornerImage = ImageLoader.load("images/cover_button");
            this.gemImage = ImageLoader.load("images/word_lock");
            this.bigMap0Image = ImageLoader.load("images/big_map_00");
            this.bigMap1Image = ImageLoader.load("images/big_map_01");
            this.bigMap2Image = ImageLoader.load("images/big_map_02");
            this.ballSprite = new Sprite(new SpriteData("/sprite/big_map_00.sprite", this.bigMap0Image));
            this.bigMap2Template = new SpriteData("/sprite/big_map_02.sprite", this.bigMap2Image);

            // Each of the 4 map sprites plays its own action, 0 to 3, from a shared template.
            for(int i = 0; i < 4; ++i) {
                this.bigMap2Sprites[i] = new Sprite(this.bigMap2Template);
                this.bigMap2Sprites[i].setAction(i);
                this.bigMap2Sprites[i].setFrame(0);
            }

            this.cursorSprite2.setAction(2);
            this.cursorSprite2.setFrame(0);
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

            // If the load fails, only a message is printed and logoAnuPlayer stays at its previous
            // value, which may be null. The Animator below is built from it anyway.
            try {
                this.logoAnuPlayer = AnuLoader.load("/anu/logo.anu", false, Locale.getResources());
            } catch (Exception e) {
                System.out.println("teachAnu error!");
            }

            // The shift by 1 halves each dimension, which centres the animation. For example, a
            // 240x320 screen puts it at (120, 160).
            this.animPlayer = new Animator(this.logoAnuPlayer, Screen.width >> 1, Screen.height >> 1);
            this.animPlayer.setAnimation(0);
            this.animPlayer.setFrame(0);
            return;
        case 23:
            if(this.gameState.soundOn) {
                this.gameState.stopSound((byte)1);
                this.gameState.loadSound((byte)1, (byte)2);
                this.gameState.playSound((byte)1);
            }

            this.stage = new Stage(this, this.gameState);
            this.pointerDirImage = ImageLoader.load("images/pointer_dir");
            this.arrowDirImage = ImageLoader.load("images/arrow");
            this.dialogImage = ImageLoader.load("images/dialog");
            this.pauseImage = ImageLoader.load("images/pause");
            this.hillsLayer = ImageLoader.load("images/rain");
            this.backLayer0 = ImageLoader.load("images/back00_spring");

            try {
                this.teachAnu = AnuLoader.load("/anu/teach.anu", false, Locale.getResources());
            } catch(Exception e) {
                System.out.println("teachAnu error!");
            }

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

            this.pressAnyKeyImage = ImageLoader.load("images/title");
            return;
        case 27:
        case 29:
        case 31:
        case 35:
        case 39:
            // These scenes load no images of their own and use only the shared cover menu
            // resources below.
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
        this.offsetX2 = 0;
        this.borderTile = ImageLoader.load("images/cover_ui_00");
        this.bgTile = ImageLoader.load("images/cover_ui_01");
        this.coverUi2 = ImageLoader.load("images/cover_ui_02");
        this.coverUi3 = ImageLoader.load("images/cover_ui_03");
        this.coverUi4 = ImageLoader.load("images/cover_ui_04");
        this.buttonImage2 = ImageLoader.load("images/cover_music");
        this.cornerImage = ImageLoader.load("images/cover_button");
        this.gemImage = ImageLoader.load("images/word_lock");
        this.helpAboutImage = ImageLoader.load("images/help_about");
        this.panelSide = ImageLoader.load("images/rank_score");
        this.rankListImage = ImageLoader.load("images/rank");
        this.bannerImage2 = ImageLoader.load("images/big_number");
        this.pointerDirImage = ImageLoader.load("images/pointer_dir");
        this.choiceImage = ImageLoader.load("images/choice_ui");
        this.arrowSprite = new Sprite(new SpriteData("/sprite/choice_ui.sprite", this.choiceImage));
        this.cursorSprite2.setAction(1);
        this.cursorSprite2.setFrame(0);
    }
}
