/*
 * Builds and runs one vertically scrolling stage: a column of boards spaced 32 pixels apart,
 * optional items on them, the hero's shots, and on level 3 a boss with its own shots. Callers must
 * first supply the level's data through loadBoardTypes, loadMonsterTypes, setSpawnPool and the
 * public rowCount, because loadSprites reads all of them to lay out the rows. Each frame, update
 * moves boards, items and the boss, and updateBoards moves the current weapon's shots and fires
 * the stage's scripted steps. The draw methods paint world positions shifted up by game.baseY, and
 * updateState turns the scroll into HUD progress and latches the level result. Play phase is
 * shared through the static playState and attackMode and through the hero state on game.character
 * and game.heroSprite.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class StageBoard {
  /**
   * The owning view; it supplies the hero, the drawing Graphics, the scroll offset baseY and
   * scrollStep, and the shared alert, countdown and HUD sprites.
   */
  private GameView game;
  private GameState gameState;
  /**
   * One generator drives the random board types, board x positions, item choices, coin kinds and
   * monster kinds, so a layout differs on each call to loadSprites.
   */
  private Random random;
  public boolean enabled;
  public boolean visible;
  /**
   * updateState takes this as the success condition on every stage except a story-mode boss stage.
   */
  public boolean goalReached;
  public boolean hasAlert;
  /**
   * Set in update when the boss's lives run out; on a story-mode level 3 it replaces goalReached
   * as the success test.
   */
  public boolean bossDefeated;
  /**
   * Frames since the running scripted step began to show; updateBoards draws the speech bubble
   * only once this passes 2.
   */
  public int bubbleDelay;
  public boolean pauseShown;
  /**
   * Play phase shared by every stage. The values this class uses are 1 after the countdown, 2
   * during a scripted step, 3 for the countdown or a finished level, 4 to hold the boss, and 5 for
   * wing flight.
   */
  public static int playState;
  /**
   * Raised when a coin is touched; popupScore holds the amount just added to score.
   */
  public boolean scorePopup;
  /**
   * Ticks of the start countdown, then, after reset to 0, of the direction tip and its blinking.
   */
  public int introTick;
  public int spawnCount;
  /**
   * A row index worked out by drawBoards from the rows that have scrolled out of view; how it is
   * counted depends on GameView.mode.
   */
  public int currentIndex;
  /**
   * Number of rows in the stage. It must be set before loadSprites, which sizes every per-row
   * array from it.
   */
  public int rowCount;
  /**
   * While true, update stops board motion and standing effects and updateBoards sends the downward
   * chain shot at a fixed speed; set by scripted steps and by the level result.
   */
  public boolean transitioning;
  /**
   * One counter for boards that keep hurting: it counts frames of standing, and past 30 the hero
   * can be hit again.
   */
  private int boardHurtTick;
  /**
   * The board types listed for the level, in the caller's order. Random rows draw from every entry
   * but the last; the last entry is kept for row 0 in mode 2 and for the final row in mode 8.
   */
  private int[] boardTypes;
  private int[] monsterTypes;
  /**
   * The three idle coin animations. Each coin's collect animation is the next number up: 0 to 1, 2
   * to 3, 4 to 5.
   */
  private int[] moneyFrames;
  private Image moneyImage;
  private Image wingImage;
  private Image ballImage;
  /**
   * boardSprites is indexed by board type 0..12. boardImages uses its own slots: types 3 and 4
   * share slot 3, and each type from 5 up sits one slot lower than its number.
   */
  private Image[] boardImages;
  private Image[] monsterImages;
  private SpriteTemplate moneySprite;
  private SpriteTemplate wingSprite;
  private SpriteTemplate ballSprite;
  private SpriteTemplate[] boardSprites;
  private SpriteTemplate[] monsterSprites;
  /**
   * Item types that random plain rows may get; assignItem skips type 4 entries.
   */
  private int[] spawnPool;
  public int popupScore;
  public int score;
  /**
   * Per-row horizontal step in pixels. Every row starts at 4, and type 1 rows flip its sign at the
   * screen edges.
   */
  public int[] speeds;
  public int[] rowTypes;
  /**
   * Item kind per row: 0 none, 1 coin, 2 monster, 3 wing, 4 ball. Rows of kind 0 leave items[row]
   * null.
   */
  private int[] itemTypes;
  public AnimSprite[] boards;
  private AnimSprite[] items;
  /**
   * True while a row's board plays its break animation; update advances the animation until the
   * last frame, then clears the flag.
   */
  private boolean[] breaking;
  /**
   * Index of the scripted step now showing, into gameState.visited for the current season and
   * level; scriptIdle is false while it runs.
   */
  public int scriptStep;
  public boolean scriptIdle;
  /**
   * Set on every frame that the boss logic runs; it gates the boss's shots inside update.
   */
  public boolean bossActive;
  private AnimSprite boss;
  /**
   * Boss horizontal step. It starts at 10 and becomes +15 or -15 once the boss reaches the left or
   * right limit in update.
   */
  private int bossSpeed;
  public boolean bossEngaged;
  /**
   * Frame counter for boss shots: the relaunch delay in seasons 1 and 2, and the 81-frame attack
   * cycle in season 3.
   */
  private int bossTimer;
  /**
   * Per-shot or per-lane velocity of the boss's shots, set for each season in loadSprites.
   */
  private int[] bossDx;
  private int[] bossDy;
  public int bossMaxLives;
  /**
   * Hits left on the boss. Chain, hu and san contacts take one each; update ends the fight when it
   * reaches 0.
   */
  public int bossLives;
  /**
   * Keeps a contact from taking more than one life at a time. A hit clears it; the next frame
   * without contact, or the next contact frame while it is clear, sets it again.
   */
  private boolean bossHitArmed;
  private boolean keyPending;
  /**
   * Weapon in use: 0 chain, 1 zhui, 2 hu, 3 san. A goods pickup changes it, and as a static it
   * carries over from stage to stage.
   */
  public static int attackMode;
  /**
   * Segments in each chain shot and each season-1 boss lane. The constructor sizes those arrays
   * from it, so it must be set before they are allocated.
   */
  public int trailLength;
  private Image chainImage;
  private Image zhuiImage;
  private Image huImage;
  private Image sanImage;
  private SpriteTemplate chainSprite;
  private SpriteTemplate zhuiSprite;
  private SpriteTemplate huSprite;
  private SpriteTemplate sanSprite;
  /**
   * Four chain shots, one per direction (0 up, 1 down, 2 left, 3 right as set in updateBoards),
   * each a head at index 0 followed by a trail.
   */
  AnimSprite[][] chainBullets;
  /**
   * One zhui shot: index 0 is the head that steers, and the rest are trail segments following it.
   */
  AnimSprite[] zhuiBullets;
  /**
   * The hu sprite; in mode 2 drawBullets pins it to the hero and updateBoards checks it against
   * monsters and the boss.
   */
  AnimSprite huBullet;
  /**
   * Eight san shots, one per compass direction, all fired together.
   */
  AnimSprite[] sanBullets;
  /**
   * Per-shot velocity shared by the chain directions (indices 0..3) and the san shots (0..7); only
   * the active mode writes it.
   */
  private int[] bulletDx;
  private int[] bulletDy;
  /**
   * Row of the monster last touched by the hu sprite, or -1; updateBoards keeps that monster
   * inactive while it is set.
   */
  private int lockedTarget;
  private Image bossBulletImage;
  private SpriteTemplate bossBulletSprite;
  /**
   * Up to three boss shots. Season 0 and season 3 use index 0 only, season 2 uses all three.
   */
  private AnimSprite[] bossBullets;
  private SpriteTemplate bossHuSprite;
  /**
   * Season-1 boss volley: three lanes, each a head plus trail, moved the same way as chain shots.
   */
  private AnimSprite[][] bossVolleys;
  /**
   * Set true by updateBoards once no shot of the current weapon is active again.
   */
  public boolean canFire;
  public boolean paused;
  private Image goodsImage;
  /**
   * Pickup dropped when a ball breaks; its animation 0, 1 or 2 selects attack mode 2, 3 or 1 when
   * the hero touches it.
   */
  public AnimSprite goodsBullet;
  /**
   * Key sprite, moved to the boss's position when the boss is beaten.
   */
  public AnimSprite keyItem;
  public int popupTimer;
  // The result of the level, latched once by updateState.
  public boolean success;
  public boolean failure;
  public boolean timeout;
  // Rows scrolled past, tenths of the current row, and the row count, for the HUD.
  public int progress;
  public int progressFine;
  public int progressMax;
  public int gaugeLevel;
  public int distance;
  // The start countdown and the direction tip after it.
  public boolean countdownActive;
  public boolean directionTipActive;
  // Read by renderGame; nothing in play turns these on.
  public boolean bonusActive;
  public boolean moving;

  /**
   * Allocates the fixed-size arrays. trailLength is assigned before chainBullets and bossVolleys
   * so that their inner arrays get 5 segments; the level-sized arrays wait for loadSprites, when
   * rowCount is known.
   */
  public StageBoard(GameView game, GameState gameState) {
    this.random = new Random();
    this.enabled = true;
    this.moneyFrames = new int[] {0, 2, 4};
    this.boardImages = new Image[12];
    this.monsterImages = new Image[7];
    this.boardSprites = new SpriteTemplate[13];
    this.monsterSprites = new SpriteTemplate[7];
    this.scriptIdle = true;
    this.bossSpeed = 10;
    this.bossDx = new int[3];
    this.bossDy = new int[3];
    this.bossHitArmed = true;
    this.trailLength = 5;
    this.chainBullets = new AnimSprite[4][this.trailLength];
    this.zhuiBullets = new AnimSprite[4];
    this.sanBullets = new AnimSprite[8];
    this.bulletDx = new int[8];
    this.bulletDy = new int[8];
    // -1 means no monster is held by the hu sprite.
    this.lockedTarget = -1;
    this.bossBullets = new AnimSprite[3];
    this.bossVolleys = new AnimSprite[3][this.trailLength];
    this.canFire = true;
    this.game = game;
    this.gameState = gameState;
  }

  /**
   * Builds the whole stage from rowCount, boardTypes, monsterTypes and spawnPool, so those must be
   * set first: per-row arrays, the shot sprites for every weapon, the board and item of each row,
   * and on level 3 the season's boss and its shots. Rows are laid out in ascending order because
   * placeBoard positions each board under the previous one.
   */
  public final void loadSprites() {
    speeds = new int[rowCount];
    rowTypes = new int[rowCount];
    itemTypes = new int[rowCount];
    boards = new AnimSprite[rowCount];
    items = new AnimSprite[rowCount];
    breaking = new boolean[rowCount];
    progressMax = rowCount;
    // Each level opens with the countdown; updateState releases the start when it ends.
    countdownActive = true;
    // The reused Hero may still hold a row of the last level; it is placed on the first frame.
    game.character.boardIndex = -1;

    // Every row starts with the same horizontal step; only type 1 rows use it.
    for (int i = 0; i < speeds.length; ++i) {
      speeds[i] = 4;
    }

    // Art for all four weapons is loaded up front, so changing attackMode during play never needs
    // new loading.
    chainImage = ImageLoader.load("images/bullet_chang_gui");
    zhuiImage = ImageLoader.load("images/bullet_zhui_zong");
    huImage = ImageLoader.load("images/bullet_hu_ti");
    sanImage = ImageLoader.load("images/bullet_san_dan");
    chainSprite = new SpriteTemplate("/sprite/bullet_chang_gui.sprite", chainImage);

    // In each direction segment 0 is the head (animation 0) and the rest are trail segments
    // (animation 1); fireAttack resets them to the same state.
    for (int dir = 0; dir < 4; ++dir) {
      for (int seg = 0; seg < trailLength; ++seg) {
        chainBullets[dir][seg] = new AnimSprite(chainSprite);
        if (seg == 0) {
          chainBullets[dir][0].setAnim(0);
          chainBullets[dir][0].setFrame(0);
        } else {
          chainBullets[dir][seg].setAnim(1);
          chainBullets[dir][seg].setFrame(0);
        }
      }
    }

    zhuiSprite = new SpriteTemplate("/sprite/bullet_zhui_zong.sprite", zhuiImage);

    for (int i = 0; i < zhuiBullets.length; ++i) {
      zhuiBullets[i] = new AnimSprite(zhuiSprite);
      if (i == 0) {
        zhuiBullets[0].setAnim(0);
        zhuiBullets[0].setFrame(0);
      } else {
        zhuiBullets[i].setAnim(1);
        zhuiBullets[i].setFrame(0);
      }
    }

    huSprite = new SpriteTemplate("/sprite/bullet_hu_ti.sprite", huImage);
    huBullet = new AnimSprite(huSprite);
    sanSprite = new SpriteTemplate("/sprite/bullet_san_dan.sprite", sanImage);

    // The eight san shots share one template and all start on animation 0; updateBoards gives each
    // its own direction.
    for (int i = 0; i < 8; ++i) {
      sanBullets[i] = new AnimSprite(sanSprite);
      sanBullets[i].setAnim(0);
      sanBullets[i].setFrame(0);
    }

    // Mode 2 and mode 8 order the special rows differently. The if-chain is tested in order, so
    // the first branch that fits wins. With rowCount 20, row 0 is both below 8 and rowCount - 20,
    // so it gets the row-0 treatment and no ball. With any other mode no boards are placed.
    switch (GameView.mode) {
      case 2:
        for (int row = 0; row < rowCount; ++row) {
          if (row < 8) {
            rowTypes[row] = 0;
            // Row 0 takes the last listed board type. Assigning it on each of the first eight
            // passes has the same effect as once, because placeBoard(0) runs on the first pass.
            rowTypes[0] = boardTypes[boardTypes.length - 1];
            placeBoard(row);
          } else if (row > rowCount - 8 && row < rowCount - 1) {
            rowTypes[row] = 0;
            placeBoard(row);
          } else if (row == rowCount - 1) {
            rowTypes[row] = 0;
            placeBoard(row);
          } else if (row == rowCount - 20) {
            rowTypes[row] = 0;
            placeBoard(row);
            itemTypes[row] = 4;
          } else {
            // Random.nextInt() spans the whole int range, so this is true for about half the rows;
            // the rest become plain boards, which are the only rows assignItem can give an item.
            if (random.nextInt() > 5) {
              // nextInt(length - 1) leaves out the last listed type, so boardTypes needs at least
              // two entries or nextInt throws IllegalArgumentException.
              rowTypes[row] = boardTypes[random.nextInt(boardTypes.length - 1)];
            } else {
              rowTypes[row] = 0;
            }

            placeBoard(row);
            assignItem(row);
          }
        }
        break;
      case 8:
        for (int row = 0; row < rowCount; ++row) {
          if (row < 8) {
            rowTypes[row] = 0;
            placeBoard(row);
          } else if (row > rowCount - 8 && row < rowCount - 1) {
            rowTypes[row] = 0;
            placeBoard(row);
          } else if (row == rowCount - 1) {
            rowTypes[row] = 0;
            // In mode 8 the final row takes the last listed board type instead of a plain board.
            rowTypes[row] = boardTypes[boardTypes.length - 1];
            placeBoard(row);
          } else if (row == 20) {
            rowTypes[row] = 0;
            placeBoard(row);
            if (gameState.season == 0) {
              if (gameState.level == 2 || gameState.level == 3) {
                itemTypes[row] = 4;
              }
            } else if (gameState.season == 1) {
              if (gameState.level == 1 || gameState.level == 3) {
                itemTypes[row] = 4;
              }
            } else if (gameState.season == 2) {
              if (gameState.level == 1 || gameState.level == 2 || gameState.level == 3) {
                itemTypes[row] = 4;
              }
            } else if (gameState.season == 3) {
              if (gameState.level == 1 || gameState.level == 2 || gameState.level == 3) {
                itemTypes[row] = 4;
              }
            }
          } else {
            if (random.nextInt() > 5) {
              rowTypes[row] = boardTypes[random.nextInt(boardTypes.length - 1)];
            } else {
              rowTypes[row] = 0;
            }

            placeBoard(row);
            assignItem(row);
          }
        }
        break;
      default:
        break;
    }

    // Place the hint sprite on the first board of the stage's special type
    switch (gameState.season) {
      case 0:
        if (gameState.level == 0 && keyPending) {
          for (int row = 0; row < boards.length; ++row) {
            if (rowTypes[row] == 8) {
              game.alertSprite.setPosition(boards[row].getX(), boards[row].getY() - boards[row].getHeight());
              keyPending = false;
              break;
            }
          }
        }
        break;
      case 2:
        if (gameState.level == 0 && keyPending) {
          for (int row = 0; row < boards.length; ++row) {
            if (rowTypes[row] == 11) {
              game.alertSprite.setPosition(boards[row].getX(), boards[row].getY() - boards[row].getHeight());
              keyPending = false;
              break;
            }
          }
        }
        break;
      case 3:
        if (gameState.level == 0 && keyPending) {
          for (int row = 0; row < boards.length; ++row) {
            if (rowTypes[row] == 9) {
              game.alertSprite.setPosition(boards[row].getX(), boards[row].getY() - boards[row].getHeight());
              keyPending = false;
              break;
            }
          }
        }
        break;
      default:
        break;
    }

    // Art for coins, wings and balls is loaded for every stage; monster art comes from
    // loadMonsterTypes.
    moneyImage = ImageLoader.load("images/money");
    moneySprite = new SpriteTemplate("/sprite/money.sprite", moneyImage);
    wingImage = ImageLoader.load("images/goods_wing");
    wingSprite = new SpriteTemplate("/sprite/goods_wing.sprite", wingImage);
    ballImage = ImageLoader.load("images/bullet_ball");
    ballSprite = new SpriteTemplate("/sprite/bullet_ball.sprite", ballImage);

    // Each item stands on its row's board, one board height above the board's y.
    for (int row = 0; row < boards.length; ++row) {
      switch (itemTypes[row]) {
        case 1:
          items[row] = new AnimSprite(moneySprite);
          // nextInt(3) picks one of the three coin kinds in moneyFrames.
          items[row].setAnim(moneyFrames[random.nextInt(3)]);
          items[row].setFrame(0);
          items[row].setPosition(boards[row].getX(), boards[row].getY() - boards[row].getHeight());
          break;
        case 2: {
          // The monster kind is drawn from the listed types only, so its sprite was loaded by
          // loadMonsterTypes.
          int monster = monsterTypes[random.nextInt(monsterTypes.length)];
          items[row] = new AnimSprite(monsterSprites[monster]);
          items[row].setPosition(boards[row].getX(), boards[row].getY() - boards[row].getHeight());
          break;
        }
        case 3:
          items[row] = new AnimSprite(wingSprite);
          items[row].setPosition(boards[row].getX(), boards[row].getY() - boards[row].getHeight());
          break;
        case 4:
          items[row] = new AnimSprite(ballSprite);
          items[row].setAnim(0);
          items[row].setPosition(boards[row].getX(), boards[row].getY() - boards[row].getHeight());
          break;
        default:
          break;
      }
    }

    // Level 3 loads a boss for each season; the boss's behaviour in update differs by season. The
    // boss is created here whatever the game mode, though update and drawBoards use it only in
    // game mode 0.
    if (gameState.level == 3) {
      switch (gameState.season) {
        case 0:
          game.bigMap0Image = ImageLoader.load("images/boss_yu");
          boss = new AnimSprite(new SpriteTemplate("/sprite/boss_yu.sprite", game.bigMap0Image));
          boss.setAnim(0);
          boss.setFrame(0);
          // Season 0's boss sits a third of the screen height below the last board.
          boss.setPosition(Screen.width / 2, boards[rowCount - 1].getY() + Screen.height / 3);
          bossBulletImage = ImageLoader.load("images/boss_bullet_bubble");
          bossBulletSprite = new SpriteTemplate("/sprite/boss_bullet_bubble.sprite", bossBulletImage);
          bossBullets[0] = new AnimSprite(bossBulletSprite);
          bossBullets[0].setPosition(boss.getX() - 20, boss.getY() - 30);
          // dx -4 and dy -6 start the bubble moving up and to the left; update bounces it between
          // x 80 and 160.
          bossDx[0] = -4;
          bossDy[0] = -6;
          break;
        case 1:
          game.bigMap0Image = ImageLoader.load("images/boss_hu_die");
          boss = new AnimSprite(new SpriteTemplate("/sprite/boss_hu_die.sprite", game.bigMap0Image));
          boss.setAnim(0);
          boss.setFrame(0);
          // Season 1's boss is placed at y 60, near the top of the world, instead of under the
          // last board, and its trigger in updateBoards is row 0.
          boss.setPosition(Screen.width / 2, 60);
          bossBulletImage = ImageLoader.load("images/boss_bullet_hu_die");
          bossHuSprite = new SpriteTemplate("/sprite/boss_bullet_hu_die.sprite", bossBulletImage);

          // Each of the three lanes starts stacked at the boss's middle, head on animation 0 and
          // trail on animation 1, with a speed of 6 on both axes; update turns that into
          // down-left, down and down-right.
          for (int lane = 0; lane < 3; ++lane) {
            for (int seg = 0; seg < trailLength; ++seg) {
              bossVolleys[lane][seg] = new AnimSprite(bossHuSprite);
              if (seg == 0) {
                bossVolleys[lane][0].setAnim(0);
                bossVolleys[lane][0].setFrame(0);
              } else {
                bossVolleys[lane][seg].setAnim(1);
                bossVolleys[lane][seg].setFrame(0);
              }

              bossVolleys[lane][seg].setPosition(boss.getX(), boss.getY() - boss.getHeight() / 2);
            }

            bossDx[lane] = 6;
            bossDy[lane] = 6;
          }
          break;
        case 2:
          game.bigMap0Image = ImageLoader.load("images/boss_shi_zi");
          boss = new AnimSprite(new SpriteTemplate("/sprite/boss_shi_zi.sprite", game.bigMap0Image));
          boss.setAnim(0);
          boss.setFrame(0);
          // Season 2's boss is 123 pixels below the last board; its three shots start 20 left of
          // and 50 above the boss's origin and move up by 6 per frame.
          boss.setPosition(Screen.width / 2, boards[rowCount - 1].getY() + 123);
          bossBulletImage = ImageLoader.load("images/boss_bullet_fire");
          bossBulletSprite = new SpriteTemplate("/sprite/boss_bullet_fire.sprite", bossBulletImage);

          for (int shot = 0; shot < 3; ++shot) {
            bossBullets[shot] = new AnimSprite(bossBulletSprite);
            bossBullets[shot].setPosition(boss.getX() - 20, boss.getY() - 50);
            bossDx[shot] = 6;
            bossDy[shot] = 6;
          }
          break;
        case 3:
          game.bigMap0Image = ImageLoader.load("images/boss_xue_ren");
          boss = new AnimSprite(new SpriteTemplate("/sprite/boss_xue_ren.sprite", game.bigMap0Image));
          boss.setAnim(0);
          boss.setFrame(0);
          boss.setPosition(Screen.width / 2, boards[rowCount - 1].getY() + Screen.height / 3);
          bossBulletImage = ImageLoader.load("images/boss_bullet_ice");
          bossBullets[0] = new AnimSprite(new SpriteTemplate("/sprite/boss_bullet_ice.sprite", bossBulletImage));
          // The icicle falls straight down by 18 per frame; update places it above the hero on its
          // attack ticks, so no start position is set here.
          bossDx[0] = 0;
          bossDy[0] = 18;
          break;
        default:
          break;
      }
    }

    keyItem = new AnimSprite(new SpriteTemplate("/sprite/key.sprite", game.keyImage));
    new AnimSprite(new SpriteTemplate("/sprite/heart.sprite", null));
    // The goods pickup shares one sprite for the whole stage, so only one dropped pickup can exist
    // at a time.
    goodsImage = ImageLoader.load("images/bullet_goods");
    goodsBullet = new AnimSprite(new SpriteTemplate("/sprite/bullet_goods.sprite", goodsImage));
  }

  /**
   * Gives a plain board (type 0) a random item from spawnPool with a 3 in 10 chance: nextInt(10) >
   * 6 holds only for 7, 8 and 9.
   */
  private void assignItem(int row) {
    if (this.rowTypes[row] == 0 && this.random.nextInt(10) > 6) {
      int pick;
      // Item type 4 is placed explicitly, never at random
      for (pick = this.random.nextInt(this.spawnPool.length); this.spawnPool[pick] == 4; pick = this.random.nextInt(this.spawnPool.length)) {
      }

      this.itemTypes[row] = this.spawnPool[pick];
    }
  }

  /**
   * Keeps its own copy, so later changes to the caller's array do not alter the stage.
   */
  public final void setSpawnPool(int[] pool) {
    this.spawnPool = new int[pool.length];

    for (int i = 0; i < pool.length; ++i) {
      this.spawnPool[i] = pool[i];
    }

  }

  /**
   * Loads board art only for the listed types and remembers them in order. Types 0 to 9, 11 and 12
   * load art; 10 and unknown types load nothing. The order matters because loadSprites treats the
   * last entry specially.
   */
  public final void loadBoardTypes(int[] types) {
    this.boardTypes = new int[types.length];

    for (int i = 0; i < types.length; ++i) {
      switch (types[i]) {
        case 0:
          this.boardImages[0] = ImageLoader.load("images/board_zheng_chang");
          this.boardSprites[0] = new SpriteTemplate("/sprite/board_zheng_chang.sprite", this.boardImages[0]);
          break;
        case 1:
          this.boardImages[1] = ImageLoader.load("images/board_heng_yi");
          this.boardSprites[1] = new SpriteTemplate("/sprite/board_heng_yi.sprite", this.boardImages[1]);
          break;
        case 2:
          this.boardImages[2] = ImageLoader.load("images/board_yi_duan");
          this.boardSprites[2] = new SpriteTemplate("/sprite/board_yi_duan.sprite", this.boardImages[2]);
          break;
        case 3:
          this.boardImages[3] = ImageLoader.load("images/board_gun_dong");
          this.boardSprites[3] = new SpriteTemplate("/sprite/board_gun_dong.sprite", this.boardImages[3]);
          break;
        case 4:
          this.boardImages[3] = ImageLoader.load("images/board_gun_dong");
          this.boardSprites[4] = new SpriteTemplate("/sprite/board_gun_dong.sprite", this.boardImages[3]);
          break;
        case 5:
          this.boardImages[4] = ImageLoader.load("images/board_ci");
          this.boardSprites[5] = new SpriteTemplate("/sprite/board_ci.sprite", this.boardImages[4]);
          break;
        case 6:
          this.boardImages[5] = ImageLoader.load("images/board_jump");
          this.boardSprites[6] = new SpriteTemplate("/sprite/board_jump.sprite", this.boardImages[5]);
          break;
        case 7:
          this.boardImages[6] = ImageLoader.load("images/board_yun");
          this.boardSprites[7] = new SpriteTemplate("/sprite/board_yun.sprite", this.boardImages[6]);
          break;
        case 8:
          this.boardImages[7] = ImageLoader.load("images/board_blood");
          this.boardSprites[8] = new SpriteTemplate("/sprite/board_blood.sprite", this.boardImages[7]);
          break;
        case 9:
          this.boardImages[8] = ImageLoader.load("images/board_shen_suo");
          this.boardSprites[9] = new SpriteTemplate("/sprite/board_shen_suo.sprite", this.boardImages[8]);
          break;
        case 10:
        default:
          break;
        case 11:
          this.boardImages[10] = ImageLoader.load("images/board_la_jiao");
          this.boardSprites[11] = new SpriteTemplate("/sprite/board_la_jiao.sprite", this.boardImages[10]);
          break;
        case 12:
          this.boardImages[11] = ImageLoader.load("images/board_zhong_dian");
          this.boardSprites[12] = new SpriteTemplate("/sprite/board_zhong_dian.sprite", this.boardImages[11]);
      }

      this.boardTypes[i] = types[i];
    }

  }

  /**
   * Creates the board sprite for the row's type, then positions it. Types 3 and 4 share art but
   * start on animations 0 and 1.
   */
  private void placeBoard(int row) {
    switch (this.rowTypes[row]) {
      case 0:
        this.boards[row] = new AnimSprite(this.boardSprites[0]);
        break;
      case 1:
        this.boards[row] = new AnimSprite(this.boardSprites[1]);
        break;
      case 2:
        this.boards[row] = new AnimSprite(this.boardSprites[2]);
        break;
      case 3:
        this.boards[row] = new AnimSprite(this.boardSprites[3]);
        this.boards[row].setAnim(0);
        this.boards[row].setFrame(0);
        break;
      case 4:
        this.boards[row] = new AnimSprite(this.boardSprites[4]);
        this.boards[row].setAnim(1);
        this.boards[row].setFrame(0);
        break;
      case 5:
        this.boards[row] = new AnimSprite(this.boardSprites[5]);
        break;
      case 6:
        this.boards[row] = new AnimSprite(this.boardSprites[6]);
        break;
      case 7:
        this.boards[row] = new AnimSprite(this.boardSprites[7]);
        break;
      case 8:
        this.boards[row] = new AnimSprite(this.boardSprites[8]);
        break;
      case 9:
        this.boards[row] = new AnimSprite(this.boardSprites[9]);
        break;
      case 10:
        break;
      case 11:
        this.boards[row] = new AnimSprite(this.boardSprites[11]);
        break;
      case 12:
        this.boards[row] = new AnimSprite(this.boardSprites[12]);
    }

    // Inner rows get a random x that keeps the whole board on screen. With Screen.width 240 and a
    // 60-pixel board the centre falls in 30..209. The first and last rows are centred.
    if (row != 0 && row != this.rowCount - 1) {
      this.boards[row].setPosition(this.boards[row].getWidth() / 2 + this.random.nextInt(Screen.width - this.boards[row].getWidth()), this.boards[row].getY());
    } else {
      this.boards[row].setPosition(Screen.width / 2, this.boards[row].getY());
    }

    // Boards are stacked 32 pixels apart
    if (row == 0) {
      this.boards[0].setPosition(this.boards[0].getX(), 175);
    } else {
      // Each board is placed relative to the one above, so rows must be placed in ascending order.
      // Row 3 ends at 175 + 3 * 32 = 271.
      this.boards[row].setPosition(this.boards[row].getX(), this.boards[row - 1].getY() + 32);
    }

  }

  /**
   * Per-frame stage logic: moves and animates visible boards, applies the effect of the board the
   * hero stands on, updates items and their pickups, and on a story-mode level 3 runs the boss and
   * its shots. drawBoards uses the same row window.
   */
  public final void update() {
    // Only rows near the visible area are updated
    int first = (game.baseY - boards[0].getY()) / 32;
    int last = first + 10 + 2;
    if (first < 0) {
      first = 0;
    }

    if (last >= boards.length) {
      last = boards.length - 1;
    }

    for (int row = first; row <= last; ++row) {
      // While transitioning, boards stop moving and standing effects pause, but items below still
      // animate and can still be collected.
      if (!transitioning) {
        switch (rowTypes[row]) {
          case 1: {
            // A type 1 board reverses once its centre is within half a width of an edge, and moves
            // after the flip, so it steps back inside on the same frame.
            boolean atLeft = boards[row].getX() < boards[row].getWidth() / 2;
            boolean atRight = boards[row].getX() >= Screen.width - boards[row].getWidth() / 2;
            if (atLeft) {
              speeds[row] = -speeds[row];
            } else if (atRight) {
              speeds[row] = -speeds[row];
            }

            boards[row].moveBy(speeds[row], 0);
            break;
          }
          // Types 3, 4 and 5 animate all the time, whether or not anyone stands on them.
          case 3:
          case 4:
          case 5:
            boards[row].nextFrame();
            break;
          default:
            break;
        }

        // Standing effects come from game.character.boardIndex, and they are skipped while the
        // hero is in wing flight.
        if (game.character.boardIndex == row) {
          if (!game.character.inWingFlight) {
            switch (rowTypes[game.character.boardIndex]) {
              // Types 2 and 7 start breaking once stood on; the break plays out below even after
              // the hero leaves.
              case 2:
              case 7:
                if (boards[row].isActive() && !breaking[row]) {
                  breaking[row] = true;
                }
                break;
              case 5:
                // Type 5 hurts on the first frame of contact. boardHurtTick then counts, and after
                // 31 frames canBeHit comes back, so standing still costs a hit about every 31
                // frames.
                if (game.character.canBeHit) {
                  if (game.heroSprite.getAnim() != 0) {
                    game.heroSprite.setAnim(0);
                    game.heroSprite.setFrame(0);
                  }

                  game.character.hitFlag = true;
                  Hero.hitKind = 1;
                  game.hurtFlashActive = true;
                  game.character.canBeHit = false;
                }

                ++boardHurtTick;
                if (boardHurtTick > 30) {
                  game.character.canBeHit = true;
                  boardHurtTick = 0;
                }

                // Pins the hero 3 pixels into the top of the board while on it.
                game.heroSprite.setPosition(game.heroSprite.getX(), boards[row].getY() - boards[row].getHeight() + 3);
                break;
              case 6:
                // Type 6 plays forward while stood on. Frames 0 and 1 hold the hero 5 pixels into
                // the board; at frame 2 the hero is switched to animation 6 with moveDir 2 and
                // pose 6, which launches it.
                if (boards[row].getFrame() < boards[row].getFrameCount() - 1) {
                  boards[row].nextFrame();
                  if (boards[row].getFrame() < 2) {
                    game.heroSprite.setPosition(game.heroSprite.getX(), boards[row].getY() - boards[row].getHeight() + 5);
                  } else if (boards[row].getFrame() == 2) {
                    game.heroSprite.setAnim(6);
                    game.heroSprite.setFrame(2);
                    game.character.moveDir = 2;
                    game.character.pending = false;
                    game.character.pose = 6;
                    game.heroSprite.setPosition(game.heroSprite.getX(), boards[row].getY() - boards[row].getHeight() + 5);
                  }
                }
                break;
              case 8:
                // Type 8 hurts with hitKind 2 and starts its break animation; the break code below
                // rewinds it to frame 0 instead of removing it.
                if (game.character.canBeHit) {
                  game.character.hitFlag = true;
                  Hero.hitKind = 2;
                  if (boards[row].isActive() && !breaking[row]) {
                    breaking[row] = true;
                  }

                  game.character.canBeHit = false;
                }

                ++boardHurtTick;
                if (boardHurtTick > 30) {
                  game.character.canBeHit = true;
                  boardHurtTick = 0;
                }
                break;
              case 9:
                // Type 9 plays its frames while stood on and disappears on the last one.
                if (boards[row].getFrame() == boards[row].getFrameCount() - 1) {
                  boards[row].setActive(false);
                } else {
                  boards[row].nextFrame();
                }
                break;
              case 11:
                // The first frame on a type 11 board only starts its animation. From frame 1 on,
                // while it still runs, standing on it hurts.
                if (boards[row].isActive()) {
                  if (breaking[row]) {
                    if (boards[row].getFrame() >= 1 && game.character.canBeHit) {
                      game.character.hitFlag = true;
                      Hero.hitKind = 1;
                      game.hurtFlashActive = true;
                      game.character.canBeHit = false;
                    }
                  } else {
                    breaking[row] = true;
                  }
                }
                break;
              default:
                break;
            }
          }
        } else {
          switch (rowTypes[row]) {
            // This resets the shared boardHurtTick, not a per-row counter.
            case 5:
              boardHurtTick = 0;
              break;
            case 6:
              // A type 6 board in mid-launch (frame 2 up to the one before last) finishes its
              // animation after the hero has left; otherwise it rests at frame 0.
              if (boards[row].getFrame() < 2 || boards[row].getFrame() >= boards[row].getFrameCount() - 1) {
                boards[row].setFrame(0);
              } else {
                boards[row].nextFrame();
              }
              break;
            case 9:
              // A type 9 board that has started collapsing keeps going without the hero and
              // vanishes on its last frame.
              if (boards[row].getFrame() != 0) {
                boards[row].nextFrame();
              }

              if (boards[row].getFrame() == boards[row].getFrameCount() - 1) {
                boards[row].setActive(false);
              }
              break;
            default:
              break;
          }
        }

        // At the end of the break, a type 8 board returns to frame 0 and stays usable, and every
        // other type disappears.
        if (breaking[row]) {
          boards[row].nextFrame();
          if (boards[row].getFrame() == boards[row].getFrameCount() - 1) {
            if (rowTypes[row] == 8) {
              boards[row].setFrame(0);
            } else {
              boards[row].setActive(false);
            }

            breaking[row] = false;
          }
        }
      }

      // Items are updated for the row window even while transitioning.
      if (items[row] != null) {
        switch (itemTypes[row]) {
          case 1:
            if (items[row].isActive()) {
              // Animations 0, 2 and 4 are idle coins and 1, 3 and 5 are their collect animations,
              // which play once and then remove the coin.
              if (items[row].getAnim() != 0 && items[row].getAnim() != 2 && items[row].getAnim() != 4) {
                if (items[row].getAnim() == 1 || items[row].getAnim() == 3 || items[row].getAnim() == 5) {
                  if (items[row].getFrame() == items[row].getFrameCount() - 1) {
                    items[row].setActive(false);
                  } else {
                    items[row].nextFrame();
                  }
                }
              } else {
                items[row].nextFrame();
                if (GameState.collide(items[row], game.heroSprite)) {
                  // Each coin kind has its own score: touching animation 2 switches it to 3 and
                  // adds 150 to score; animation 0 adds 50 and animation 4 adds 100.
                  switch (items[row].getAnim()) {
                    case 0:
                      items[row].setAnim(1);
                      popupScore = 50;
                      score += popupScore;
                      break;
                    case 2:
                      items[row].setAnim(3);
                      popupScore = 150;
                      score += popupScore;
                      break;
                    case 4:
                      items[row].setAnim(5);
                      popupScore = 100;
                      score += popupScore;
                      break;
                    default:
                      break;
                  }

                  scorePopup = true;
                }
              }
            }
            break;
          case 2:
            if (items[row].isActive()) {
              // Animation 1 is the monster's death, which the weapons start; it plays once and
              // then removes the monster.
              if (items[row].getAnim() == 1 && items[row].getFrame() >= items[row].getFrameCount() - 1) {
                items[row].setActive(false);
              } else {
                items[row].nextFrame();
              }

              // Animations 8 and 12 of the hero and pose 7 are excluded from monster
              // contact, so no hit lands in those states.
              if (game.heroSprite.getAnim() != 8 && game.heroSprite.getAnim() != 12 && game.character.pose != 7
                  && GameState.collide(game.heroSprite, items[row]) && game.character.canBeHit) {
                game.character.hitFlag = true;
                Hero.hitKind = 1;
                game.hurtFlashActive = true;
                game.character.canBeHit = false;
              }

              // A monster is dropped once its board scrolls past the edge the view is moving away
              // from, as given by the sign of scrollStep.
              if (game.scrollStep > 0) {
                if (boards[row].getY() - boards[row].getHeight() < game.baseY) {
                  items[row].setActive(false);
                }
              } else if (game.scrollStep < 0 && boards[row].getY() + boards[row].getHeight() > Screen.height + game.baseY) {
                items[row].setActive(false);
              }
            }
            break;
          case 3:
            if (items[row].isActive()) {
              // Taking a wing starts flight: the hero's own speed is cleared and speedY takes
              // scrollStep, so it moves with the scroll, and playState 5 marks the flight.
              if (game.heroSprite.getAnim() != 8 && game.heroSprite.getAnim() != 12 && game.character.pose != 7
                  && GameState.collide(game.heroSprite, items[row])) {
                System.out.println("collide wing");
                items[row].setActive(false);
                game.heroSprite.setAnim(12);
                game.heroSprite.setFrame(0);
                game.character.speedX = 0;
                game.character.speedY = game.scrollStep;
                playState = 5;
                game.character.inWingFlight = true;
                game.character.flightTick = 0;
              }
            }
            break;
          case 4:
            if (items[row].isActive()) {
              // Animation 0 is the idle ball. The hero or, in attack mode 0, the head of any chain
              // shot starts its break animation 1.
              if (items[row].getAnim() == 0) {
                if (game.heroSprite.getAnim() != 8 && game.heroSprite.getAnim() != 12 && game.character.pose != 7
                    && GameState.collide(game.heroSprite, items[row])) {
                  items[row].setAnim(1);
                }

                if (attackMode == 0) {
                  for (int dir = 0; dir < 4; ++dir) {
                    if (chainBullets[dir][0] != null && GameState.collide(chainBullets[dir][0], items[row])) {
                      items[row].setAnim(1);
                      break;
                    }
                  }
                }

                items[row].nextFrame();
              } else if (items[row].getFrame() < items[row].getFrameCount() - 1) {
                items[row].nextFrame();
              } else {
                // The broken ball drops a weapon pickup
                items[row].setActive(false);
                goodsBullet.setPosition(boards[row].getX(), boards[row].getY() - boards[row].getHeight());
              }
            } else if (goodsBullet.isActive() && GameState.collide(game.heroSprite, goodsBullet)) {
              System.out.println("hero collide bulletGoodsSpx");
              switch (goodsBullet.getAnim()) {
                case 0:
                  attackMode = 2;
                  // Mode 2 has no shot to fire, so the hu sprite is placed on the hero at once.
                  huBullet.setPosition(game.heroSprite.getX(), game.heroSprite.getY());
                  game.hudItems[1].setFrame(1);
                  break;
                case 1:
                  attackMode = 3;
                  game.hudItems[2].setFrame(1);
                  break;
                case 2:
                  attackMode = 1;
                  game.hudItems[0].setFrame(1);
                  break;
                default:
                  break;
              }

              goodsBullet.setActive(false);
            }
            break;
          default:
            break;
        }
      }
    }

    // Boss logic runs only on boss stages, and only after the stage trigger has set bossEngaged.
    // A pause (playState 4) holds the boss and its shots, as it holds the boards and the hero.
    if (GameState.gameMode == 0 && gameState.level == 3 && boss.isActive()) {
      // bossActive is set true just before it is tested below, so each season's shot logic runs on
      // every frame the fight is running.
      if (bossEngaged && playState != 4) {
        bossActive = true;
        switch (gameState.season) {
          case 0:
            // Animation 2 or 3 is a hit. The defeat check runs at its end.
            if (boss.getAnim() == 2 || boss.getAnim() == 3) {
              if (boss.getFrame() < boss.getFrameCount() - 1) {
                boss.nextFrame();
              } else {
                // The boss is beaten when bossLives reach 0 and tier plus hearts is above 1. It
                // then leaves the key at its position and ends the stage.
                if (bossLives <= 0 && gameState.tier + gameState.hearts > 1) {
                  // Boss defeated: it leaves the key behind
                  keyItem.setPosition(boss.getX(), boss.getY());
                  boss.setActive(false);
                  bossEngaged = false;
                  bossDefeated = true;
                  playState = 3;
                } else {
                  boss.setAnim(1);
                  boss.setFrame(0);
                }

                bossHitArmed = true;
              }
            }

            // Animations 0 and 1 loop; a hit animation is advanced only by the branch above.
            if (boss.getAnim() == 0 || boss.getAnim() == 1) {
              boss.nextFrame();
            }

            if (bossActive) {
              // The bubble reverses only when it is past a limit and still moving away from it.
              // For example, at x 78 with dx -4 it turns to +4.
              if (bossBullets[0].getX() < 80 && bossDx[0] < 0 || bossBullets[0].getX() > 160 && bossDx[0] > 0) {
                bossDx[0] = -bossDx[0];
              }

              if (bossBullets[0].getFrame() < bossBullets[0].getFrameCount() - 1) {
                bossBullets[0].nextFrame();
              }

              bossBullets[0].moveBy(bossDx[0], bossDy[0]);
              // Any frame the hero is clear of the bubble restores canBeHit, so leaving it ends
              // the hit protection at once.
              if (GameState.collide(bossBullets[0], game.heroSprite)) {
                if (game.heroSprite.getAnim() != 8 && game.heroSprite.getAnim() != 12 && game.character.canBeHit) {
                  game.character.hitFlag = true;
                  Hero.hitKind = 1;
                  game.hurtFlashActive = true;
                  game.character.canBeHit = false;
                }
              } else {
                game.character.canBeHit = true;
              }

              // dy is negative, so the bubble rises; once it is 30 pixels above the top of the
              // view it starts again from the boss.
              if (bossBullets[0].getY() < game.baseY - 30) {
                bossBullets[0].setPosition(boss.getX() - 20, boss.getY() - 30);
              }
            }
            break;
          case 1:
            boss.nextFrame();
            // In this season, unlike season 0, the defeat check runs on every frame and does not
            // wait for a hit animation to end.
            if (bossLives <= 0 && gameState.tier + gameState.hearts > 1) {
              keyItem.setPosition(boss.getX(), boss.getY());
              boss.setActive(false);
              bossEngaged = false;
              bossDefeated = true;
              playState = 3;
            }

            if (bossActive) {
              for (int lane = 0; lane < 3; ++lane) {
                for (int seg = 0; seg < trailLength; ++seg) {
                  // Segments outside the visible area are switched off; the volley relaunches only
                  // when all of them are off.
                  if (bossVolleys[lane][seg].getX() < 0 || bossVolleys[lane][seg].getX() > Screen.width || bossVolleys[lane][seg].getY() < game.baseY || bossVolleys[lane][seg].getY() > game.baseY + Screen.height) {
                    bossVolleys[lane][seg].setActive(false);
                  }
                }
              }

              boolean anyActive = false;

              for (int lane = 0; lane < 3; ++lane) {
                for (int seg = 0; seg < trailLength; ++seg) {
                  if (bossVolleys[lane][seg].isActive()) {
                    anyActive = true;
                    break;
                  }
                }
              }

              // bossTimer counts only while no segment is active. The relaunch comes on the sixth
              // such frame (bossTimer > 5), and the counter restarts from 0.
              if (!anyActive) {
                ++bossTimer;
                if (bossTimer > 5) {
                  for (int lane = 0; lane < 3; ++lane) {
                    for (int seg = 0; seg < trailLength; ++seg) {
                      bossVolleys[lane][seg].setActive(true);
                      bossVolleys[lane][seg].setPosition(boss.getX(), boss.getY() - boss.getHeight() / 2);
                      if (seg == 0) {
                        bossVolleys[lane][0].setAnim(0);
                        bossVolleys[lane][0].setFrame(0);
                      } else {
                        bossVolleys[lane][seg].setAnim(1);
                        bossVolleys[lane][seg].setFrame(0);
                      }
                    }
                  }

                  bossTimer = 0;
                }
              }

              // Tail first, each segment takes the position and activity of the one ahead, then
              // moves by its lane's step: lane 0 down-left, lane 1 straight down, lane 2
              // down-right, 6 pixels each way.
              for (int lane = 0; lane < 3; ++lane) {
                for (int seg = trailLength - 1; seg >= 0; --seg) {
                  if (seg > 0) {
                    bossVolleys[lane][seg].setPosition(bossVolleys[lane][seg - 1].getX(), bossVolleys[lane][seg - 1].getY());
                    bossVolleys[lane][seg].setActive(bossVolleys[lane][seg - 1].isActive());
                  }

                  if (lane == 0) {
                    bossVolleys[lane][seg].moveBy(-bossDx[lane], bossDy[lane]);
                  } else if (lane == 1) {
                    bossVolleys[lane][seg].moveBy(0, bossDy[lane]);
                  } else if (lane == 2) {
                    bossVolleys[lane][seg].moveBy(bossDx[lane], bossDy[lane]);
                  }

                  bossVolleys[lane][seg].nextFrame();
                }

                // Only the head hits. It then turns off, and the segments behind inherit that one
                // per frame, so the lane clears from the front.
                if (GameState.collide(bossVolleys[lane][0], game.heroSprite)) {
                  if (game.heroSprite.getAnim() != 8 && game.heroSprite.getAnim() != 12 && game.character.canBeHit) {
                    bossVolleys[lane][0].setActive(false);
                    game.character.hitFlag = true;
                    Hero.hitKind = 1;
                    game.character.canBeHit = false;
                  }
                } else {
                  game.character.canBeHit = true;
                }
              }
            }
            break;
          case 2:
            if (boss.getAnim() == 0) {
              boss.nextFrame();
            }

            // A beaten boss stops here, but the rest of this frame still runs with bossActive
            // true.
            if (bossLives <= 0 && gameState.tier + gameState.hearts > 1) {
              keyItem.setPosition(boss.getX(), boss.getY());
              boss.setActive(false);
              bossEngaged = false;
              bossDefeated = true;
              playState = 3;
            }

            if (bossActive) {
              // The three fire shots are switched off when they leave the view; the relaunch waits
              // for all three, as in season 1.
              for (int shot = 0; shot < 3; ++shot) {
                if (bossBullets[shot].getX() < 0 || bossBullets[shot].getX() > Screen.width || bossBullets[shot].getY() < game.baseY || bossBullets[shot].getY() > game.baseY + Screen.height) {
                  bossBullets[shot].setActive(false);
                }
              }

              boolean anyActive = false;

              for (int shot = 0; shot < 3; ++shot) {
                if (bossBullets[shot].isActive()) {
                  anyActive = true;
                  break;
                }
              }

              if (!anyActive) {
                ++bossTimer;
                if (bossTimer > 5) {
                  for (int shot = 0; shot < 3; ++shot) {
                    bossBullets[shot].setActive(true);
                    bossBullets[shot].setPosition(boss.getX(), boss.getY() - boss.getHeight() / 2);
                    bossBullets[shot].setAnim(0);
                    bossBullets[shot].setFrame(0);
                  }

                  bossTimer = 0;
                }
              }

              // The shots rise: shot 0 up-left, shot 1 straight up, shot 2 up-right, by 6 pixels
              // on each axis that moves.
              for (int shot = 0; shot < 3; ++shot) {
                if (shot == 0) {
                  bossBullets[shot].moveBy(-bossDx[shot], -bossDy[shot]);
                } else if (shot == 1) {
                  bossBullets[shot].moveBy(0, -bossDy[shot]);
                } else if (shot == 2) {
                  bossBullets[shot].moveBy(bossDx[shot], -bossDy[shot]);
                }

                bossBullets[shot].nextFrame();
                // canBeHit comes back only on a frame when no shot at all touches the hero; a shot
                // that misses cannot end the protection while another one still touches.
                if (!GameState.collide(bossBullets[shot], game.heroSprite)) {
                  boolean anyHit = false;

                  for (int other = 0; other < 3; ++other) {
                    if (GameState.collide(bossBullets[other], game.heroSprite)) {
                      anyHit = true;
                      break;
                    }
                  }

                  if (!anyHit) {
                    game.character.canBeHit = true;
                  }
                } else if (game.heroSprite.getAnim() != 8 && game.heroSprite.getAnim() != 12 && game.character.canBeHit) {
                  game.character.hitFlag = true;
                  Hero.hitKind = 1;
                  game.character.canBeHit = false;
                }
              }
            }
            break;
          case 3:
            if (bossLives <= 0 && gameState.tier + gameState.hearts > 1) {
              keyItem.setPosition(boss.getX(), boss.getY());
              boss.setActive(false);
              bossEngaged = false;
              bossDefeated = true;
              playState = 3;
            }

            // The season-3 attack runs on an 81-frame cycle: at timer 0, or once it passes 80, the
            // boss rewinds to animation 0, gameState.bossReady is raised and the timer restarts.
            if (bossTimer == 0 || bossTimer > 80) {
              boss.setAnim(0);
              boss.setFrame(0);
              gameState.bossReady = true;
              bossTimer = 0;
            }

            // Animation 0 plays once, then animation 2 loops until the next cycle.
            if (boss.getAnim() == 0) {
              if (boss.getFrame() < boss.getFrameCount() - 1) {
                boss.nextFrame();
              } else {
                boss.setAnim(2);
                boss.setFrame(0);
              }
            } else if (boss.getAnim() == 2) {
              boss.nextFrame();
            }

            if (bossActive) {
              // Drop an icicle above the hero every 20 ticks in the first 40
              if (bossTimer <= 40 && bossTimer % 20 == 0) {
                bossBullets[0].setActive(true);
                bossBullets[0].setPosition(game.heroSprite.getX(), game.baseY);
                bossBullets[0].setAnim(0);
                bossBullets[0].setFrame(0);
              }

              // Frame 0 is the falling icicle. Hitting the hero or the last board moves it to
              // frame 1, and it then plays out and turns off.
              if (bossBullets[0].getFrame() == 0) {
                bossBullets[0].moveBy(0, bossDy[0]);
                if (GameState.collide(bossBullets[0], game.heroSprite)) {
                  if (game.heroSprite.getAnim() != 8 && game.heroSprite.getAnim() != 12 && game.character.canBeHit) {
                    bossBullets[0].nextFrame();
                    game.character.hitFlag = true;
                    Hero.hitKind = 1;
                    game.character.canBeHit = false;
                  }
                } else {
                  if (GameState.collide(bossBullets[0], boards[rowCount - 1])) {
                    bossBullets[0].nextFrame();
                  }

                  game.character.canBeHit = true;
                }
              } else if (bossBullets[0].getFrame() < bossBullets[0].getFrameCount() - 1) {
                bossBullets[0].nextFrame();
              } else {
                bossBullets[0].setActive(false);
              }

              ++bossTimer;
            }
            break;
          default:
            break;
        }

        // Every season patrols sideways: past x 50 on the left it moves right at 15, and past
        // Screen.width - 35 with its right half it moves left at 15.
        if (boss.getX() < 50) {
          bossSpeed = 15;
        } else if (boss.getX() + boss.getWidth() / 2 > Screen.width - 35) {
          bossSpeed = -15;
        }

        boss.moveBy(bossSpeed, 0);
      }
    }

  }

  /**
   * Loads art only for the listed monster types. loadSprites picks monsters only from this list, so each
   * entry must be 0..6.
   */
  public final void loadMonsterTypes(int[] types) {
    this.monsterTypes = new int[types.length];

    for (int i = 0; i < types.length; ++i) {
      switch (types[i]) {
        case 0:
          this.monsterImages[0] = ImageLoader.load("images/monster_cang_ying");
          this.monsterSprites[0] = new SpriteTemplate("/sprite/monster_cang_ying.sprite", this.monsterImages[0]);
          break;
        case 1:
          this.monsterImages[1] = ImageLoader.load("images/monster_ci_wei");
          this.monsterSprites[1] = new SpriteTemplate("/sprite/monster_ci_wei.sprite", this.monsterImages[1]);
          break;
        case 2:
          this.monsterImages[2] = ImageLoader.load("images/monster_piao_chong");
          this.monsterSprites[2] = new SpriteTemplate("/sprite/monster_piao_chong.sprite", this.monsterImages[2]);
          break;
        case 3:
          this.monsterImages[3] = ImageLoader.load("images/monster_she");
          this.monsterSprites[3] = new SpriteTemplate("/sprite/monster_she.sprite", this.monsterImages[3]);
          break;
        case 4:
          this.monsterImages[4] = ImageLoader.load("images/monster_tu_jiu");
          this.monsterSprites[4] = new SpriteTemplate("/sprite/monster_tu_jiu.sprite", this.monsterImages[4]);
          break;
        case 5:
          this.monsterImages[5] = ImageLoader.load("images/monster_zhi_zhu");
          this.monsterSprites[5] = new SpriteTemplate("/sprite/monster_zhi_zhu.sprite", this.monsterImages[5]);
          break;
        case 6:
          this.monsterImages[6] = ImageLoader.load("images/monster_qing_wa");
          this.monsterSprites[6] = new SpriteTemplate("/sprite/monster_qing_wa.sprite", this.monsterImages[6]);
      }

      // monsterTypes keeps the caller's order; the art arrays are indexed by monster type.
      this.monsterTypes[i] = types[i];
    }

  }

  /**
   * Starts a new attack for the current weapon: every shot and segment is switched on at the hero,
   * heads on animation 0 and trail on animation 1. Mode 2 has no shot; the hu sprite stays on the
   * hero.
   */
  public final void fireAttack() {
    switch (attackMode) {
      case 0:
        for (int dir = 0; dir < 4; ++dir) {
          for (int seg = 0; seg < this.trailLength; ++seg) {
            this.chainBullets[dir][seg].setActive(true);
            // Chain shots start at the hero's vertical middle; the zhui shot below starts 10
            // pixels lower.
            this.chainBullets[dir][seg].setPosition(this.game.heroSprite.getX(), this.game.heroSprite.getY() - this.game.heroSprite.getHeight() / 2);
            if (seg == 0) {
              this.chainBullets[dir][0].setAnim(0);
              this.chainBullets[dir][0].setFrame(0);
            } else {
              this.chainBullets[dir][seg].setAnim(1);
              this.chainBullets[dir][seg].setFrame(0);
            }
          }
        }
        break;
      case 1:
        for (int i = 0; i < this.zhuiBullets.length; ++i) {
          this.zhuiBullets[i].setActive(true);
          this.zhuiBullets[i].setPosition(this.game.heroSprite.getX(), this.game.heroSprite.getY() - this.game.heroSprite.getHeight() / 2 + 10);
          if (i == 0) {
            this.zhuiBullets[0].setAnim(0);
            this.zhuiBullets[0].setFrame(0);
          } else {
            this.zhuiBullets[i].setAnim(1);
            this.zhuiBullets[i].setFrame(0);
          }
        }
        break;
      case 2:
        break;
      case 3:
        for (int i = 0; i < this.sanBullets.length; ++i) {
          this.sanBullets[i].setActive(true);
          this.sanBullets[i].setPosition(this.game.heroSprite.getX(), this.game.heroSprite.getY() - this.game.heroSprite.getHeight() / 2);
          this.sanBullets[i].setAnim(0);
          this.sanBullets[i].setFrame(0);
        }
    }

  }

  /**
   * True while any shot of the current weapon is still active. Mode 2 reports false, as it has no
   * shots.
   */
  private boolean hasActiveBullets() {
    switch (attackMode) {
      case 0:
        for (int dir = 0; dir < 4; ++dir) {
          for (int seg = 0; seg < this.trailLength; ++seg) {
            if (this.chainBullets[dir][seg].isActive()) {
              return true;
            }
          }
        }
        break;
      case 1:
        for (int i = 0; i < this.zhuiBullets.length; ++i) {
          if (this.zhuiBullets[i].isActive()) {
            return true;
          }
        }
        break;
      case 2:
      default:
        break;
      case 3:
        for (int i = 0; i < this.sanBullets.length; ++i) {
          if (this.sanBullets[i].isActive()) {
            return true;
          }
        }
    }

    return false;
  }

  /**
   * Draws the boards and items of the same row window as update, at their world position minus
   * baseY, then the alert and, on a story-mode level 3, the boss; it also updates currentIndex.
   */
  public final void drawBoards() {
    int first = (game.baseY - boards[0].getY()) / 32;
    int last = first + 10 + 2;
    if (first < 0) {
      first = 0;
    }

    if (last >= boards.length) {
      last = boards.length - 1;
    }

    for (int row = first; row <= last; ++row) {
      if (boards[row] != null) {
        if (boards[row].isActive()) {
          boards[row].drawAt(game.graphics, boards[row].getX(), boards[row].getY() - game.baseY);
        }

        if (items[row] != null) {
          if (items[row].isActive()) {
            items[row].drawAt(game.graphics, items[row].getX(), items[row].getY() - game.baseY);
          } else if (itemTypes[row] == 4 && goodsBullet.isActive()) {
            goodsBullet.drawAt(game.graphics, goodsBullet.getX(), goodsBullet.getY() - game.baseY);
          }
        }
      }
    }

    // The alert is drawn only on level 0 of seasons 0, 2 and 3, and it advances one frame per
    // draw.
    if (game.alertSprite != null && gameState.level == 0 && (gameState.season == 0 || gameState.season == 2 || gameState.season == 3) && game.alertSprite.isActive()) {
      game.alertSprite.drawAt(game.graphics, game.alertSprite.getX(), game.alertSprite.getY() - game.baseY);
      game.alertSprite.nextFrame();
    }

    switch (GameView.mode) {
      case 2:
        // Scanning from the end down, the last assignment is the lowest row whose board lies below
        // the bottom of the view, so currentIndex counts the rows from there to the end.
        for (int row = boards.length - 1; row >= 0; --row) {
          if (boards[row] != null && boards[row].getY() > game.baseY + Screen.height) {
            currentIndex = rowCount - row;
          }
        }
        break;
      case 8:
        // The last assignment is the deepest row above the top of the view. If rows 0 to 4 are
        // above baseY, currentIndex becomes 4.
        for (int row = 0; row < boards.length; ++row) {
          if (boards[row] != null && boards[row].getY() < game.baseY) {
            currentIndex = row;
          }
        }
        break;
      default:
        break;
    }

    if (GameState.gameMode == 0 && gameState.level == 3 && boss.isActive()) {
      boss.drawAt(game.graphics, boss.getX(), boss.getY() - game.baseY);
    }

  }

  /**
   * Draws the current weapon's active shots at world position minus baseY.
   */
  public final void drawBullets() {
    switch (attackMode) {
      case 0:
        for (int dir = 0; dir < 4; ++dir) {
          for (int seg = 0; seg < trailLength; ++seg) {
            if (chainBullets[dir][seg].isActive()) {
              chainBullets[dir][seg].drawAt(game.graphics, chainBullets[dir][seg].getX(), chainBullets[dir][seg].getY() - game.baseY);
            }
          }
        }
        break;
      case 1:
        for (int i = 0; i < zhuiBullets.length; ++i) {
          if (zhuiBullets[i].isActive()) {
            zhuiBullets[i].drawAt(game.graphics, zhuiBullets[i].getX(), zhuiBullets[i].getY() - game.baseY);
          }
        }
        break;
      case 2:
        // The hu sprite is pinned 5 pixels below the hero's origin on every draw, so it follows
        // the hero without updateBoards moving it.
        huBullet.setPosition(game.heroSprite.getX(), game.heroSprite.getY() + 5);
        huBullet.drawAt(game.graphics, huBullet.getX(), huBullet.getY() - game.baseY);
        break;
      case 3:
        for (int i = 0; i < sanBullets.length; ++i) {
          if (sanBullets[i].isActive()) {
            sanBullets[i].drawAt(game.graphics, sanBullets[i].getX(), sanBullets[i].getY() - game.baseY);
          }
        }
    }

  }

  /**
   * Draws the boss's shots only while the fight is engaged and the boss is active.
   */
  public final void drawBossBullets() {
    if (gameState.level == 3 && bossEngaged && boss.isActive()) {
      switch (gameState.season) {
        case 0:
          // The bubble is drawn without checking its active flag.
          bossBullets[0].drawAt(game.graphics, bossBullets[0].getX(), bossBullets[0].getY() - game.baseY);
          break;
        case 1:
          for (int lane = 0; lane < 3; ++lane) {
            for (int seg = 0; seg < trailLength; ++seg) {
              if (bossVolleys[lane][seg].isActive()) {
                bossVolleys[lane][seg].drawAt(game.graphics, bossVolleys[lane][seg].getX(), bossVolleys[lane][seg].getY() - game.baseY);
              }
            }
          }
          break;
        case 2:
          for (int shot = 0; shot < 3; ++shot) {
            if (bossBullets[shot].isActive()) {
              bossBullets[shot].drawAt(game.graphics, bossBullets[shot].getX(), bossBullets[shot].getY() - game.baseY);
            }
          }
          break;
        case 3:
          if (bossBullets[0].isActive()) {
            bossBullets[0].drawAt(game.graphics, bossBullets[0].getX(), bossBullets[0].getY() - game.baseY);
          }
          break;
        default:
          break;
      }
    }

  }

  /**
   * The 1-2-3 countdown at the centre of the screen.
   */
  public final void drawCountdown() {
    game.countdownSprite.drawAt(game.graphics, Screen.width / 2, Screen.height / 2);
  }

  /**
   * The direction tip, blinking: up in mode 2, down in mode 8.
   */
  public final void drawDirectionTip() {
    // Blinks in 10-tick cycles: visible for introTick 0 to 4, hidden for 5 to 9, and so on.
    if (introTick / 5 % 2 == 0) {
      game.directionTipSprite.drawAt(game.graphics, Screen.width / 2, Screen.height / 2);
    }
  }

  /**
   * Runs once per frame after drawBoards: releases the start, computes the HUD progress and
   * latches the result of the level.
   */
  public final void updateState() {
    // Must run after the frame's moves so that boardIndex and baseY are current.
    if (countdownActive) {
      // The countdown shows a digit for 10 ticks. Play starts after 30 ticks, once the hero
      // stands on a board, unless a start tip (playState 2) has taken over.
      ++introTick;
      if (introTick % 10 == 0) {
        game.countdownSprite.nextFrame();
      }

      // When playState is not 3 the countdown ends at once and playState is left as it is. With
      // playState 3, play starts only when both conditions hold.
      if (playState != 3 || introTick >= 30 && game.character.boardIndex != -1) {
        countdownActive = false;
        if (playState == 3) {
          transitioning = false;
          playState = 1;
          directionTipActive = true;
          introTick = 0;
        }
      }
    } else if (directionTipActive && ++introTick > 30) {
      directionTipActive = false;
    }

    int passed;
    // In mode 2 the scroll counts up to the last board, with rows passed measured from the bottom
    // of the view; in other modes it counts down from row 0 to the top of the view.
    if (GameView.mode == 2) {
      passed = boards[rowCount - 1].getY() - game.baseY - Screen.height;
    } else {
      passed = game.baseY - boards[0].getY();
    }

    if (passed < 0) {
      passed = 0;
    }

    // Example: passed 100 gives progress 100 / 32 = 3 and progressFine 4 * 10 / 32 = 1.
    progress = passed / 32;
    progressFine = passed % 32 * 10 / 32;
    distance = progress;

    // Success: on a story boss stage the boss is beaten, elsewhere the goal row is reached
    // (goalReached). Failure: no hearts left. Timeout: the scroll has left the hero behind, which
    // Hero shows with animation 8.
    if (!success && !failure && !timeout) {
      success = gameState.level == 3 && GameState.gameMode == 0 ? bossDefeated : goalReached;
      failure = !success && gameState.hearts <= 0;
      timeout = !success && !failure && game.heroSprite.getAnim() == 8;
      if (success || failure || timeout) {
        transitioning = true;
        playState = 3;
      }
    }
  }

  /**
   * Per-frame update of the current weapon's shots, their hits on monsters and the boss, and
   * whether firing is allowed again; then it checks the scripted triggers for the current season
   * and level and keeps a running step going.
   */
  public final void updateBoards() {
    switch (attackMode) {
      case 0:
        // Animation 2 is a head stuck on a target; its velocity then stays at the scroll speed set
        // on impact, so a direction is reset only while it is still flying.
        if (chainBullets[0][0].getAnim() != 2) {
          bulletDx[0] = 0;
          bulletDy[0] = -25;
          // In mode 2 the upward shot adds scrollStep to keep pace with the view; the downward
          // shot does the same in mode 8 unless transitioning.
          if (GameView.mode == 2) {
            bulletDy[0] = -25 + game.scrollStep;
          } else {
            bulletDy[0] = -25;
          }
        }

        if (chainBullets[1][0].getAnim() != 2) {
          bulletDx[1] = 0;
          if (!transitioning && GameView.mode == 8) {
            bulletDy[1] = 25 + game.scrollStep;
          } else {
            bulletDy[1] = 25;
          }
        }

        if (chainBullets[2][0].getAnim() != 2) {
          bulletDx[2] = -25;
          bulletDy[2] = 0;
        }

        if (chainBullets[3][0].getAnim() != 2) {
          bulletDx[3] = 25;
          bulletDy[3] = 0;
        }

        // For each direction the hit tests run first, then the head moves, then the segments are
        // switched off when off screen or when the hit animation ends, and last the trail follows.
        for (int dir = 0; dir < 4; ++dir) {
          for (int k = 0; k < items.length; ++k) {
            // A flying head that touches an idle monster starts its death animation, switches to
            // its own hit animation at the monster's centre and then drifts with the scroll;
            // segment 1 is hidden so the trail vanishes behind it.
            if (items[k] != null && itemTypes[k] == 2 && items[k].isActive() && items[k].getAnim() == 0
                && chainBullets[dir][0].getAnim() == 0 && GameState.collide(chainBullets[dir][0], items[k])) {
              items[k].setAnim(1);
              items[k].setFrame(0);
              chainBullets[dir][0].setAnim(2);
              chainBullets[dir][0].setFrame(0);
              chainBullets[dir][1].setActive(false);
              chainBullets[dir][0].setPosition(items[k].getX(), items[k].getY() - items[k].getHeight() / 2 + chainBullets[dir][0].getHeight() / 2);
              bulletDx[dir] = 0;
              bulletDy[dir] = game.scrollStep;
            }

            // This test runs inside the monster loop, but after the first contact the head is on
            // animation 2, so the boss is hit at most once per direction per frame.
            if (boss != null && chainBullets[dir][0].getAnim() == 0) {
              if (GameState.collide(chainBullets[dir][0], boss)) {
                chainBullets[dir][0].setAnim(2);
                chainBullets[dir][1].setActive(false);
                chainBullets[dir][0].setPosition(boss.getX(), boss.getY() - boss.getHeight() / 2 + chainBullets[dir][0].getHeight() / 2);
                bulletDx[dir] = 0;
                bulletDy[dir] = game.scrollStep;
                // The boss loses a life only once per contact
                if (bossHitArmed) {
                  if (bossLives > 0) {
                    --bossLives;
                    switch (gameState.season) {
                      // Only season 0's boss has a hit animation; the other seasons just lose the
                      // life.
                      case 0:
                        boss.setAnim(2);
                        boss.setFrame(0);
                        break;
                      default:
                        break;
                    }
                  }

                  bossHitArmed = false;
                } else {
                  bossHitArmed = true;
                }
              } else {
                bossHitArmed = true;
              }
            }
          }

          chainBullets[dir][0].moveBy(bulletDx[dir], bulletDy[dir]);

          for (int seg = 0; seg < trailLength; ++seg) {
            if (chainBullets[dir][seg].getX() < 0 || chainBullets[dir][seg].getX() > Screen.width || chainBullets[dir][seg].getY() < game.baseY || chainBullets[dir][seg].getY() > game.baseY + Screen.height) {
              chainBullets[dir][seg].setActive(false);
            }

            chainBullets[dir][seg].nextFrame();
            if (chainBullets[dir][seg].getAnim() == 2 && chainBullets[dir][seg].getFrame() == chainBullets[dir][seg].getFrameCount() - 1) {
              chainBullets[dir][seg].setActive(false);
            }
          }

          // Trail segments follow the one ahead of them
          for (int seg = trailLength - 1; seg >= 0; --seg) {
            if (seg > 0) {
              // In flight each segment takes the place of the one ahead, tail first so that each
              // copy reads a position not yet moved. Once the head is stuck, segment 1 stays put
              // and hidden, and the others copy activity, so the trail goes dark one segment per
              // frame.
              if (chainBullets[dir][0].getAnim() != 2) {
                chainBullets[dir][seg].setPosition(chainBullets[dir][seg - 1].getX(), chainBullets[dir][seg - 1].getY());
              } else if (seg > 1) {
                chainBullets[dir][seg].setPosition(chainBullets[dir][seg - 1].getX(), chainBullets[dir][seg - 1].getY());
                chainBullets[dir][seg].setActive(chainBullets[dir][seg - 1].isActive());
              }
            }
          }
        }

        // Firing is allowed again only after every segment of every direction has gone.
        if (!hasActiveBullets()) {
          canFire = true;
          lockedTarget = -1;
        }
        break;
      case 1: {
        // Home in on the nearest visible monster
        int target = -1;
        // The starting best is ImageLoader.distance over the screen's corner-to-corner span, so
        // only monsters closer than that can be chosen.
        int best = ImageLoader.distance(0, 0, Screen.width, Screen.height);

        for (int k = 0; k < boards.length; ++k) {
          int dist;
          // Candidates are idle, active monsters whose y lies inside the view, allowing one
          // monster height below the bottom; distance is measured from the head's centre.
          if (items[k] != null && itemTypes[k] == 2 && items[k].getAnim() == 0 && items[k].isActive()
              && items[k].getY() > game.baseY && items[k].getY() < game.baseY + Screen.height + items[k].getHeight()
              && (dist = ImageLoader.distance(zhuiBullets[0].getX(), zhuiBullets[0].getY() - zhuiBullets[0].getHeight() / 2, items[k].getX(), items[k].getY())) < best) {
            best = dist;
            target = k;
          }
        }

        if (target != -1) {
          if (zhuiBullets[0].getAnim() == 0) {
            int dx = items[target].getX() - zhuiBullets[0].getX();
            int dy = items[target].getY() - items[target].getHeight() / 2 - (zhuiBullets[0].getY() - zhuiBullets[0].getHeight() / 2);
            if (dx != 0 && dy != 0) {
              // The slope uses integer division, so the path comes out in coarse steps. With dx 40
              // and dy -100 the slope is -2, giving a step of 11 across and 22 up. With dx 100 and
              // dy 30 the slope is 0, so the head moves 25 straight across.
              int slope = dy / dx;
              int stepX = (int) (25.0D / Math.sqrt(1 + slope * slope));
              int stepY = (int) Math.abs(slope * 25 / Math.sqrt(1 + slope * slope));
              if (dx > 0 && dy < 0) {
                zhuiBullets[0].moveBy(stepX, -stepY);
              } else if (dx < 0 && dy < 0) {
                zhuiBullets[0].moveBy(-stepX, -stepY);
              } else if (dx < 0 && dy > 0) {
                zhuiBullets[0].moveBy(-stepX, stepY);
              } else if (dx > 0 && dy > 0) {
                zhuiBullets[0].moveBy(stepX, stepY);
              }
            } else {
              int stepX = 0;
              int stepY = 0;
              if (dx == 0 && dy < 0) {
                stepX = 0;
                stepY = -25;
              } else if (dx == 0 && dy > 0) {
                stepX = 0;
                stepY = 25;
              } else if (dy == 0 && dx < 0) {
                stepX = -25;
                stepY = 0;
              } else if (dy == 0 && dx > 0) {
                stepX = 25;
                stepY = 0;
              }

              zhuiBullets[0].moveBy(stepX, stepY);
            }
          }
        } else {
          // With no target the head just rises 20 pixels per frame.
          zhuiBullets[0].moveBy(0, -20);
        }

        // Tail first, each segment advances its animation and copies the place and activity of the
        // one ahead; the head's hit tests sit inside this loop but stop mattering once the head is
        // on animation 2.
        for (int k = zhuiBullets.length - 1; k >= 0; --k) {
          zhuiBullets[k].nextFrame();
          if (k > 0) {
            zhuiBullets[k].setPosition(zhuiBullets[k - 1].getX(), zhuiBullets[k - 1].getY());
            zhuiBullets[k].setActive(zhuiBullets[k - 1].isActive());
          }

          if (zhuiBullets[0].getAnim() == 0) {
            if (target != -1 && GameState.collide(zhuiBullets[0], items[target])) {
              zhuiBullets[1].setActive(false);
              zhuiBullets[0].setAnim(2);
              zhuiBullets[0].setFrame(0);
              items[target].setAnim(1);
              items[target].setFrame(0);
              zhuiBullets[0].setPosition(items[target].getX(), items[target].getY() - items[target].getHeight() / 2);
            }

            // A zhui hit on the boss only switches the boss to animation 1.
            if (boss != null && GameState.collide(zhuiBullets[0], boss)) {
              zhuiBullets[1].setActive(false);
              zhuiBullets[0].setAnim(2);
              zhuiBullets[0].setFrame(0);
              boss.setAnim(1);
              boss.setFrame(0);
              zhuiBullets[0].setPosition(boss.getX(), boss.getY() - boss.getHeight() / 2);
            }
          } else if (zhuiBullets[0].getAnim() == 2 && zhuiBullets[0].getFrame() == zhuiBullets[0].getFrameCount() - 1) {
            zhuiBullets[0].setActive(false);
          }

          // The top edge here is 20 pixels below the top of the view, so zhui shots are culled
          // before they reach it.
          if (zhuiBullets[k].getX() < 0 || zhuiBullets[k].getX() > Screen.width || zhuiBullets[k].getY() < game.baseY + 20 || zhuiBullets[k].getY() > game.baseY + Screen.height) {
            zhuiBullets[k].setActive(false);
          }
        }

        if (!hasActiveBullets()) {
          canFire = true;
          lockedTarget = -1;
        }
        break;
      }
      case 2:
        // The hu sprite has no flight; it animates in place on the hero, and contact is all that
        // counts.
        huBullet.nextFrame();

        for (int k = 0; k < items.length; ++k) {
          if (items[k] != null && itemTypes[k] == 2 && items[k].isActive() && items[k].getAnim() == 0 && GameState.collide(huBullet, items[k])) {
            lockedTarget = k;
          }

          // The boss is checked once per pass, so one contact frame costs at most one life.
          if (k == 0 && boss != null) {
            if (GameState.collide(huBullet, boss)) {
              if (bossHitArmed) {
                if (bossLives > 0) {
                  --bossLives;
                  switch (gameState.season) {
                    case 0:
                      if (bossLives < bossMaxLives) {
                        boss.setAnim(3);
                        boss.setFrame(0);
                      } else {
                        boss.setAnim(2);
                        boss.setFrame(0);
                      }
                      break;
                    default:
                      break;
                  }
                }

                bossHitArmed = false;
              } else {
                bossHitArmed = true;
              }
            } else {
              bossHitArmed = true;
            }
          }
        }

        // While lockedTarget is set, that monster is switched off each frame; it is cleared only
        // by the other weapons' hasActiveBullets checks.
        for (int k = 0; k < boards.length; ++k) {
          if (lockedTarget != -1) {
            items[lockedTarget].setActive(false);
          }
        }
        break;
      case 3:
        // Index 0 goes right, and each next index turns 45 degrees counter-clockwise: 1 up-right,
        // 2 up, 3 up-left, 4 left, 5 down-left, 6 down, 7 down-right, at 15 pixels per axis.
        for (int shot = 0; shot < 8; ++shot) {
          if (sanBullets[shot].getAnim() != 1) {
            switch (shot) {
              case 0:
                bulletDx[0] = 15;
                bulletDy[0] = 0;
                break;
              case 1:
                bulletDx[1] = 15;
                bulletDy[1] = -15;
                break;
              case 2:
                bulletDx[2] = 0;
                bulletDy[2] = -15;
                break;
              case 3:
                bulletDx[3] = -15;
                bulletDy[3] = -15;
                break;
              case 4:
                bulletDx[4] = -15;
                bulletDy[4] = 0;
                break;
              case 5:
                bulletDx[5] = -15;
                bulletDy[5] = 15;
                break;
              case 6:
                bulletDx[6] = 0;
                bulletDy[6] = 15;
                break;
              case 7:
                bulletDx[7] = 15;
                bulletDy[7] = 15;
                break;
              default:
                break;
            }
          }

          // As with the chain, a shot that hits an idle monster sticks at its centre on animation
          // 1 and then moves with the scroll.
          for (int k = 0; k < items.length; ++k) {
            if (items[k] != null && itemTypes[k] == 2 && items[k].isActive() && items[k].getAnim() == 0
                && sanBullets[shot].getAnim() == 0 && GameState.collide(sanBullets[shot], items[k])) {
              sanBullets[shot].setAnim(1);
              sanBullets[shot].setFrame(0);
              items[k].setAnim(1);
              items[k].setFrame(0);
              sanBullets[shot].setPosition(items[k].getX(), items[k].getY() - items[k].getHeight() / 2 + sanBullets[shot].getHeight() / 2);
              bulletDx[shot] = 0;
              bulletDy[shot] = game.scrollStep;
            }

            if (boss != null && sanBullets[shot].getAnim() == 0) {
              if (GameState.collide(sanBullets[shot], boss)) {
                sanBullets[shot].setAnim(1);
                sanBullets[shot].setPosition(boss.getX(), boss.getY() - boss.getHeight() / 2 + sanBullets[shot].getHeight() / 2);
                bulletDx[shot] = 0;
                bulletDy[shot] = game.scrollStep;
                if (bossHitArmed) {
                  if (bossLives > 0) {
                    --bossLives;
                    switch (gameState.season) {
                      case 0:
                        // The decrement comes first, so when bossLives started at bossMaxLives the
                        // hit plays animation 3.
                        if (bossLives < bossMaxLives) {
                          boss.setAnim(3);
                          boss.setFrame(0);
                        } else {
                          boss.setAnim(2);
                          boss.setFrame(0);
                        }
                        break;
                      default:
                        break;
                    }
                  }

                  bossHitArmed = false;
                } else {
                  bossHitArmed = true;
                }
              } else {
                bossHitArmed = true;
              }
            }
          }

          if (sanBullets[shot].getX() < 0 || sanBullets[shot].getX() > Screen.width || sanBullets[shot].getY() < game.baseY || sanBullets[shot].getY() > game.baseY + Screen.height) {
            sanBullets[shot].setActive(false);
          }

          // The hit animation plays once and removes the shot; a flying shot loops its animation.
          if (sanBullets[shot].getAnim() == 1) {
            if (sanBullets[shot].getFrame() == sanBullets[shot].getFrameCount() - 1) {
              sanBullets[shot].setActive(false);
            } else {
              sanBullets[shot].nextFrame();
            }
          } else {
            sanBullets[shot].nextFrame();
          }

          sanBullets[shot].moveBy(bulletDx[shot], bulletDy[shot]);
        }

        if (!hasActiveBullets()) {
          canFire = true;
          lockedTarget = -1;
        }
        break;
      default:
        break;
    }

    // Stage-specific tutorial and exit triggers
    switch (gameState.season) {
      case 0:
        switch (gameState.level) {
          case 0:
            if (GameState.gameMode == 0 && game.heroSprite.getAnim() != 12 && game.heroSprite.getAnim() != 8) {
              if (game.character.boardIndex == 0) {
                startScriptStep(0, 0, 4);
                game.leftSpeaker = game.headHuliImage;
                game.rightSpeaker = game.headHuliImage;
              }

              if (game.character.boardIndex != -1) {
                // The hero counts as near an edge when its x is more than half the board width
                // minus 3 from the board's centre; a 60-pixel board gives 27 pixels.
                boolean nearLeftEdge = boards[game.character.boardIndex].getX() - game.heroSprite.getX() > boards[game.character.boardIndex].getWidth() / 2 - 3;
                boolean nearRightEdge = game.heroSprite.getX() - boards[game.character.boardIndex].getX() > boards[game.character.boardIndex].getWidth() / 2 - 3;
                if (nearLeftEdge || nearRightEdge) {
                  startScriptStep(1, 1, 1);
                  game.leftSpeaker = game.headHuliImage;
                  game.rightSpeaker = game.headHuliImage;
                }
              }
            }
            break;
          case 1:
            if (GameState.gameMode == 0) {
              if (game.heroSprite.getAnim() != 12 && game.heroSprite.getAnim() != 8) {
                if (game.character.boardIndex == rowCount - 1) {
                  startScriptStep(0, 0, 1);
                  game.leftSpeaker = game.headHuliImage;
                  game.rightSpeaker = game.headHuliImage;
                }

                if (!gameState.visited[gameState.season][gameState.level][3]) {
                  for (int row = 0; row < rowCount; ++row) {
                    // Fires step 3 once any monster row's item is more than 40 pixels below the
                    // top of the view while the hero stands on a board.
                    if (itemTypes[row] == 2 && items[row].getY() - game.baseY > 40 && game.character.boardIndex != -1) {
                      startScriptStep(3, 3, 1);
                      game.leftSpeaker = game.headHuliImage;
                      game.rightSpeaker = game.headHuliImage;
                      break;
                    }
                  }
                }

                // Step 4 fires once the hero has lost a heart and is standing on a board, not in
                // the frame of a hit.
                if (!gameState.visited[gameState.season][gameState.level][4] && gameState.hearts < 3 && !game.character.hitFlag && game.character.boardIndex != -1) {
                  startScriptStep(4, 4, 1);
                  game.leftSpeaker = game.headHuliImage;
                  game.rightSpeaker = game.headHuliImage;
                }

                if (!gameState.visited[gameState.season][gameState.level][5]) {
                  for (int row = 0; row < rowCount; ++row) {
                    if (itemTypes[row] == 4 && items[row].getY() - game.baseY > 30 && game.character.boardIndex != -1) {
                      startScriptStep(5, 5, 1);
                      game.leftSpeaker = game.headHuliImage;
                      game.rightSpeaker = game.headHuliImage;
                      break;
                    }
                  }
                }
              }

              // Step 6 fires as soon as the weapon changes, even during flight.
              if (!gameState.visited[gameState.season][gameState.level][6] && attackMode != 0) {
                startScriptStep(6, 6, 1);
                game.leftSpeaker = game.headHuliImage;
                game.rightSpeaker = game.headHuliImage;
              }
            }
            break;
          case 2:
            if (GameState.gameMode == 0 && game.heroSprite.getAnim() != 12 && game.heroSprite.getAnim() != 8 && !gameState.visited[gameState.season][gameState.level][0]) {
              for (int row = 0; row < rowCount; ++row) {
                if (itemTypes[row] == 3 && items[row].getY() - game.baseY > 30 && game.character.boardIndex != -1) {
                  startScriptStep(0, 0, 1);
                  game.leftSpeaker = game.headHuliImage;
                  game.rightSpeaker = game.headHuliImage;
                  break;
                }
              }
            }

            if (GameState.gameMode == 0 && game.heroSprite.getAnim() != 8 && !gameState.visited[gameState.season][gameState.level][1] && game.character.inWingFlight) {
              startScriptStep(1, 1, 1);
              game.leftSpeaker = game.headHuliImage;
              game.rightSpeaker = game.headHuliImage;
            }
            break;
          case 3:
            // Reaching the last row ends the level run with transitioning set. If step 3 was seen
            // earlier the fight starts at once; otherwise step 3 shows message 2 first.
            if (GameState.gameMode == 0 && game.character.boardIndex == rowCount - 1 && transitioning) {
              if (gameState.visited[gameState.season][gameState.level][3]) {
                bossEngaged = true;
              } else {
                startScriptStep(3, 2, 3);
                game.leftSpeaker = game.headHeroImage;
                game.rightSpeaker = game.headBossSpring;
              }
            }
            break;
          default:
            break;
        }
        break;
      case 1:
        if (game.heroSprite.getAnim() != 12 && game.heroSprite.getAnim() != 8) {
          switch (gameState.level) {
            case 0:
              if (GameState.gameMode == 0 && game.character.boardIndex == rowCount - 1) {
                startScriptStep(0, 0, 3);
                game.leftSpeaker = game.headHeroImage;
                game.rightSpeaker = game.headHuliImage;
              }
              break;
            case 2:
              if (GameState.gameMode == 0 && game.character.boardIndex == rowCount - 1) {
                startScriptStep(0, 0, 6);
                game.leftSpeaker = game.headHeroImage;
                game.rightSpeaker = game.headHuliImage;
              }
              break;
            case 3:
              // Season 1's boss waits at the top, so its trigger is row 0 instead of the last row.
              if (GameState.gameMode == 0 && game.character.boardIndex == 0 && transitioning) {
                // As in season 0: once the intro has been seen, the fight starts at once.
                bossEngaged = gameState.visited[gameState.season][gameState.level][3];
                startScriptStep(3, 0, 4);
                game.leftSpeaker = game.headHeroImage;
                game.rightSpeaker = game.headBossSummer;
              }
              break;
            default:
              break;
          }
        }
        break;
      case 2:
        if (game.heroSprite.getAnim() != 12 && game.heroSprite.getAnim() != 8) {
          switch (gameState.level) {
            case 0:
              if (GameState.gameMode == 0 && game.character.boardIndex == 0) {
                startScriptStep(0, 0, 4);
                game.leftSpeaker = game.headHeroImage;
                game.rightSpeaker = game.headHuliImage;
              }
              break;
            case 3:
              if (GameState.gameMode == 0 && game.character.boardIndex == rowCount - 1 && transitioning) {
                bossEngaged = gameState.visited[gameState.season][gameState.level][3];
                startScriptStep(3, 0, 4);
                game.leftSpeaker = game.headHeroImage;
                game.rightSpeaker = game.headBossAutumn;
              }
              break;
            default:
              break;
          }
        }
        break;
      case 3:
        if (game.heroSprite.getAnim() != 12 && game.heroSprite.getAnim() != 8) {
          switch (gameState.level) {
            case 0:
              if (GameState.gameMode == 0) {
                if (game.character.boardIndex == rowCount - 1) {
                  startScriptStep(0, 0, 2);
                  game.leftSpeaker = game.headHeroImage;
                  game.rightSpeaker = game.headHuliImage;
                }

                // Step 1 needs step 0 to be seen, and fires once the hero stands on any board
                // other than the last.
                if (gameState.visited[gameState.season][gameState.level][0] && game.character.boardIndex != rowCount - 1 && game.character.boardIndex != -1) {
                  startScriptStep(1, 1, 2);
                  game.leftSpeaker = game.headHeroImage;
                  game.rightSpeaker = game.headHuliImage;
                }
              }
              break;
            case 3:
              if (GameState.gameMode == 0 && game.character.boardIndex == rowCount - 1 && transitioning) {
                bossEngaged = gameState.visited[gameState.season][gameState.level][3];
                startScriptStep(3, 0, 4);
                game.leftSpeaker = game.headHeroImage;
                game.rightSpeaker = game.headBossWinter;
              }
              break;
            default:
              break;
          }
        }
        break;
      default:
        break;
    }

    // This runs while a triggered step is in progress and not yet visited, and the turn direction
    // alternates with the parity of turns.
    // bubbleDelay counts up to 3, and the bubble shows from then on; each message page resets it.
    if (GameState.gameMode == 0 && !scriptIdle && !gameState.visited[gameState.season][gameState.level][scriptStep]) {
      // The turn sent to gameState switches between 1 and 3 with the parity of gameState.turns.
      if (gameState.turns % 2 == 0) {
        gameState.turn(1);
      } else {
        gameState.turn(3);
      }

      if (bubbleDelay < 3) {
        ++bubbleDelay;
      }

      if (bubbleDelay > 2) {
        game.drawSpeechBubble(game.leftSpeaker, game.rightSpeaker);
      }
    }

  }

  /**
   * Starts scripted step step, which shows in-play message message, pages long. It does nothing
   * if that step was visited or another step is already running.
   */
  private void startScriptStep(int step, int message, int pages) {
    if (!gameState.visited[gameState.season][gameState.level][step] && scriptIdle) {
      // Setting scriptIdle to false blocks every other trigger until the step is marked as visited
      // elsewhere.
      scriptStep = step;
      scriptIdle = false;
      gameState.startMessage(message, pages);
      // transitioning stops board motion and standing effects in update for the length of the
      // message.
      transitioning = true;
      game.character.frozen = true;
      // A hero in wing flight only loses its speed; any other pose starts its action through
      // startAction.
      if (game.heroSprite.getAnim() != 12) {
        game.character.startAction();
      } else {
        game.character.speedX = 0;
        game.character.speedY = 0;
      }

      // playState 2 also ends a countdown still running, since updateState's countdown branch
      // releases on any playState other than 3.
      playState = 2;
    }
  }

  static {
    // Both static fields start at 0 when the class loads; being static, they keep their last
    // values across stages.
    playState = 0;
    attackMode = 0;
  }
}
