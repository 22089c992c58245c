import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Play (screen 11) through the real MIDlet: level build, start, the hero, drawing, items, pause and menu, level end. */
public class PlayTest {
    static MainCanvas canvas;
    static GameState gs;
    static GameView view;

    @BeforeClass
    public static void start() throws Exception {
        canvas = HeadlessGame.startAtMainMenu();
        gs = GameState.instance;
        view = gs.view;
    }

    static void frames(int n) throws Exception {
        HeadlessGame.frames(canvas, n);
    }

    static void press(int key) {
        HeadlessGame.press(canvas, key);
    }

    /** Back to the main menu the way a player goes: in-play menu 43, its last entry, question 44. */
    static void toMainMenu() throws Exception {
        // At most 200 frames. Each branch takes one step of the path, and other screens just run
        // frames.
        for (int i = 0; GameState.scene != 5 && i < 200; i++) {
            if (GameState.scene == 11) {
                press(-21);
            } else if (GameState.scene == 43) {
                // The last entry of 43 is the one that asks 44.
                gs.menuIndex = gs.menuSize - 1;
                press(-5);
            } else if (GameState.scene == 44) {
                press(-5);
            } else if (GameState.scene == 9) {
                press(-22);
            }
            frames(1);
        }
    }

    /** Main menu [1] continue -> 7 -> map 9, open the season's stages, choose one by keys -> 7 -> 11. */
    static StageBoard play(int season, int stage) throws Exception {
        toMainMenu();
        // Down to row 1, continue.
        press(-2);
        press(-5);
        HeadlessGame.framesUntil(canvas, 9, 300);
        GameState.gameMode = 0;
        // Opens the season and its four stages and marks all 7 visited flags of each, so any stage
        // can be chosen.
        gs.chapterLocked[season] = false;
        for (int s = 0; s < 4; s++) {
            gs.stageLocked[season][s] = false;
            for (int k = 0; k < 7; k++) {
                gs.visited[season][s][k] = true;
            }
        }
        // Each down moves the season by one modulo 4. For example, from 3 to 1 takes two presses
        // (3 -> 0 -> 1).
        for (int i = gs.chapter; i != season; i = (i + 1) % 4) {
            press(-2);
        }
        press(-5);
        // Likewise each right moves the stage by one modulo 4.
        for (int i = gs.slot; i != stage; i = (i + 1) % 4) {
            press(-4);
        }
        press(-5);
        HeadlessGame.framesUntil(canvas, 11, 300);
        frames(1);
        return view.stage;
    }

    static int standY(StageBoard st, int row) {
        // The hero's y when standing on that row. Landing is checked against it.
        return st.boards[row].getY() - st.boards[row].getHeight() + 3;
    }

    /** Puts the hero on a row's board, the view around it. */
    static void standOn(StageBoard st, int row) {
        // Puts the board 200 pixels down the view, inside the 320-pixel screen.
        view.baseY = st.boards[row].getY() - 200;
        view.heroSprite.setPosition(st.boards[row].getX(), standY(st, row));
        view.character.boardIndex = row;
        view.character.pose = 5;
    }

    static void land() throws Exception {
        // boardIndex is -1 while the hero falls. Waits at most 150 frames.
        for (int i = 0; view.character.boardIndex == -1 && i < 150; i++) {
            frames(1);
        }
    }

    static void waitForPlay() throws Exception {
        // playState 1 is reached once the countdown ends. Waits at most 60 frames.
        for (int i = 0; StageBoard.playState != 1 && i < 60; i++) {
            frames(1);
        }
        assertEquals(1, StageBoard.playState);
    }

    @Test
    public void levelBuildStartsTheViewAtTheStartOfEachScrollMode() throws Exception {
        StageBoard st = play(0, 0);
        // Mode 8 starts at the top (baseY 0) and scrolls down 3 a frame. Mode 2 starts at the last
        // row, 149, and scrolls up by -3.
        assertEquals(8, GameView.mode);
        assertEquals(50, st.rowCount);
        assertEquals(0, view.baseY);
        assertEquals(3, view.scrollStep);
        // Stage 0 drops the hero in from the top onto row 0.
        assertEquals(-1, view.character.boardIndex);
        land();
        assertEquals(0, view.character.boardIndex);

        st = play(1, 2);
        assertEquals(2, GameView.mode);
        assertEquals(150, st.rowCount);
        assertEquals(st.boards[149].getY() - 200, view.baseY);
        assertEquals(-3, view.scrollStep);
        assertEquals(149, view.character.boardIndex);
    }

