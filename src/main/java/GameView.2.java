import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Holds the fields and the initLevel routine, which loads sprites and images
// and sets up the stage and hero for the current season, level and difficulty.
// Other parts of the class hold its remaining members.
public final class GameView {
	public Graphics graphics;
	public GameState gameState;

	public int baseX;
	public int baseY;
	/** Scroll step per tick; negative scrolls up. */
	public int scrollSpeed;
	/** Scroll mode of the current level (2 or 8). */
	public static int mode;

	public StageBoard stage;
	public Hero character;
	Animator animPlayer;

	public Image bannerImage2;
	public Image barImage;
	public Image background;
	private Image leftImage;

	/** For current season */
	private Image backLayer0, backLayer1, autumnBackImage;
	private Image gameUiImage;
	private Image coverTitleImage, coverLabelImage;
	private SpriteTemplate heroSprites;
	AnimSprite[] hudItems = new AnimSprite[3];
	private Image rankImage;
	public Image dialogImage;
	private Image dandelionImage, hillsLayer, leafImage, cloudLayer;

	/** For Main menu */
	public Image borderTile, bgTile;
	private Image coverUi2, coverUi3, coverUi4;

	public Image headImage;
	public boolean active2;
	public String[][] texts = new String[4][4];
	public Image pauseImage;
	public Image arrowImage2;

	private AnimData logoAnu;
	private Image heartImage;
	private SpriteTemplate teachSprite;
	public AnimSprite[] choiceSprites = new AnimSprite[4];
	public AnimSprite heartSprite;
	private Image cursorImage2;
	public AnimSprite cursorSprite;
	private Image endImage;
	public AnimSprite cursor;
	private Image exitImage;
	private AnimSprite effectWidget;

	public Image keyImage, lifeImage;
	public Image headHeroImage, headHuliImage;
	public Image headBossSpring, headBossSummer, headBossAutumn, headBossWinter;

	public AnimSprite commandMenu;
	private AnimSprite springSprite, summerSprite, autumnSprite, winterSprite;
	private Image buttonImage;
	public Image pointerDirImage;
	private AnimSprite overlayWidget;
	private Image arrowImage;
	public AnimSprite pointerArrowSprite;
	private Image logoImage;
	public AnimSprite itemS;

