/**
 * The player's character. Its sprite is owner.heroSprite, which initLevel points at the season's
 * sprite, so it is read from there every time. StageBoard moves the boards, flags the hits and
 * starts the spring launch (pose 6) and the wing flight; this class moves the hero and lands it.
 */
public final class Hero {
    // Kind of the pending hit: 1 costs a heart, 2 (blood board) gives one back.
    public static int hitKind;
    // D-pad held: 0 none, 1 up, 2 down, 3 left, 4 right.
    public static int direction;
    // Vertical auto-motion: rows to rise on a spring, the drift in the wing flight.
    public static int moveDir;
    public GameView owner;
    private GameState gameState;
    // -1 new level, 0 in the air, 2 dash, 5 standing, 6 spring launch.
    public int pose;
    // Row stood on, -1 in the air.
    public int boardIndex;
    public boolean canBeHit;
    public boolean hitFlag;
    public int moveTick;
    public int speedX;
    public int speedY;
    // Ticks of the wing flight.
    public int flightTick;
    public int animTick;
    public boolean jumping;
    public int jumpTick;
    public boolean busy;
    public boolean disabled;
    public boolean dashReady;
    // Row the dash goes to (two rows up, mode 2), -1 if none.
    public int dashRow;
    // In the wing flight.
    public boolean inWingFlight;
    // Held by a pause or a scripted step.
    public boolean frozen;
    public boolean pending;
    public boolean hasBonus;
    public int offsetX;
    public int offsetY;
    public boolean moving;
    // Armed on the first landing: from then on, leaving the view ends the level.
    public boolean active;
    // Ticks since the last hit was taken, 0 when none is being handled.
    private int hurtTick;

    public Hero(GameView owner, GameState gameState) {
        this.owner = owner;
        this.gameState = gameState;
        this.canBeHit = true;
        this.dashReady = true;
        this.dashRow = -1;
        this.boardIndex = -1;
    }