    @Test
    public void countdownHoldsTheStartAndKeysUntilItEnds() throws Exception {
        StageBoard st = play(2, 1);
        int x = view.heroSprite.getX();
        int baseY = view.baseY;
        assertTrue(st.countdownActive && st.transitioning);
        assertEquals(3, StageBoard.playState);
        // A key during the countdown is ignored and nothing scrolls.
        canvas.keyPressed(-4);
        frames(10);
        canvas.keyReleased(-4);
        assertEquals(x, view.heroSprite.getX());
        assertEquals(baseY, view.baseY);
        waitForPlay();
        assertFalse(st.countdownActive || st.transitioning);
        baseY = view.baseY;
        frames(1);
        // Once play runs, baseY grows by scrollStep, 3, each frame.
        assertEquals(baseY + 3, view.baseY);
    }

    @Test
    public void heroWalksDropsAndDashesByKeys() throws Exception {
        StageBoard st = play(3, 1);
        waitForPlay();
        Hero h = view.character;
        int row = h.boardIndex;
        int x = view.heroSprite.getX();
        // Walks toward the middle, right if left of x 120, so the edge cannot stop the move. Two
        // frames move 10 pixels.
        canvas.keyPressed(x < 120 ? -4 : -3);
        frames(2);
        assertEquals(x < 120 ? 10 : -10, view.heroSprite.getX() - x);
        assertEquals(x < 120 ? 4 : 10, view.heroSprite.getAnim());
        canvas.keyReleased(x < 120 ? -4 : -3);
        frames(1);
        assertEquals(9, view.heroSprite.getAnim());
        // A quick tap, released before the next frame, still drops the hero through its board.
        press(-2);
        frames(1);
        assertEquals(-1, h.boardIndex);
        land();
        // A larger index is a lower row.
        assertTrue(h.boardIndex > row);

        st = play(0, 1);
        waitForPlay();
        row = h.boardIndex;
        // The dash target is two rows above. Up reaches it within 9 frames.
        assertEquals(row - 2, h.dashRow);
        press(-1);
        frames(1);
        assertEquals(2, h.pose);
        frames(8);
        assertEquals(row - 2, h.boardIndex);
        assertEquals(standY(st, row - 2), view.heroSprite.getY());
        // Landing re-arms the dash.
        assertTrue(h.dashReady);
    }

    @Test
    public void eachFrameDrawsBoardsHeroBulletsAndHud() throws Exception {
        StageBoard st = play(0, 2);
        waitForPlay();
        Image img = Image.createImage(240, 320);
        AnimSprite board = st.boards[view.character.boardIndex];
        // Sample points 2 pixels into the board and 10 into the hero, in screen coordinates.
        int boardY = board.getY() - view.baseY - 2;
        int heroY = view.heroSprite.getY() - view.baseY - 10;
        canvas.paint(img.getGraphics());
        int[] px = new int[1];
        img.getRGB(px, 0, 1, board.getX(), boardY, 1, 1);
        // The alpha byte is masked off before comparing colours.
        assertEquals(0x8b5a2b, px[0] & 0xffffff);
        img.getRGB(px, 0, 1, view.heroSprite.getX(), heroY, 1, 1);
        assertEquals(0xff8020, px[0] & 0xffffff);
        img.getRGB(px, 0, 1, 180, 12, 1, 1);
        assertEquals(0x40e0e0, px[0] & 0xffffff);
        // No pixel has this colour before fire, and some do two frames after.
        assertEquals(0, HeadlessGame.count(img, 0, 0, 240, 320, 0xffff80));
        press(-5);
        frames(2);
        canvas.paint(img.getGraphics());
        assertTrue(HeadlessGame.count(img, 0, 0, 240, 320, 0xffff80) > 0);
    }

    @Test
    public void coinsScoreAndTheWeaponPickupChangesWhatFireShoots() throws Exception {
        // Season 1 stage 2 holds the ball on row 130 (rowCount - 20), and its pickup is the spread.
        StageBoard st = play(1, 2);
        waitForPlay();
        assertEquals(0, StageBoard.attackMode);
        press(-5);
        // Fire clears canFire until the chain bullet is done, within 60 frames.
        assertFalse(st.canFire);
        assertTrue(st.chainBullets[0][0].isActive());
        for (int i = 0; !st.canFire && i < 60; i++) {
            frames(1);
        }
        assertTrue(st.canFire);
        // A coin row (item type 1): standing on it scores 50, 100 or 150 with a "+ n" for 9 frames.
        Field types = StageBoard.class.getDeclaredField("itemTypes");
        types.setAccessible(true);
        int row = 140;
        // Searches upward from row 140. The stage must hold a coin row at or above it, or the
        // index goes below 0.
        while (((int[]) types.get(st))[row] != 1) {
            row--;
        }
        standOn(st, row);
        for (int i = 0; !st.scorePopup && i < 10; i++) {
            frames(1);
        }
        assertTrue(st.popupScore == 50 || st.popupScore == 100 || st.popupScore == 150);
        assertEquals(st.popupScore, st.score);
        // The popup lasts 9 frames, so it is gone after 10.
        frames(10);
        assertFalse(st.scorePopup);
        standOn(st, 130);
        // Row 130 holds the ball, and the pickup takes at most 40 frames.
        for (int i = 0; StageBoard.attackMode == 0 && i < 40; i++) {
            frames(1);
        }
        assertEquals(3, StageBoard.attackMode);
        assertEquals(1, view.hudItems[2].getFrame());
        press(-5);
        // The spread weapon fires into sanBullets.
        assertTrue(st.sanBullets[7].isActive());
    }

