import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Routes raw key codes to per-screen actions; which branch runs depends on GameState.currentScreen
 * and, on screen 11, on StageBoard.heroAction.
 */
public final class GameView {
	public Graphics graphics;
	public GameState gameState;
	public int fallbackDir;
	public static int mode;
	public StageBoard stage;
	public Hero character;
	Resources resources;
	public Image background;
	public Image cornerImage;
	private Sprite arrowSprite;
	public Image dialogImage;
	public int frameCounter;
	public Image bannerImage;
	public boolean choiceShown;
	private boolean autoPlay;
	private boolean selecting;
	private int textOffset;
	public String[] chapterNames = new String[4];
	public String[][] stageNames = new String[4][4];
	public Image panelImage;
	public int menuTimer;
	public Image arrowImage;
	public Sprite[] chapterSprites = new Sprite[4];
	public Sprite cursorSprite;
	public boolean initialized = false;
	public Image cursorImage;
	public Image frameImage;
	public Image iconImage;
	public Image titleImage;
	public Image logoImage;
	public Image hintImage;
	public Sprite commandMenu;
	public boolean backPressed;
	private boolean firstEntry = true;
	public Image overlayImage;
	public Sprite titleSprite;
	private int keyCode;
	public boolean isOpen;

	// Key codes: -21/-22 soft keys, -1..-5 d-pad (up, down, left, right, fire), 50..56 number keys
	public final void handleKeyPress(int keyCode) {
		// Stored before any branching so the field always holds the last key seen, including the
		// ignored code 0.
		this.keyCode = keyCode;
		if (this.keyCode == 0) {
			return;
		}
		// While isOpen is set, any key only resumes sound and is not passed on to the current
		// screen.
		if (isOpen) {
			resumeSound();
			return;
		}
		switch (GameState.currentScreen) {
		case 1:
			// Sound choice is accepted only once progress reaches 20; earlier presses on this
			// screen do nothing.
			if (gameState.progress >= 20) {
				switch (this.keyCode) {
				case -22:
					gameState.musicOn = false;
					gameState.soundOn = false;
					switchScene((byte) 25);
					break;
				case -21:
					gameState.musicOn = true;
					gameState.soundOn = true;
					switchScene((byte) 25);
					break;
				}
			}
			break;
		case 3:
			if (gameState.choice != null) {
				ChoiceScreen g = gameState.choice;
				switch (this.keyCode) {
				case -22:
					g.view.backPressed = true;
					break;
				case -21:
				case -5:
				case 53:
					switch (g.script.currentCommand()) {
					case 176:
					case 293:
					case 298:
					case 319:
					case 336:
						// Scrolls by one box minus one line so the last visible line stays on
						// screen; e.g. box 60, line 15 moves 45 pixels. Only when the page is
						// fully scrolled does the page advance.
						if (g.gameState.textScroll < g.gameState.textLines[g.gameState.page].length * Screen.lineHeight - g.gameState.textHeight) {
							g.gameState.textScroll += g.gameState.textHeight - Screen.lineHeight;
						} else if (g.gameState.page < g.gameState.pageCount - 1) {
							g.gameState.page++;
							g.gameState.textScroll = 0;
							g.script.advance();
						} else {
							// On the last page the script still advances but page and scroll are
							// left as they are.
							g.script.advance();
						}
						break;
					}
					break;
				}
			}
			break;
		case 5:
			switch (this.keyCode) {
			case -21:
			case -5:
			case 8:
			case 53:
				switch (gameState.menuIndex) {
				case 0:
					gameState.loadResource((byte) 3);
					switchScene((byte) 37);
					break;
				case 1:
					GameState.gameMode = 0;
					gameState.loadResource((byte) 1);
					gameState.loadResource((byte) 3);
					GameState.menuScreen = 7;
					switchScene((byte) 7);
					break;
				case 2:
					GameState.gameMode = 1;
					gameState.loadResource((byte) 11);
					switchScene((byte) 35);
					break;
				case 3:
					switchScene((byte) 27);
					break;
				case 4:
					switchScene((byte) 39);
					break;
				case 5:
					GameState.menuScreen = 40;
					switchScene((byte) 40);
					break;
				}
				break;
			case -2:
			case 56:
				// Up and down wrap: from the last entry down goes to 0, from 0 up goes to menuSize
				// - 1. This assumes menuSize is at least 1.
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
				// A locked chapter accepts only the back key while in stage selection.
				if (!gameState.chapterLocked[gameState.chapter]) {
					switch (this.keyCode) {
					case -22:
						selecting = false;
						gameState.stageIndex = 0;
						arrowSprite.setFrame(0);
						break;
					case -21:
					case -5:
					case 8:
					case 53:
						// Confirming a locked stage is ignored and stays in selection mode.
						if (!gameState.stageLocked[gameState.chapter][gameState.stageIndex]) {
							selecting = false;
							arrowSprite.setFrame(0);
							gameState.selectedStage = gameState.stageIndex;
							gameState.selectedChapter = gameState.chapter;
							switchScene((byte) 7);
						}
						break;
					case -4:
					case -2:
					case 54:
					case 56:
						// move to the next unlocked stage, wrapping around
						if (gameState.stageIndex < 3) {
							if (!gameState.stageLocked[gameState.chapter][gameState.stageIndex + 1]) {
								gameState.stageIndex++;
							}
						} else if (!gameState.stageLocked[gameState.chapter][0]) {
							gameState.stageIndex = 0;
						}
						arrowSprite.setFrame(0);
						break;
					case -3:
					case -1:
					case 50:
					case 52:
						if (gameState.stageIndex > 0) {
							if (!gameState.stageLocked[gameState.chapter][gameState.stageIndex - 1]) {
								gameState.stageIndex--;
							}
						} else if (!gameState.stageLocked[gameState.chapter][3]) {
							gameState.stageIndex = 3;
						}
						arrowSprite.setFrame(0);
						break;
					}
				} else if (this.keyCode == -22) {
					selecting = false;
					gameState.stageIndex = 0;
					arrowSprite.setFrame(0);
				}
			} else {
				switch (this.keyCode) {
				case -22:
					switchScene((byte) 5);
					break;
				case -21:
				case -5:
				case 8:
				case 53:
					selecting = true;
					break;
				case -4:
				case -2:
				case 54:
				case 56:
					// Chapters run 0..3 and wrap in both directions, matching the four entries of
					// chapterNames.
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
			// Reset on every key here, whatever the branch took, so text drawn for the new
			// selection starts at its beginning.
			textOffset = 0;
			break;
		case 11:
			switch (StageBoard.heroAction) {
			case 1:
				switch (this.keyCode) {
				case -22:
					// Back is ignored while the command menu plays animation 12 or 8. Otherwise
					// the hero is frozen and heroAction 4 waits for fire, handled below, to
					// resume.
					if (commandMenu.getAnimation() != 12 && commandMenu.getAnimation() != 8) {
						stage.transitioning = true;
						character.frozen = true;
						stage.ready = true;
						character.moveTick = 0;
						character.moveDir = 0;
						StageBoard.heroAction = 4;
					}
					break;
				case -21:
					GameState.menuScreen = 43;
					switchScene((byte) 43);
					break;
				case -5:
				case 8:
				case 53:
					// canAttack is cleared before firing so repeated key events cannot fire again
					// until something sets it back.
					if (stage.canAttack) {
						stage.canAttack = false;
						stage.fireAttack();
					}
					break;
				case -4:
				case 54:
					// The menu animation changes only when the hero is idle in state 5, but the
					// direction is set in every case.
					if (!character.busy && character.state == 5) {
						commandMenu.setAnimation(4);
						commandMenu.setFrame(0);
					}
					Hero.direction = 4;
					break;
				case -3:
				case 52:
					if (!character.busy && character.state == 5) {
						commandMenu.setAnimation(10);
						commandMenu.setFrame(0);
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
					// busy, and a partner other than -1; dashReady is consumed at once.
					if (!character.disabled && mode == 2 && !character.busy && character.dashReady && character.owner.character.partner != -1) {
						character.dashReady = false;
						character.animTick = 0;
						commandMenu.setAnimation(6);
						commandMenu.setFrame(0);
						character.state = 2;
					}
					Hero.direction = 1;
					break;
				}
				break;
			case 2:
				switch (this.keyCode) {
				case -21:
				case -5:
				case 8:
				case 53:
					// The break leaves page, scroll and messageTick unchanged while the page still
					// has text to scroll.
					if (gameState.textScroll < gameState.textLines[gameState.page].length * Screen.lineHeight - gameState.textHeight) {
						gameState.textScroll += gameState.textHeight - Screen.lineHeight;
						break;
					}
					if (gameState.page < gameState.pageCount - 1) {
						gameState.page++;
					} else {
						// Stage 3 round 3 also sets finalCleared; every finished message marks the
						// current round in cleared.
						if (gameState.selectedStage == 3 && stage.round == 3) {
							stage.finalCleared = true;
						}
						stage.roundCleared = true;
						gameState.cleared[gameState.selectedChapter][gameState.selectedStage][stage.round] = true;
						stage.transitioning = false;
						character.frozen = false;
						gameState.page = 0;
						// A hero that was moving resumes in fallbackDir with heroAction 5;
						// otherwise normal control, action 1, returns.
						if (character.keepMoving) {
							character.moveTick = 0;
							character.moveDir = fallbackDir;
							StageBoard.heroAction = 5;
						} else {
							StageBoard.heroAction = 1;
						}
					}
					gameState.textScroll = 0;
					stage.messageTick = 0;
					break;
				}
				break;
			case 4:
				switch (this.keyCode) {
				case -5:
				case 53:
					// Resume needs both transitioning and ready, the two flags set together by
					// back in action 1.
					if (stage.transitioning && stage.ready) {
						stage.transitioning = false;
						character.frozen = false;
						stage.ready = false;
						StageBoard.heroAction = 1;
					}
					break;
				}
				break;
			case 5:
				switch (this.keyCode) {
				case -21:
					GameState.menuScreen = 43;
					switchScene((byte) 43);
					break;
				case -5:
				case 8:
				case 53:
					if (stage.canAttack) {
						stage.canAttack = false;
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
			switch (this.keyCode) {
			case -22:
				autoPlay = false;
				switchScene((byte) 7);
				break;
			case -21:
			case -5:
			case 8:
			case 53:
				autoPlay = true;
				switchScene((byte) 23);
				break;
			}
			break;
		case 23:
			switch (this.keyCode) {
			case -21:
			case -5:
			case 8:
			case 53:
				// With choices shown, entry 0 moves the story on and any other entry leaves to
				// scene 7 with autoPlay turned back on.
				if (choiceShown) {
					if (gameState.menuIndex == 0) {
						autoPlay = false;
						gameState.storyStep++;
						gameState.storyTick = 0;
					} else {
						autoPlay = true;
						gameState.storyStep = 0;
						switchScene((byte) 7);
					}
					break;
				}
				if (gameState.textScroll < gameState.textLines[gameState.page].length * Screen.lineHeight - gameState.textHeight) {
					gameState.textScroll += gameState.textHeight - Screen.lineHeight;
					break;
				}
				// This has no upper bound check on page; the story step advances with it.
				gameState.page++;
				gameState.textScroll = 0;
				gameState.storyStep++;
				stage.messageTick = 0;
				gameState.storyTick = 0;
				break;
			case -2:
			case 56:
				if (choiceShown) {
					if (gameState.menuIndex < gameState.menuSize - 1) {
						gameState.menuIndex++;
					} else {
						gameState.menuIndex = 0;
					}
				}
				break;
			case -1:
			case 50:
				if (choiceShown) {
					if (gameState.menuIndex > 0) {
						gameState.menuIndex--;
					} else {
						gameState.menuIndex = gameState.menuSize - 1;
					}
				}
				break;
			}
			break;
		// Any key leaves this screen for scene 5.
		case 25:
			switchScene((byte) 5);
			break;
		case 27:
			switch (this.keyCode) {
			case -22:
				gameState.settingsChanged = true;
				// Back marks settings as changed before init rebuilds the view from the shared
				// GameState.
				init(GameState.instance);
				break;
			case -21:
			case -5:
			case 8:
			case 53:
				// Entry 0 turns sound on and only saves and starts music if it was off; any other
				// entry turns both off and saves.
				if (gameState.menuIndex == 0) {
					if (!gameState.musicOn) {
						gameState.musicOn = true;
						gameState.soundOn = true;
						gameState.saveRecord((byte) 1);
						gameState.loadMusic((byte) 1, (byte) 2);
						gameState.playMusic((byte) 1);
					}
					break;
				}
				gameState.musicOn = false;
				gameState.soundOn = false;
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
			updateFrame();
			break;
		case 31:
			updateFrame();
			break;
		case 35:
			switch (this.keyCode) {
			case -22:
				init(GameState.instance);
				break;
			}
			break;
		case 37:
			switch (this.keyCode) {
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
					// Each of selectedChapter and selectedStage is drawn from 0..3.
					gameState.selectedChapter = gameState.random.nextInt(4);
					gameState.selectedStage = gameState.random.nextInt(4);
					gameState.loadResource((byte) 11);
					GameState.gameMode = 1;
					GameState.menuScreen = 7;
					switchScene((byte) 7);
					break;
				}
				break;
			case -2:
			case 56:
				// Without a save, up and down pin the cursor to entry 0 so the other entry cannot
				// be picked.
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
			switch (this.keyCode) {
			case -22:
				init(GameState.instance);
				break;
			case -21:
			case -5:
			case 53:
				gameState.resetProgress();
				GameState.gameMode = 0;
				GameState.menuScreen = 7;
				switchScene((byte) 3);
				break;
			}
			break;
		case 39:
			switch (this.keyCode) {
			case -22:
				// firstEntry tells where back returns: scene 5 from the main menu, or scene 43
				// when entered from the in-game menu, which clears it.
				if (firstEntry) {
					switchScene((byte) 5);
					break;
				}
				firstEntry = true;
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
			switch (this.keyCode) {
			case -22:
				init(GameState.instance);
				break;
			case -21:
			case -5:
			case 8:
			case 53:
				try {
					_Project.midlet.destroyApp(true);
				} catch (MIDletStateChangeException e) {
					e.printStackTrace();
				}
				break;
			}
			break;
		case 42:
			switch (this.keyCode) {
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
				GameState.openUrl("http://portal.example/go/more");
				break;
			}
			break;
		case 43:
			switch (this.keyCode) {
			case -21:
			case -5:
			case 8:
			case 53:
				// Mode 0 has an extra entry at index 1 for scene 9, so every later entry sits one
				// index higher than in the other mode.
				if (GameState.gameMode == 0) {
					switch (gameState.menuIndex) {
					case 0:
						GameState.menuScreen = 11;
						switchScene((byte) 11);
						break;
					case 1:
						switchScene((byte) 9);
						break;
					case 2:
						GameState.menuScreen = 27;
						switchScene((byte) 27);
						break;
					case 3:
						firstEntry = false;
						GameState.menuScreen = 39;
						switchScene((byte) 39);
						break;
					case 4:
						GameState.menuScreen = 44;
						switchScene((byte) 44);
						break;
					}
					break;
				}
				switch (gameState.menuIndex) {
				case 0:
					GameState.menuScreen = 11;
					switchScene((byte) 11);
					break;
				case 1:
					GameState.menuScreen = 27;
					switchScene((byte) 27);
					break;
				case 2:
					firstEntry = false;
					GameState.menuScreen = 39;
					switchScene((byte) 39);
					break;
				case 3:
					GameState.menuScreen = 44;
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
			switch (this.keyCode) {
			case -22:
				init(GameState.instance);
				break;
			case -21:
			case -5:
			case 53:
				GameState.menuScreen = 5;
				switchScene((byte) 5);
				// Dropping the stage means a later game must build a new one.
				stage = null;
				break;
			}
			break;
		case 49:
			switch (gameState.messageType) {
			case 1:
				switch (this.keyCode) {
				case -22:
					gameState.closeMessage();
					break;
				case -21:
					gameState.confirmMessage();
					break;
				case -2:
				case 56:
					if (gameState.textScroll < gameState.textLines[gameState.page].length * Screen.lineHeight - gameState.textHeight) {
						gameState.textScroll += gameState.textHeight - Screen.lineHeight;
					}
					break;
				case -1:
				case 50:
					if (gameState.textScroll > 0) {
						// Scrolling up stops at the first step that reaches 0 or below; it can
						// step past 0 when the scroll is not a whole multiple of the step.
						gameState.textScroll -= gameState.textHeight - Screen.lineHeight;
					}
					break;
				}
				break;
			case 3:
				switch (this.keyCode) {
				case -22:
					// Back buys as well when entry 1 is selected and points cover the cost; either
					// way the selection resets to 0 afterward.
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
					if (gameState.dialog.getSelection() == 1) {
						// Entry 1 without enough points confirms the message instead of buying.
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
			switch (this.keyCode) {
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
}