    /**
     * Moves the hero for one frame, after the boards have moved and the hits have been flagged.
     */
    public final void update() {
        AnimSprite hero = owner.heroSprite;
        StageBoard stage = owner.stage;
        if (pose == -1) {
            // initLevel reuses this Hero and only sets pose -1.
            gameState.hearts = gameState.maxHearts;
            canBeHit = true;
            hitFlag = false;
            inWingFlight = false;
            frozen = false;
            dashReady = true;
            speedX = 0;
            speedY = 0;
            moveDir = 0;
            direction = 0;
            flightTick = 0;
            hurtTick = 0;
            pose = 0;
            boardIndex = -1;
            // After the reset, a hero whose feet are exactly on a row's standing line and over its
            // board lands at once; otherwise it falls.
            for (int row = 0; row < stage.rowCount; ++row) {
                if (hero.getY() == standY(row) && over(row, hero.getX())) {
                    land(row);
                }
            }
        }

        // hurtTick 0 means no hit is being handled, so one hit counts per window. updateAnim
        // clears hitFlag when that window ends.
        if (hitFlag && hurtTick == 0) {
            hurtTick = 1;
            if (hitKind == 1) {
                --gameState.hearts;
                owner.hurtFlashActive = true;
                // On a board the hurt animation 0 plays once; in the air the falling pose is kept.
                if (boardIndex != -1) {
                    hero.setAnim(0);
                    hero.setFrame(0);
                }
            } else if (gameState.hearts < gameState.maxHearts) {
                ++gameState.hearts;
            }
        }

        // Anim 8 is the out-of-play pose set below: once set, the hero no longer moves. Hits above
        // are still counted while frozen.
        if (frozen || hero.getAnim() == 8) {
            return;
        }

        // In other play states the d-pad is ignored, but falling, riding and the dash go on.
        boolean input = StageBoard.playState == 1;
        int x = hero.getX();
        int y = hero.getY();
        if (inWingFlight) {
            // Wing flight: drift with the scroll, steered by the d-pad, through the boards.
            boardIndex = -1;
            pose = 0;
            // The drift is fixed once, at the flight's first tick. flightTick advances in
            // updateAnim.
            if (flightTick == 0) {
                moveDir = owner.scrollStep;
            }

            speedX = direction == 3 ? -4 : direction == 4 ? 4 : 0;
            speedY = moveDir + (direction == 1 ? -4 : direction == 2 ? 4 : 0);
            x += speedX;
            y += speedY;
            if (flightTick > 60) {
                inWingFlight = false;
                if (StageBoard.playState == 5) {
                    StageBoard.playState = 1;
                }

                speedY = 0;
                stand();
            }
        } else if (pose == 2) {
            // Dash: straight to the partner row. The up press that started it is used up.
            if (boardIndex != -1) {
                boardIndex = -1;
                direction = 0;
            }

            // Halves the horizontal gap each frame, 40 px becoming 20, 10, 5, while rising 12 px
            // per frame. updateAnim keeps dashRow fixed while pose is 2.
            x += (stage.boards[dashRow].getX() - x) / 2;
            y -= 12;
            if (y <= standY(dashRow)) {
                y = standY(dashRow);
                land(dashRow);
            }
        } else if (boardIndex != -1) {
            int type = stage.rowTypes[boardIndex];
            // While the stage is transitioning, boards do not carry the hero.
            if (!stage.transitioning) {
                // Ride the moving board and the two rolling boards.
                if (type == 1) {
                    x += stage.speeds[boardIndex];
                } else if (type == 3) {
                    x -= 2;
                } else if (type == 4) {
                    x += 2;
                }
            }

            if (input && direction == 3) {
                x -= 5;
            } else if (input && direction == 4) {
                x += 5;
            }

            if (pose == 6) {
                // The spring launches the hero moveDir rows up.
                boardIndex = -1;
                // moveDir 1 gives -12 and 2 gives -18; gravity in the air branch takes over from
                // the next frame.
                speedY = -6 - 6 * moveDir;
                moveDir = 0;
            } else if (!over(boardIndex, hero.getX())) {
                // Walked past the edge last frame, or the board broke: so a hero that walks off
                // still stands on the board for one frame past spring's edge warning line.
                boardIndex = -1;
                pose = 0;
                speedY = 0;
                stand();
            } else if (input && (direction == 1 || direction == 2 && boardIndex < stage.rowCount - 1
                    && standY(boardIndex + 1) < owner.baseY + Screen.height)) {
                // One jump per press: up to the row above, or down through the board (not the
                // last one) once the row below is in view, as nothing scrolls after the hero.
                boardIndex = -1;
                pose = 0;
                // A down jump starts at speed 0 and drops through the board by gravity alone.
                speedY = direction == 1 ? -14 : 0;
                hero.setAnim(direction == 1 ? 6 : 7);
                hero.setFrame(0);
                direction = 0;
            }
        } else {
            if (input && direction == 3) {
                x -= 5;
            } else if (input && direction == 4) {
                x += 5;
            }

            int oldY = y;
            // Gravity adds 2 per frame up to 10. The starting speeds here are even, so 10 is
            // reached exactly.
            if (speedY < 10) {
                speedY += 2;
            }

            y += speedY;
            // Land on a board whose standing line the feet cross on the way down. The drop-in of a
            // scroll-up level (not yet active) lands only on its start row, the last one.
            int first = (y - stage.boards[0].getY()) / 32 - 1;
            // speedY > 0 limits landing to the way down; a rising hero passes through boards.
            for (int row = first; speedY > 0 && row <= first + 2; ++row) {
                if (row >= 0 && row < stage.rowCount && (active || row == stage.rowCount - 1)
                        && oldY < standY(row) && y >= standY(row) && over(row, x)) {
                    y = standY(row);
                    land(row);
                    break;
                }
            }
        }

        // x is clamped to 0 to Screen.width; y is never clamped.
        hero.setPosition(x < 0 ? 0 : x > Screen.width ? Screen.width : x, y);
        // Left behind by the scroll, or fallen out of the world: out of play.
        if (active && (GameView.mode == 2 ? y - hero.getHeight() > owner.baseY + Screen.height
                : y < owner.baseY || y > stage.boards[stage.rowCount - 1].getY() + Screen.height)) {
            boardIndex = -1;
            inWingFlight = false;
            hero.setAnim(8);
            hero.setFrame(0);
        }
    }