    @Test
    public void backPausesFireResumesAndTheSoftKeyOpensTheMenu() throws Exception {
        StageBoard st = play(2, 0);
        waitForPlay();
        // Back pauses at once: state 4, the pause shown, the hero frozen and no scrolling for 10
        // frames.
        press(-22);
        assertEquals(4, StageBoard.playState);
        assertTrue(st.transitioning && st.pauseShown && view.character.frozen);
        int baseY = view.baseY;
        frames(10);
        assertEquals(baseY, view.baseY);
        // Fire resumes at once, and the next frame scrolls by 3 again.
        press(-5);
        assertEquals(1, StageBoard.playState);
        frames(1);
        assertEquals(baseY + 3, view.baseY);

        press(-21);
        assertEquals(43, GameState.scene);
        // The in-play menu has five entries. Fire on entry 0 returns to the same stage object.
        assertEquals(5, gs.menuSize);
        frames(2);
        press(-5);
        assertEquals(11, GameState.scene);
        assertSame(st, view.stage);
        // Entry 1 (story mode) leaves for the map; entry 4 asks 44 and goes to the main menu.
        press(-21);
        press(-2);
        press(-5);
        assertEquals(9, GameState.scene);
        play(2, 0);
        waitForPlay();
        press(-21);
        // Up from entry 0 wraps to entry 4.
        press(-1);
        press(-5);
        assertEquals(44, GameState.scene);
        press(-5);
        assertEquals(5, GameState.scene);
        assertEquals(null, view.stage);
    }

    @Test
    public void goalRecordsTheNextStageAndLoadingRoutesToTheMap() throws Exception {
        StageBoard st = play(0, 0);
        // Locked and saved, so the goal's unlock can be seen both in memory and in the record.
        gs.stageLocked[0][1] = true;
        gs.saveRecord((byte) 1);
        waitForPlay();
        Hero h = view.character;
        // Drop row by row, keeping to the middle, where the goal's wide board lies.
        for (int i = 0; GameState.scene == 11 && !st.success && i < 1500; i++) {
            int dx = 120 - view.heroSprite.getX();
            if (Math.abs(dx) > 20) {
                canvas.keyPressed(dx > 0 ? -4 : -3);
                frames(1);
                canvas.keyReleased(dx > 0 ? -4 : -3);
            } else {
                press(-2);
                frames(1);
            }
        }
        assertTrue(st.success);
        // Row 49 is the last of stage 0's 50 rows.
        assertEquals(49, h.boardIndex);
        HeadlessGame.framesUntil(canvas, 7, 30);
        assertFalse(st.failure || st.timeout);
        assertFalse(gs.stageLocked[0][1]);
        // Locked again in memory only. Loading the record reopens it, which shows the goal saved
        // the unlock.
        gs.stageLocked[0][1] = true;
        gs.loadRecord((byte) 3);
        assertFalse(gs.stageLocked[0][1]);
        HeadlessGame.framesUntil(canvas, 9, 300);
    }

    @Test
    public void leftBehindByTheScrollIsATimeoutThatUnlocksNothing() throws Exception {
        StageBoard st = play(2, 2);
        // A timeout must leave the next stage locked.
        gs.stageLocked[2][3] = true;
        waitForPlay();
        for (int i = 0; !st.timeout && i < 200; i++) {
            frames(1);
        }
        assertTrue(st.timeout);
        assertEquals(8, view.heroSprite.getAnim());
        assertEquals(3, StageBoard.playState);
        HeadlessGame.framesUntil(canvas, 7, 30);
        assertFalse(st.success || st.failure);
        assertTrue(gs.stageLocked[2][3]);
        HeadlessGame.framesUntil(canvas, 9, 300);
    }

