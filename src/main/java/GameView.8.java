import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView
{
	public Graphics graphics;
	public GameState gameState;
	public int baseY;
	public int fallbackDir;
	public static int mode;
	public StageBoard stage;
	public Hero character;
	public Image lifeCountImage;
	public Image bannerImage2;
	AnimSprite[] spriteArr = new AnimSprite[3];
	public Image backGroundImage;
	public int offsetX2;
	public boolean visible;
	private boolean selecting;
	private int textOffset;
	public String[] labels = new String[4];
	public String[][] labelGrid = new String[4][4];
	public Image itemImage;
	public int hintDir;
	public Image illustrationSheetImage;
	public AnimSprite hitAnim;
	public Image layerGemImage;
	public Image introImage;
	public AnimSprite commandMenu;
	public Image bgImage;
	public AnimSprite doorAnim;
	public AnimSprite pageTurn;
	private byte menuState;
	private boolean dragging;
	private boolean pendingLoad;
	private int offsetX;
	private int offsetY;
	private int cursorX;
	private int cursorY;
	private int phaseStepC;
	private int phaseStepD;
	private int phaseTick;
	private int command;
	private int dragY;
	private int pointerX;
	private int pointerY;
	public boolean finished2;

	public final void onPointer(int pointerX, int pointerY)
    {
    	this.pointerX = pointerX;
    	this.pointerY = pointerY;
    	
    	if(ImageLoader.contains(this.pointerX, this.pointerY, 0,0, Screen.width, Screen.height))
    	{
    		// Every accepted code is copied unchanged into dragY, so any other command value
    		// leaves dragY at its previous value, which is 0 after each call.
    		if(command == -5)
    			dragY = -5;
    		else if (command == -1)
    			dragY = -1;
    		else if(command == -2)    			
    			dragY = -2;    			
    		else if(command == -3)    			
    			dragY = -3;    			
    		else if(command == -4)    			
    			dragY = -4;
    		else if(command == -21)
    			dragY = -21;
    		else if(command == -22)
    			dragY = -22;
    	}
    	// handleKey2 is called on every pointer event, including with 0 when the touch falls
    	// outside the screen or the command is not listed.
    	handleKey2(dragY);
    	// Both fields are cleared after dispatch so one command is handled by exactly one pointer
    	// event.
    	command = 0;
    	dragY = 0;
    	
    }

	public final void update()
    {

    	// The first call only sets the flag and returns, so real updating begins on the second
    	// frame.
    	if(GameState.initialized)
    	{
    		
    		if(!finished2)
    		{											
				if (!dragging)
				{
					if(gameState.needsUpdate)
						gameState.refresh();

					switch (GameState.state)
					{

					case 3:
						if (gameState.choiceScreen != null)
							gameState.choiceScreen.gameState.frame++;
						break;

					case 5:
					case 27:
					case 29:
					case 31:
					case 35:
					case 37:
					case 39:
					case 43:
						// The banner scrolls left one pixel per frame and wraps back to 0 after
						// passing -219.
						if (offsetX2 > -219)
				        {
				          offsetX2 -= 1;
				        }
				        else {
				          offsetX2 = 0;
				        }
						break;

					case 7:
						gameState.frame++;
						break;

					case 9:
						gameState.frame++;
						if (offsetX2 > -219)
				        {
				          offsetX2 -= 1;
				        }
				        else {
				          offsetX2 = 0;
				        }
						// Both widths are measured every frame, so labels[selectedRow] and
						// labelGrid[selectedRow][selectedCol] must be non-null while in this
						// state.
						int width = Screen.font.stringWidth(labels[gameState.selectedRow]);
						int cellWidth = Screen.font.stringWidth(labelGrid[gameState.selectedRow][gameState.selectedCol]);
						// marquee-scroll the row label, or the cell label while selecting an unflagged row
						if (selecting)
						{
							if (gameState.itemFlags[gameState.selectedRow])
							{
								// The text moves 2 pixels per frame until it has scrolled its full
								// width left, then restarts at 0, for example after 50 frames for
								// a 100-pixel label.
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
						if (GameState.difficulty == 1)
						{
							switch (mode)
							{
							case 2:
								// A distance of exactly 150 also satisfies the first test, so the
								// -6 branch can never be taken while this order stands.
								if (stage.distance > 100)
								{
									fallbackDir = -5;
								}
								else if (stage.distance == 150)
								{
									fallbackDir = -6;
								}
								break;
							case 8:
								if (stage.distance == 100)
								{
									fallbackDir = 5;
								}
								else if (stage.distance == 150)
								{
									fallbackDir = 6;
								}
								break;
							}
						}

						if (stage != null)
						{
							if(!stage.transitioning)
							{
								
								switch (mode)
								{
								case 2:
									
									// In mode 2 the view scrolls until the top board is above
									// mid-screen minus 40; after that only a hero on row 0 can end
									// the stage.
									if (stage.boards[0].getY() - stage.boards[0].getHeight() + baseY < Screen.height / 2 - 40)
									{
										if (character.row == 0)
										{
											if (GameState.difficulty == 0)
											{
												if (gameState.lastAction == 3)
												{
													stage.transitioning = true;
												}
												else
												{
													stage.dirty = true;
												}
											}
											else
											{
												stage.dirty = true;
											}
										}
									}
									else
									{
										// If the command menu is more than 80 pixels above baseY,
										// baseY snaps up by the whole gap at once instead of using
										// fallbackDir.
										int step = baseY + 80 - commandMenu.getY();

										if (step > 0)
										{
											baseY -= step;
										}
										else
										{
										    baseY += fallbackDir;
										}
									}
									break;

								case 8:
									// Mode 8 works the same way from the bottom board, which the
									// hero must reach on the last row.
									if (stage.boards[stage.rowCount - 1].getY() - baseY < Screen.height / 2 + 30)
									{
										if (character.row == stage.rowCount - 1)
										{
											if (GameState.difficulty == 0)
											{
												if (gameState.lastAction == 3)
												{
													stage.transitioning = true;
												}
												else
												{
													stage.dirty = true;
												}
											}
											else
											{
												stage.dirty = true;
											}
										}
									}
									else
									{
										baseY += fallbackDir;
									}
									break;								
								}
							}
							
							gameState.frame++;
							stage.updateBoards();
							character.updateAnim();

					        // The wrap limit here is -249, not the -219 used in the other states.
					        if (offsetX2 > -249)
					        {
					          offsetX2 -= 1;
					        }
					        else {
					          offsetX2 = 0;
					        }
				
							if(dragY != 0)
							Hero.moveDir = 0;
							
						}
						break;

					case 25:
						gameState.frame++;
						break;

					case 33:
						gameState.frame++;
						break;

					case 49:						
						// Step 4 is left out so that a finished sequence on that step stays
						// active.
						if (gameState.sequence.isDone() && gameState.sequence.getStep()!=4)
						{
							gameState.sequence.setActive(false);
							gameState.pendingCommand = 3;
						}
						break;
					}
				}
				// Not an else branch: when dragging was false above, this block is skipped, but
				// once set here the earlier switch is skipped on later frames.
				if (dragging)
				{
					// Waits offsetX + 1 frames before moving on, so offsetX acts as the length of
					// each phase in frames.
					if (phaseTick <= offsetX)
					{
						phaseTick++;
						return;
					}

					// The second expiry of the timer ends the sequence and clears every phase
					// field, so the next one starts from zero.
					if (pendingLoad)
					{
						dragging = false;
						phaseTick = 0;
						offsetX = 0;
						offsetY = 0;
						cursorX = 0;
						cursorY = 0;
						phaseStepC = 0;
						phaseStepD = 0;
						return;
					}

					if (GameState.nextScene != -1)
					{
						handleKey(GameState.nextScene);
					}

					// From here the sequence is in its second phase, and the next expiry of the
					// timer takes the pendingLoad branch above.
					pendingLoad = true;
					dragging = true;
					phaseTick = 0;

					// Each menuState sets its own phase length in offsetX; a state with no case
					// keeps the previous offsetX.
					switch (menuState)
					{

					case 1:
						offsetX = 8;
						cursorX = 8 << 1;
						phaseStepC = 2;
						phaseStepD = 0;
						break;
					case 2:
						offsetX = 8;
						offsetY = 8 << 1;
						cursorY = 2;
						phaseStepD = 0;
						break;
					case 3:
						offsetX = 15;
						cursorX = 8 << 1;
						phaseStepC = 4;
						phaseStepD = 0;
						break;
					case 4:
						offsetX = 17;
						offsetY = 8 << 1;
						cursorY = 4;
						phaseStepD = 0;
						break;
					case 5:
						offsetX = 10;
						offsetY = 8 << 1;
						cursorY = 2;
						cursorX = 8 << 1;
						phaseStepC = 2;
						phaseStepD = 0;
						break;
					case 6:
						offsetX = 15;
						phaseStepD = 0;
						break;
					}
				}
			}
    	}else
    		GameState.initialized = true;
                
    }
	
	/**
	 * The hit boxes are fixed pixel rectangles given as x, y, width, height; only 6 and 7 follow
	 * the screen size, as 60 by 40 corners at the bottom.
	 */
	private boolean isButtonHit(int what){
		switch(what){
		    case 1:
				if(ImageLoader.contains(pointerX, pointerY, 106, 248, 25, 16))
				{
					return true;
				}
				break;
				
					
			case 2:
				if(ImageLoader.contains(pointerX, pointerY, 104, 298, 32, 16))
				{
					return true;
				}
				break;
			case 3:
				if(ImageLoader.contains(pointerX, pointerY, 66, 263, 22, 33))
				{
					return true;
				
				}
				break;
			case 4:
			    if(ImageLoader.contains(pointerX, pointerY, 152, 265, 20, 34))
				{
					return true;
				}
				break;
			case 5:
				if(ImageLoader.contains(pointerX, pointerY, 97, 272, 45, 18))
				{
					return true;
				}
				break;				
			case 6:
				if(ImageLoader.contains(pointerX, pointerY, 0, Screen.height - 40, 60, 40))
				{
					return true;
				}
				break;				
			case 7:
				if(ImageLoader.contains(pointerX, pointerY, Screen.width - 60, Screen.height - 40, 60, 40))
				{
					
					return true;
				}
				break;
		}
		return false;		
	}


}
