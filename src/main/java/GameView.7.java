import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView {
	public Graphics graphics;
	public GameState gameState;
	public AnimSprite commandMenu;
	private AnimSprite arrowSprite;
	public int fallbackDir;
	public static int mode;
	public StageBoard stage;
	public Hero character;
	public Image background;
	public Image dialogImage;
	public Image cornerImage;
	private int pointerX;
	private int pointerY;
	private boolean dragging;
	private boolean selecting;
	private int dragY;
	public Image pauseImage;
	public int selection;
	private int command;
	public boolean active = false;
	public boolean finished2;

	/**
	 * Key handling only acts in state 11. dragY holds the key for the length of the call and is
	 * reset to 0 at the end of each handled branch, so a stale key does not repeat.
	 */
	public final void handleKey2(int key) {
		// A key of 0 means no input and is ignored before any state is touched.
		dragY = key;
		if (dragY == 0)
			return;
		switch (GameState.state) {
			case 11 :
				// Any key pressed in state 11 clears the hero's held key before the action is
				// chosen.
				Hero.keyHold = 0;
				// When heroAction is 5, the up and down keys share the same result. Each is
				// matched as both a negative soft code and a digit key code: 50 and 56 are the
				// keypad digits 2 and 8.
				if (StageBoard.heroAction == 5) {
					switch (dragY) {
						case -2 :
						case 56 :
							// While the stage is transitioning, the action switches to 3 only if
							// the hero has the bonus; otherwise it is left unchanged. Outside a
							// transition, the action falls back to fallbackDir.
							if (stage.transitioning) {
								if (character.hasBonus) {
									character.action = 3;
								}
							} else {
								character.action = fallbackDir;
							}
							break;
						case -1 :
						case 50 :
							if (stage.transitioning) {
								if (character.hasBonus) {
									character.action = 3;
								}
							} else {
								character.action = fallbackDir;
							}
							break;
					}

					dragY = 0;
				} else if (StageBoard.heroAction == 1) {
					switch (dragY) {
						case -3 :
						case 52 :
							if (character.pose == 5) {
								commandMenu.setState(9);
								commandMenu.setAnim(0);
							}
							break;
						case -4 :
						case 54 :
							if (character.pose == 5) {
								commandMenu.setState(9);
								commandMenu.setAnim(0);
							}

					}
					dragY = 0;
				}
				break;

			default :
				break;
		}
	}

	// Turns a tap into a key command for the current screen and hands it to handleKey.
	public final void handlePointer(int pointerX, int pointerY) {
		this.pointerX = pointerX;
		this.pointerY = pointerY;
		// While a drag is in progress and finished2 is false, taps are dropped. Position, dragY
		// and the pending command are all cleared so nothing is carried into the next tap.
		if (dragging && !finished2) {
			this.pointerY = 0;
			this.pointerX = 0;
			dragY = 0;
			command = 0;
			return;
		}
		// Once finished2 is set, every screen-specific mapping is bypassed. A command from the
		// tap, or one already pending, only resumes sound and is then cleared. It is never passed
		// to handleKey.
		if (finished2) {
			// A tap is only read when both coordinates are non-zero, because zero in both fields
			// is the cleared, no-tap state. A tap on column 0 or row 0 is therefore ignored.
			if (this.pointerX != 0 && this.pointerY != 0) {
				if (ImageLoader.inRect(this.pointerX, this.pointerY, 0, 0, Screen.width, Screen.width)) {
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
		// Every screen below follows the same rule. A tap on an entry that is not yet selected
		// moves the selection there. A tap on the entry already selected sends -5, so choosing
		// takes two taps.
		if (this.pointerX != 0 && this.pointerY != 0) {
			switch (GameState.state) {

				case 23 :
					if (ImageLoader.inRect(pointerX, this.pointerY, 109, 288, 26, 24)) {
						command = -5;
					}
					break;
				case 9 :
					// When selecting is true, the four slot regions of the current page are
					// tested. Otherwise the four page regions are tested instead.
					if (selecting) {
						switch (gameState.page) {
			
							case 0 :

								if (ImageLoader.inRect(this.pointerX, this.pointerY, 133, 58, 23, 22)) {
									if (gameState.slot == 0) {
										command = -5;
									} else {
										// A slot can only become the selection while
										// owned[page][slot] is false. Tapping an owned slot does
										// nothing unless it is already selected, in which case it
										// still sends -5.
										if (!gameState.owned[gameState.page][0]) {
											gameState.slot = 0;
											// The arrow animation restarts from frame 0 each time
											// the selected slot changes.
											arrowSprite.setAnim(0);
										}
									}
								} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 156, 76, 32, 28)) {
									if (gameState.slot == 1) {
										command = -5;
									} else {
										if (!gameState.owned[gameState.page][1]) {
											gameState.slot = 1;
											arrowSprite.setAnim(0);
										}
									}
								} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 128, 96, 26, 34)) {
									if (gameState.slot == 2) {
										command = -5;
									} else {
										if (!gameState.owned[gameState.page][2]) {
											gameState.slot = 2;
											arrowSprite.setAnim(0);
										}
									}
								} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 97, 64, 32, 30)) {
									if (gameState.slot == 3) {
										command = -5;
									} else {
										if (!gameState.owned[gameState.page][3]) {
											gameState.slot = 3;
											arrowSprite.setAnim(0);
										}
									}
								}
								break;
							case 1 :
								if (ImageLoader.inRect(this.pointerX, this.pointerY, 169, 146, 14, 24)) {
									if (gameState.slot == 0) {
										command = -5;
									} else {
										if (!gameState.owned[gameState.page][0]) {
											gameState.slot = 0;
											arrowSprite.setAnim(0);
										}
									}
								} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 184, 172, 16, 22)) {
									if (gameState.slot == 1) {
										command = -5;
									} else {
										if (!gameState.owned[gameState.page][1]) {
											gameState.slot = 1;
											arrowSprite.setAnim(0);
										}
									}
								} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 168, 192, 16, 25)) {
									if (gameState.slot == 2) {
										command = -5;
									} else {
										if (!gameState.owned[gameState.page][2]) {
											gameState.slot = 2;
											arrowSprite.setAnim(0);
										}
									}
								} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 146, 158, 18, 23)) {
									if (gameState.slot == 3) {
										command = -5;
									} else {
										if (!gameState.owned[gameState.page][3]) {
											gameState.slot = 3;
											arrowSprite.setAnim(0);
										}
									}
								}
								break;
							case 2 :
								if (ImageLoader.inRect(this.pointerX, this.pointerY, 110, 174, 21, 24)) {
									if (gameState.slot == 0) {
										command = -5;
									} else {
										if (!gameState.owned[gameState.page][0]) {
											gameState.slot = 0;
											arrowSprite.setAnim(0);
										}
									}

								} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 130, 212, 18, 26)) {
									if (gameState.slot == 1) {
										command = -5;
									} else {
										if (!gameState.owned[gameState.page][1]) {
											gameState.slot = 1;
											arrowSprite.setAnim(0);
										}
									}

								} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 93, 224, 25, 24)) {
									if (gameState.slot == 2) {
										command = -5;
									} else {
										if (!gameState.owned[gameState.page][2]) {
											gameState.slot = 2;
											arrowSprite.setAnim(0);
										}
									}

								} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 80, 184, 22, 24)) {
									if (gameState.slot == 3) {
										command = -5;
									} else {
										if (!gameState.owned[gameState.page][3]) {
											gameState.slot = 3;
											arrowSprite.setAnim(0);
										}
									}

								}
								break;
							case 3 :

								if (ImageLoader.inRect(this.pointerX, this.pointerY, 64, 102, 21, 24)) {
									if (gameState.slot == 0) {
										command = -5;
									} else {
										if (!gameState.owned[gameState.page][0]) {
											gameState.slot = 0;
											arrowSprite.setAnim(0);
										}
									}

								} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 82, 132, 20, 24)) {
									if (gameState.slot == 1) {
										command = -5;
									} else {
										if (!gameState.owned[gameState.page][1]) {
											gameState.slot = 1;
											arrowSprite.setAnim(0);
										}
									}

								} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 52, 151, 19, 24)) {
									if (gameState.slot == 2) {
										command = -5;
									} else {
										if (!gameState.owned[gameState.page][2]) {
											gameState.slot = 2;
											arrowSprite.setAnim(0);
										}
									}

								} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 36, 124, 19, 25)) {
									if (gameState.slot == 3) {
										command = -5;
									} else {
										if (!gameState.owned[gameState.page][3]) {
											gameState.slot = 3;
											arrowSprite.setAnim(0);
										}
									}

								}
								break;

						}

					} else {
						if (ImageLoader.inRect(this.pointerX, this.pointerY, 157, 22, 60, 64)) {
							if (gameState.page == 0) {
								command = -5;
							} else {
								gameState.page = 0;
							}


						} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 191, 125, 48, 56)) {
							if (gameState.page == 1) {
								command = -5;
							} else {
								gameState.page = 1;
							}


						} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 57, 187, 57, 60)) {
							if (gameState.page == 2) {
								command = -5;
							} else {
								gameState.page = 2;
							}


						} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 8, 59, 76, 49)) {
							if (gameState.page == 3) {
								command = -5;
							} else {
								gameState.page = 3;
							}


						}
					}
					// The buttons 6 and 7 are checked after the page or slot regions and overwrite
					// any -5 set above. A tap inside both therefore gives -21 or -22.
					if (isButtonHit(6)) {
						command = -21;
					} else if (isButtonHit(7)) {
						command = -22;
					}
					break;
				// Buttons 1 to 5 map to commands -1 to -5, and 6 and 7 map to -21 and -22, the
				// same codes the key handler switches on.
				case 11 :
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
						command = -5;
					}
					break;
				case 22 :
				case 38 :
				case 40 :
				case 42 :
				case 49 :
				case 50 :
					if (isButtonHit(6)) {
						command = -21;
					} else if (isButtonHit(7)) {
						command = -22;
					}
					break;
				case 3 :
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

					// This rectangle, 30 by 20 in the bottom-left corner, sends -21 even when
					// isButtonHit already produced -22, because it is tested afterwards.
					if (ImageLoader.inRect(this.pointerX, this.pointerY, 0, Screen.height - 20, 30, 20)) {
						command = -21;
					}
					break;
				case 43 :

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
					if (ImageLoader.inRect(this.pointerX, this.pointerY, 0, 0, Screen.width, Screen.height)) {
						command = -5;
					}
					break;
				case 39 :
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

					} else if (ImageLoader.inRect(this.pointerX, this.pointerY, 74, 155, 88, 20)) {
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
			// handleKey runs even when no region matched. In that case it receives whatever
			// command holds, which is 0 unless an earlier step left it set.
			handleKey(command);
			// Coordinates are cleared after dispatch so the same tap is not mapped again on the
			// next call.
			this.pointerX = 0;
			this.pointerY = 0;
		}
		if (dragY != 0)
			dragY = 0;
	}
}