	/**
	 * Loads all shared UI images and sprites, then builds a fresh stage for the current season,
	 * level and difficulty. Finally it places the view, the command sprite and the hero for the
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
		bannerImage2 = ImageLoader.load("images/big_number");
		leftImage = ImageLoader.load("images/number_sm");
		 // Cache the warning exclamation sprite
		logoImage = ImageLoader.load("images/tan_hao");
		itemS = new AnimSprite(new SpriteTemplate("/sprite/tan_hao.sprite",
				logoImage));
		arrowImage2 = ImageLoader.load("images/success");
		dialogImage = ImageLoader.load("images/dialog");
		heartImage = ImageLoader.load("images/heart");
		heartSprite = new AnimSprite(new SpriteTemplate("/sprite/heart.sprite",
				heartImage));
		// The heart starts on frame 3 of animation 0 instead of the first frame.
		heartSprite.setAnim(0);
		heartSprite.setFrame(3);
		cursorImage2 = ImageLoader.load("images/direction_tip");
		cursorSprite = new AnimSprite(new SpriteTemplate(
				"/sprite/direction_tip.sprite", cursorImage2));
		endImage = ImageLoader.load("images/123");
		 // Countdown animation shown before play starts
		cursor = new AnimSprite(new SpriteTemplate("/sprite/start123.sprite",
				endImage));
		exitImage = ImageLoader.load("images/red_flash");
		gameUiImage = ImageLoader.load("images/game_ui_00");
		coverTitleImage = ImageLoader.load("images/score");
		coverLabelImage = ImageLoader.load("images/weapon_light");
		heroSprites = new SpriteTemplate("/sprite/weapon_light.sprite",
				coverLabelImage);
		// Each HUD slot shares the one heroSprites template and shows animation i, so
		// hudItems[0..2] use animations 0, 1 and 2.
		for (int i = 0; i<hudItems.length; ++i) {
			hudItems[i] = new AnimSprite(heroSprites);
			hudItems[i].setAnim(i);
			hudItems[i].setFrame(0);
		}
		 // Preload the continue button image; the result is not kept
		ImageLoader.load("images/button_continue");
		barImage = ImageLoader.load("images/bar");
		background = ImageLoader.load("images/number_map_tip");
		rankImage = ImageLoader.load("images/ui_head");
		teachSprite = new SpriteTemplate("/sprite/ui_head.sprite",rankImage);

		// Only indexes 1 to 3 are filled. choiceSprites[0] stays null, so any code that reads it
		// must skip or guard index 0.
		for(int i = 1; i <= 3; ++i) {
			choiceSprites[i] = new AnimSprite(teachSprite);
		}
		effectWidget = new AnimSprite(new SpriteTemplate("/sprite/fresh_point.sprite",
				gameUiImage));
		// This template is built and then dropped, so nothing here keeps a reference to it.
		new SpriteTemplate("/sprite/button.sprite", dialogImage);
		pointerDirImage = ImageLoader.load("images/pointer_dir");
		overlayWidget = new AnimSprite(new SpriteTemplate("/sprite/pointer_dir.sprite",
				pointerDirImage));
		arrowImage = ImageLoader.load("images/arrow");
		pointerArrowSprite = new AnimSprite(new SpriteTemplate("/sprite/pointer_arrow_dir.sprite",
				arrowImage));
		pointerArrowSprite.setAnim(0);
		pointerArrowSprite.setFrame(0);
		pauseImage = ImageLoader.load("images/pause");
		// Sound is turned back on every time a level is initialised, which overrides any earlier
		// setting.
		GameConfig.soundEnabled = true;
		// Game
		stage = new StageBoard(this, gameState);
		gameState.maxLives = 3;
		// heroAction is set to 3 here and set to 3 again after the season switch. Between the two
		// writes, the stage and its content are loaded.
		StageBoard.attackMode = 0;
		StageBoard.heroAction = 3;
		// The hero's jump state is reset so a new level does not inherit a jump in progress from
		// the previous one.
		character.jumping = false;
		character.jumpTick = 0;
		stage.idle = true;
		// Set character initial state.
		character.state = -1;
		headHeroImage = ImageLoader.load("images/head_hero");
		headHuliImage = ImageLoader.load("images/head_huli");
		/** Select each level resource to load. */
		switch (gameState.season) {
		case 0:{
			dandelionImage = ImageLoader.load("images/dandelion");
			// Every season sets tier to 3.
			gameState.tier = 3;
			// commandMenu is cleared and then set straight away to the season sprite, so only the
			// second assignment has any effect.
			commandMenu = null;
			commandMenu = springSprite;
			backLayer0 = ImageLoader.load("images/back00_spring");
			backLayer1 = ImageLoader.load("images/back01_spring");
			autumnBackImage = ImageLoader.load("images/back02_spring");
			buttonImage = ImageLoader.load("images/button_spring");
			// Levels 0-2 get longer as they go when difficulty is 0 (50, 100 and 150 rows). Every
			// other difficulty uses 200 rows. Level 3 is the boss level.
			switch (gameState.level) {
			case 0: {
				// Choose the scroll distance per difficulty
				if(GameState.difficulty == 0){
					stage.rowCount = 50;
				}else{
					stage.rowCount = 200;
				}
				// Set the scroll mode.
				mode = 8;
				int[] boardTypes = new int[] { 4, 3, 6, 2, 0, 8, 12};

				// eatPos is passed to setSpawnPool; each level has its own list.
				int[] eatPos = new int[] { 1 };

				// The type lists must be loaded before loadSprites, because loadSprites builds the
				// level content from them.
				stage.loadBoardTypes(boardTypes);
				stage.setSpawnPool(eatPos);
				// Build sprites for the new level content
				stage.loadSprites();
				break;
			}
			case 1: {
				// Choose the scroll distance per difficulty
				if (GameState.difficulty == 0) {
					stage.rowCount = 100;
				} else {
					stage.rowCount = 200;
				}
				// Set the scroll mode.
				mode = 2;
				int[] boardTypes = new int[] { 0, 1, 2, 3, 4, 6, 8, 12};

				int[] monsterTypes = new int[]{1, 2};
				int[] eatPos = new int[] {1, 2, 4
				};

				stage.loadBoardTypes(boardTypes);
				stage.loadMonsterTypes(monsterTypes);
				stage.setSpawnPool(eatPos);
				stage.loadSprites();
				// goodsBullet is only set up after loadSprites has run, so it must be touched
				// after that call and not before it.
				stage.goodsBullet.setAnim(2);
				stage.goodsBullet.setFrame(0);
				break;
			}
			case 2: {
				// Choose the scroll distance per difficulty
				if(GameState.difficulty == 0){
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
				headBossSpring = ImageLoader.load("images/head_boss_spring");
				// theme is never read, so the boss length does not vary with difficulty.
				final int theme = GameState.difficulty;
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
				stage.lifeLimit = 12;
				// The boss level starts with lives equal to lifeLimit, which is 12 in every
				// season.
				stage.lives = stage.lifeLimit;
				// If the banner fails to load, the error is only printed and logoAnu keeps
				// whatever value it had before. The Animator is still created with that value.
				try{
					logoAnu = AnuLoader.load("/anu/word_spring.anu", false, Locale.current());
				}catch(Exception e){
					System.out.println("wordAnu error!");
				}
				// The banner is centred horizontally at y = 190. For example, a 240-pixel-wide
				// screen places it at x = 120.
				animPlayer = new Animator(logoAnu, Screen.width/2, 190);
				// Speed 0 and state 0 keep the banner idle until other code starts it.
				animPlayer.setSpeed(0);
				animPlayer.setState(0);
				break;
			}
			default:
				break;
            }
			break;
		}
		case 1:{
			hillsLayer = ImageLoader.load("images/rain");
			gameState.tier = 3;
			commandMenu = summerSprite;
			backLayer0 = ImageLoader.load("images/back00_summer");
			backLayer1 = ImageLoader.load("images/back01_summer");
			buttonImage = ImageLoader.load("images/button_summer");
			switch (gameState.level) {
			case 0: {
				if(GameState.difficulty == 0){
					stage.rowCount = 50;
				}else{
					stage.rowCount = 200;
				}
				// Set the scroll mode.
				mode = 2;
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
				if (GameState.difficulty == 0) {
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
				if(GameState.difficulty == 0){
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
				final int theme = GameState.difficulty;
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
				stage.lifeLimit = 12;
				stage.lives = stage.lifeLimit;
				try{
					logoAnu = AnuLoader.load("/anu/word_summer.anu", false, Locale.current());
				}catch(Exception e){
					System.out.println("wordAnu error!");
				}
				animPlayer = new Animator(logoAnu, Screen.width/2, 190);
				animPlayer.setSpeed(0);
				animPlayer.setState(0);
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
			commandMenu = null;
			commandMenu = autumnSprite;
			backLayer0 = ImageLoader.load("images/back00_autumn");
			backLayer1 = ImageLoader.load("images/back01_autumn");
			buttonImage = ImageLoader.load("images/button_autumn");
			switch (gameState.level) {
			case 0: {
				if(GameState.difficulty == 0){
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
				if (GameState.difficulty == 0) {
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
				if(GameState.difficulty == 0){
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
				final int theme = GameState.difficulty;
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
				stage.lifeLimit = 12;
				stage.lives = stage.lifeLimit;
				try{
					logoAnu = AnuLoader.load("/anu/word_autumn.anu", false, Locale.current());
				}catch(Exception e){
					System.out.println("wordAnu error!");
				}
				animPlayer = new Animator(logoAnu, Screen.width/2, 190);
				animPlayer.setSpeed(0);
				animPlayer.setState(0);
				break;
			}
			default:
				break;
			}
			break;
		}
		case 3: {
			cloudLayer = ImageLoader.load("images/snow");
			gameState.tier = 3;
			commandMenu = null;
			commandMenu = winterSprite;
			backLayer0 = ImageLoader.load("images/back00_winter");
			backLayer1 = ImageLoader.load("images/back01_winter");
			buttonImage = ImageLoader.load("images/button_winter");
			switch (gameState.level) {
			case 0: {
				if(GameState.difficulty == 0){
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
				if (GameState.difficulty == 0) {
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
				if(GameState.difficulty == 0){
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
				final int theme = GameState.difficulty;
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
				stage.lifeLimit = 12;
				stage.lives = stage.lifeLimit;
				try{
					logoAnu = AnuLoader.load("/anu/word_winter.anu", false, Locale.current());
				}catch(Exception e){
					System.out.println("wordAnu error!");
				}
				animPlayer = new Animator(logoAnu, Screen.width/2, 190);
				animPlayer.setSpeed(0);
				animPlayer.setState(0);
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
		// These flags are set after all content has loaded, so the stage only becomes active once
		// it has its sprites.
		stage.transitioning = true;
		stage.paused = false;
		stage.enabled = true;
		StageBoard.heroAction = 3;
		// Only modes 2 and 8 are handled; any other value leaves scrollSpeed, baseX, baseY,
		// commandMenu and the hero's offsets unchanged from before.
		switch (mode) {
		case 2:
			// Start at the last row and scroll upwards
			scrollSpeed = -3;
			baseX = 0;
			// Reads row rowCount - 1, so stage.boards must hold at least rowCount entries once
			// loadSprites has run. For example, rowCount 50 reads boards[49], and the view starts
			// 200 pixels above that row's Y.
			baseY = stage.boards[stage.rowCount - 1].getY() - 200;
			if(gameState.level == 0){
				// commandMenu is one of the four season sprites picked in the season switch. Those
				// fields are not assigned in this routine, so they must be set before initLevel
				// runs.
				commandMenu.setAnim(7);
				commandMenu.setFrame(0);
				commandMenu.setPos(stage.boards[0].getX(), baseY+10);
				// On level 0 the hero is offset 5 pixels down. On other levels it sits with no
				// offset.
				character.offsetX = 0;
				character.offsetY = 5;
			}else{
				commandMenu.setAnim(9);
				commandMenu.setFrame(0);
				// The sprite is placed on the last row, 3 pixels below that row's top edge (Y
				// minus height plus 3). This row is the one the upward scroll starts from.
				commandMenu.setPos(stage.boards[stage.rowCount-1].getX(), stage.boards[stage.rowCount-1].getY()-stage.boards[stage.rowCount-1].getHeight()+3);
				character.offsetX = 0;
				character.offsetY = 0;
			}
			// The hero is marked as moving in both scroll modes.
			character.moving = true;
			// The direction tip shows animation 1 for upward scroll and animation 0 for downward
			// scroll.
			cursorSprite.setAnim(1);
			cursorSprite.setFrame(0);
			break;
		case 8:
			// Start at the first row and scroll downwards
			scrollSpeed = 3;
			baseX = 0;
			baseY = 0;
			if(gameState.level == 0){
				commandMenu.setAnim(7);
				commandMenu.setFrame(0);
				commandMenu.setPos(stage.boards[0].getX(), baseY+10);
				character.offsetX = 0;
				character.offsetY = 5;
			}else{
				commandMenu.setAnim(9);
				commandMenu.setFrame(0);
				// In downward mode the sprite sits on the first row, which is where the scroll
				// starts, using the same "Y minus height plus 3" placement as in mode 2.
				commandMenu.setPos(stage.boards[0].getX(), stage.boards[0].getY()-stage.boards[0].getHeight()+3);
				character.offsetX = 0;
				character.offsetY = 0;
			}
			character.moving = true;
			cursorSprite.setAnim(0);
			cursorSprite.setFrame(0);
			break;
		default:
			break;
		}
		// Mode 2 levels start with the hero inactive and mode 8 levels start with it active. Any
		// other mode also ends up active, because it falls through to the line below.
		if (mode == 2) {
			character.active = false;
			return;
		}
		character.active = true;
	}
}