    public final void draw() {
        // The hearts left (heart frame n is n hearts) beside the life icon, at the top bar's free
        // left end.
        Painter.drawImage(owner.graphics, owner.lifeImage, 5, 5, 20);
        // Negative hearts show as frame 0.
        owner.heartSprite.setFrame(gameState.hearts > 0 ? gameState.hearts : 0);
        owner.heartSprite.drawAt(owner.graphics, 48, 21);
        // Blinks after a hit that costs a heart.
        if (hitKind != 1 || hurtTick % 4 < 2) {
            // World y becomes screen y by subtracting baseY.
            owner.heroSprite.drawAt(owner.graphics, owner.heroSprite.getX() + offsetX, owner.heroSprite.getY() - owner.baseY + offsetY);
        }
    }

    /**
     * Per logic tick: the flags the keys read, the sprite frame and the tick counters.
     */
    public final void updateAnim() {
        AnimSprite hero = owner.heroSprite;
        int anim = hero.getAnim();
        busy = boardIndex == -1 || pose == 2 || pose == 6;
        disabled = anim == 0 || anim == 8;
        if (pose != 2) {
            // Only in mode 2: the row two below in index, which lies above, if its board is
            // active. The target stays fixed during a dash.
            dashRow = GameView.mode == 2 && boardIndex >= 2 && owner.stage.boards[boardIndex - 2].isActive() ? boardIndex - 2 : -1;
        }

        if (frozen) {
            return;
        }

        // The launch (6) and the hurt (0) play once; 8 holds its last frame; the rest loop.
        boolean last = hero.getFrame() == hero.getFrameCount() - 1;
        if ((anim == 6 || anim == 0) && last) {
            stand();
        } else if (anim != 8 || !last) {
            hero.nextFrame();
        }

        ++flightTick;
        // A hit blocks further hits for 30 ticks, from hurtTick 1 to 31.
        if (hurtTick > 0 && ++hurtTick > 30) {
            hurtTick = 0;
            canBeHit = true;
            hitFlag = false;
        }
    }

    /**
     * Stops the hero in place for a scripted step.
     */
    public final void startAction() {
        speedX = 0;
        speedY = 0;
        moveDir = 0;
        if (boardIndex != -1) {
            // Only a hero on a board switches to idle; in the air the current pose is kept.
            pose = 5;
            owner.heroSprite.setAnim(9);
            owner.heroSprite.setFrame(0);
        }
    }

    private void land(int row) {
        boardIndex = row;
        pose = 5;
        speedY = 0;
        active = true;
        // Every landing re-arms the dash: it is how the hero outclimbs the scroll in mode 2.
        dashReady = true;
        offsetY = 0;
        stand();
    }

    /**
     * Falling in the air; on a board, idle or walking with the held key.
     */
    private void stand() {
        // 7 falls, 10 walks left, 4 walks right, 9 stands idle.
        owner.heroSprite.setAnim(boardIndex == -1 ? 7 : direction == 3 ? 10 : direction == 4 ? 4 : 9);
        owner.heroSprite.setFrame(0);
    }

    private int standY(int row) {
        // Board y is its bottom edge. Subtracting the height gives the top, and +3 sinks the feet
        // 3 px: y 200 and height 16 give 187.
        return owner.stage.boards[row].getY() - owner.stage.boards[row].getHeight() + 3;
    }

    private boolean over(int row, int x) {
        AnimSprite board = owner.stage.boards[row];
        // Edges are inclusive: a board 40 wide centred at 100 holds x from 80 to 120.
        return board.isActive() && Math.abs(x - board.getX()) <= board.getWidth() / 2;
    }
}