    /** Paints a frame and counts the 16x16 hearts drawn right of the life icon in the top bar. */
    static int heartsDrawn() {
        Image img = Image.createImage(240, 320);
        canvas.paint(img.getGraphics());
        // The box is 64 wide, room for four 16-wide hearts. Each heart counts 16 * 16 = 256
        // pixels, so dividing gives the number of hearts.
        return HeadlessGame.count(img, 22, 0, 64, 26, 0xff4060) / 256;
    }

    @Test
    public void hitsCostHeartsRearmAndTheLastOneLatchesFailure() throws Exception {
        StageBoard st = play(3, 0);
        waitForPlay();
        Hero h = view.character;
        assertEquals(3, gs.hearts);
        assertEquals(3, heartsDrawn());
        // A monster's hit as StageBoard flags it: one heart, the red flash, no hit for 30 ticks.
        h.hitFlag = true;
        h.canBeHit = false;
        Hero.hitKind = 1;
        frames(1);
        assertEquals(2, gs.hearts);
        assertEquals(2, heartsDrawn());
        assertTrue(view.hurtFlashActive);
        // After 21 frames the hero still cannot be hit. By 36 it can again.
        frames(20);
        assertFalse(h.canBeHit);
        frames(15);
        assertTrue(h.canBeHit && !h.hitFlag);
        // The blood board gives one back, never above the maximum (the view waits for the hero).
        view.baseY = view.heroSprite.getY() - 150;
        h.hitFlag = true;
        Hero.hitKind = 2;
        frames(40);
        assertEquals(3, gs.hearts);
        assertEquals(3, heartsDrawn());
        // With one heart left, one more hit empties the hearts and latches failure.
        gs.hearts = 1;
        gs.stageLocked[3][1] = true;
        h.hitFlag = true;
        Hero.hitKind = 1;
        frames(1);
        assertTrue(st.failure);
        assertEquals(3, StageBoard.playState);
        // The purchase offer comes first; declined, the failure stands and the latch holds even
        // if the goal flag comes on afterwards.
        assertEquals(49, GameState.scene);
        // Back declines the offer and returns to play, 11.
        press(-22);
        assertEquals(11, GameState.scene);
        // A goal flag after the failure must not turn it into success.
        st.goalReached = true;
        frames(1);
        assertFalse(st.success);
        HeadlessGame.framesUntil(canvas, 7, 40);
        assertTrue(gs.stageLocked[3][1]);
        HeadlessGame.framesUntil(canvas, 9, 300);
    }

    @Test
    public void wingFlightKeepsPaceBoardsDropTheHeroAndDownWaitsForTheView() throws Exception {
        // Stage 0 of season 0 has no wings of its own to pick up again.
        StageBoard st = play(0, 0);
        // A key released while the start holds must not stop the wing's drift later.
        press(-3);
        waitForPlay();
        Hero h = view.character;
        // The wing as StageBoard starts it: the hero flies through the boards with the scroll.
        view.heroSprite.setAnim(12);
        h.inWingFlight = true;
        h.flightTick = 0;
        StageBoard.playState = 5;
        frames(2);
        int y = view.heroSprite.getY();
        int baseY = view.baseY;
        frames(10);
        // Over 10 frames the hero moves exactly as far as the view.
        assertEquals(view.baseY - baseY, view.heroSprite.getY() - y);
        // Flight ends by itself within 60 frames and play returns to state 1.
        for (int i = 0; h.inWingFlight && i < 60; i++) {
            frames(1);
        }
        assertFalse(h.inWingFlight);
        assertEquals(1, StageBoard.playState);
        land();
        int row = h.boardIndex;
        // A board made inactive under the hero drops it.
        st.boards[row].setActive(false);
        frames(1);
        assertEquals(-1, h.boardIndex);
        land();
        assertTrue(h.boardIndex > row);
        // Down is refused while the row below is still under the screen's edge (the hero would
        // drop out of sight); held, the hero drops once the scroll brings that row in.
        // The row just under the edge is made a plain board, as the random layout may hold
        // anything there.
        row = (view.baseY + 132) / 32 + 1;
        st.rowTypes[row] = 0;
        st.boards[row].setActive(true);
        view.heroSprite.setPosition(st.boards[row].getX(), standY(st, row));
        h.boardIndex = row;
        h.pose = 5;
        // A single press is refused while that row is out of view.
        press(-2);
        frames(1);
        assertEquals(row, h.boardIndex);
        // Held for up to 60 frames until the hero drops.
        canvas.keyPressed(-2);
        for (int i = 0; h.boardIndex == row && i < 60; i++) {
            frames(1);
        }
        canvas.keyReleased(-2);
        // Once the hero has dropped, the next row stands above the view's bottom edge at baseY +
        // 320.
        assertTrue(h.boardIndex != row && standY(st, row + 1) < view.baseY + 320);
    }
}
