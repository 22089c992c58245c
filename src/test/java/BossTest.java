import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Bosses, story steps in play, challenge mode and the ending, through the real MIDlet. One
 * MIDlet runs for the class; each test starts on the main menu or the map.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BossTest {
    static MainCanvas canvas;
    static GameState gs;
    static Image frame;

    @BeforeClass
    public static void startGame() throws Exception {
        canvas = HeadlessGame.startAtMainMenu();
        gs = GameState.instance;
    }

    static void press(int key) {
        HeadlessGame.press(canvas, key);
    }

    static void frames(int n) throws Exception {
        HeadlessGame.frames(canvas, n);
    }

    /** From the main menu or the map: continue, unlock every stage, choose (y, x), load, play. */
    static GameView play(int y, int x) throws Exception {
        // From the main menu (5), -2 and fire lead to the map (9).
        if (GameState.scene == 5) {
            press(-2);
            press(-5);
            HeadlessGame.framesUntil(canvas, 9, 200);
        }
        // Unlocked first, so that any (y, x) can be chosen.
        for (int c = 0; c < 4; c++) {
            gs.chapterLocked[c] = false;
            for (int s = 0; s < 4; s++) {
                gs.stageLocked[c][s] = false;
            }
        }
        // Each -4 moves the chapter on; more than 4 presses means it is not moving, and the
        // message names the screen.
        for (int i = 0; gs.chapter != y; i++) {
            assertTrue("screen " + GameState.scene, i < 4);
            press(-4);
        }
        press(-5);
        for (int i = 0; gs.slot != x; i++) {
            assertTrue("screen " + GameState.scene, i < 4);
            press(-4);
        }
        press(-5);
        // Scene 11 is play; loading may take up to 200 frames.
        HeadlessGame.framesUntil(canvas, 11, 200);
        return gs.view;
    }

    /** Runs frames until the start countdown has released the hero. */
    static void afterCountdown() throws Exception {
        for (int i = 0; StageBoard.playState != 1 && i < 60; i++) {
            frames(1);
        }
        assertEquals(1, StageBoard.playState);
    }

    /** The test's stand-in for climbing there: the view and the hero move onto board row. */
    static void standOn(int row) {
        GameView v = gs.view;
        AnimSprite b = v.stage.boards[row];
        b.setActive(true);
        v.baseY = b.getY() - 200;
        // The hero's y is the board's top plus 3: the board's y, less its height, plus 3.
        v.heroSprite.setPosition(b.getX(), b.getY() - b.getHeight() + 3);
        v.character.boardIndex = row;
        v.character.pose = 5;
        v.character.active = true;
    }

    /** Makes a row of the random layout one to stand on: a plain board with no item. */
    static void plainRow(int row) throws Exception {
        StageBoard st = gs.view.stage;
        st.rowTypes[row] = 0;
        // items is private, so it is reached by reflection; a row without an item is left as it
        // is.
        Field items = StageBoard.class.getDeclaredField("items");
        items.setAccessible(true);
        AnimSprite item = ((AnimSprite[]) items.get(st))[row];
        if (item != null) {
            item.setActive(false);
        }
    }

    /** Runs frames until a story step shows its bubble (three ticks after it starts). */
    static void untilBubble() throws Exception {
        // Both conditions are needed: playState 2 comes before the bubble, which needs bubbleDelay
        // of 3.
        for (int i = 0; StageBoard.playState != 2 || gs.view.stage.bubbleDelay < 3; i++) {
            assertTrue(i < 60);
            frames(1);
        }
    }

    /** Paints one frame (render, then the logic tick) and returns the colour at (x, y). */
    static int pixel(int x, int y) {
        // One 240x320 image is reused by every call.
        if (frame == null) {
            frame = Image.createImage(240, 320);
        }
        // The paint also runs the logic tick, so each call moves the game on one frame.
        canvas.paint(frame.getGraphics());
        return colour(frame, x, y);
    }

    static int colour(Image img, int x, int y) {
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is dropped so that colours compare as 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }

    /** Fire keeps shooting at the boss, the hearts kept full, until play ends. */
    static void fightToEnd(int max) throws Exception {
        for (int i = 0; GameState.scene == 11; i++) {
            assertTrue("boss not beaten, lives " + gs.view.stage.bossLives, i < max);
            // Hearts are reset every frame, so the hero cannot lose the fight.
            gs.hearts = 3;
            // Fire on every third frame, pressed and released.
            if (i % 3 == 0) {
                press(-5);
            }
            frames(1);
        }
    }

    @Test
    public void bossIntroFightAndNextSeason() throws Exception {
        GameView v = play(0, 3);
        StageBoard boss = v.stage;
        // The spring boss of chapter 0, slot 3, starts with 12 lives.
        assertEquals(12, boss.bossLives);
        afterCountdown();
        standOn(v.stage.rowCount - 1);
        untilBubble();
        // The intro: hero on the left of page 0, the spring boss on the right of page 1.
        assertEquals(2, StageBoard.playState);
        assertEquals(3, v.stage.scriptStep);
        assertFalse(v.stage.bossEngaged);
        // The top-left colour of the speaker's head image shows at (15, 15) for the hero and at
        // (220, 15) for the boss on the right.
        assertEquals(colour(v.headHeroImage, 0, 0), pixel(15, 15));
        press(-5);
        untilBubble();
        assertEquals(colour(v.headBossSpring, 0, 0), pixel(240 - 15 - 5, 15));
        // At most 5 more fire presses to page through the intro.
        for (int i = 0; StageBoard.playState == 2 && i < 5; i++) {
            press(-5);
        }
        assertTrue(v.stage.bossEngaged);
        assertTrue(gs.visited[0][3][3]);
        // Paused, the boss and its shots wait: the frozen hero keeps its hearts.
        gs.hearts = 3;
        // -22 pauses the fight for 300 frames, and fire resumes it.
        press(-22);
        frames(300);
        assertEquals(3, gs.hearts);
        press(-5);
        // The boss loses lives to the hero's bullets and is beaten at 0.
        fightToEnd(600);
        assertEquals(0, boss.bossLives);
        HeadlessGame.framesUntil(canvas, 9, 100);
        // Beating the first boss unlocks chapter 1 and its first stage.
        assertFalse(gs.chapterLocked[1]);
        assertFalse(gs.stageLocked[1][0]);
    }

    @Test
    public void challengeHasRandomLongFastLevelsNoStepsAndRanks() throws Exception {
        // Tests run in name order on one MIDlet, so this one may start on the map, and -22 goes
        // back from there first.
        if (GameState.scene == 9) {
            press(-22);
        }
        press(-5);
        HeadlessGame.framesUntil(canvas, 37, 10);
        gs.hasSave = true;
        // The random draw of season and stage: spring 2, whose wing tip is a story step.
        gs.random = new Random() {
            int n;

            public int nextInt(int bound) {
                return n++ == 0 ? 0 : 2;
            }
        };
        press(-2);
        press(-5);
        HeadlessGame.framesUntil(canvas, 11, 200);
        GameView v = gs.view;
        assertEquals(1, GameState.gameMode);
        assertEquals(0, gs.season);
        assertEquals(2, gs.level);
        // Challenge levels are 200 rows long.
        assertEquals(200, v.stage.rowCount);
        afterCountdown();
        assertEquals(-3, v.scrollStep);
        // At distance 100, with wings below, the scroll gets faster and no step starts; at 150 faster again.
        plainRow(97);
        // The row is made plain before the hero stands on it, since the random layout may put any
        // type of row there.
        standOn(97);
        for (int i = 0; v.stage.distance < 100; i++) {
            assertTrue(i < 40);
            frames(1);
            assertTrue(v.stage.scriptIdle);
            assertNotEquals(2, StageBoard.playState);
        }
        assertEquals(-5, v.scrollStep);
        plainRow(47);
        standOn(47);
        for (int i = 0; v.stage.distance < 150; i++) {
            assertTrue(i < 40);
            frames(1);
        }
        assertEquals(-6, v.scrollStep);
        StageBoard st = v.stage;
        st.score = 777;
        // Scene 5 means play has ended; 777 must then be the top rank score.
        HeadlessGame.framesUntil(canvas, 5, 300);
        assertEquals(st.score, gs.rankScores[0]);
        // Cleared and read back from record 11, so the score has to come from the record store.
        gs.rankScores[0] = 0;
        gs.loadRecord((byte) 11);
        assertEquals(st.score, gs.rankScores[0]);
    }

    @Test
    public void dropInLandsOnTheStartRowWhereSummerAndWinterIntrosWait() throws Exception {
        int[] seasons = {1, 3};
        for (int k = 0; k < seasons.length; k++) {
            GameView v = play(seasons[k], 0);
            int start = v.stage.rowCount - 1;
            // a board on the way down
            AnimSprite b = v.stage.boards[start - 2];
            b.setPosition(v.heroSprite.getX(), b.getY());
            b.setActive(true);
            untilBubble();
            // The hero falls past the board placed two rows up and lands on the start row.
            assertEquals(start, v.character.boardIndex);
            assertEquals(0, v.stage.scriptStep);
            for (int i = 0; StageBoard.playState == 2 && i < 6; i++) {
                press(-5);
            }
            assertTrue(gs.visited[seasons[k]][0][0]);
            // in-play menu, map
            press(-21);
            press(-2);
            press(-5);
            assertEquals(9, GameState.scene);
        }
    }

    @Test
    public void endingAfterTheLastBoss() throws Exception {
        GameView v = play(3, 3);
        afterCountdown();
        standOn(v.stage.rowCount - 1);
        untilBubble();
        for (int i = 0; StageBoard.playState == 2 && i < 6; i++) {
            press(-5);
        }
        assertTrue(v.stage.bossEngaged);
        fightToEnd(900);
        // Scene 33 is the ending.
        assertEquals(33, GameState.scene);
        // The four end pictures, each with its page of text 21, then 游戏结束 / 谢谢.
        assertEquals(4, gs.textPages.length);
        int lastStep = 0;
        while (GameState.scene == 33) {
            // endingStep moves on at most once a frame; pageIndex follows it for steps 0 to 3 and
            // is 0 at step 4.
            assertTrue(gs.endingStep == lastStep || gs.endingStep == lastStep + 1);
            lastStep = gs.endingStep;
            assertEquals(lastStep == 4 ? 0 : lastStep, gs.pageIndex);
            frames(1);
            assertTrue(lastStep < 5);
        }
        assertEquals(4, lastStep);
        assertEquals(5, GameState.scene);
    }

    @Test
    public void replayedBossFightsWithoutItsIntro() throws Exception {
        GameView v = play(1, 3);
        // The intro of the summer boss was seen on an earlier try.
        gs.visited[1][3][3] = true;
        afterCountdown();
        // With the intro marked seen, the fight starts from row 0 within 30 frames, and no story
        // step ever shows (playState stays 1).
        standOn(0);
        for (int i = 0; !v.stage.bossEngaged; i++) {
            assertTrue(i < 30);
            frames(1);
            assertEquals(1, StageBoard.playState);
        }
        fightToEnd(900);
        HeadlessGame.framesUntil(canvas, 9, 100);
        assertFalse(gs.chapterLocked[2]);
    }

    @Test
    public void storyStepShowsItsBubbleOnceAndPagesByFire() throws Exception {
        GameView v = play(0, 0);
        untilBubble();
        assertEquals(0, v.character.boardIndex);
        int huli = colour(v.headHuliImage, 0, 0);
        // The top-left colour of the huli head image shows at (15, 15) while that bubble is up.
        assertEquals(huli, pixel(15, 15));
        // Back does not pause a message.
        press(-22);
        assertEquals(2, StageBoard.playState);
        assertFalse(v.stage.pauseShown);
        int first = gs.pageIndex;
        press(-5);
        // Each fire turns exactly one page.
        assertEquals(first + 1, gs.pageIndex);
        for (int i = 0; StageBoard.playState == 2 && i < 6; i++) {
            press(-5);
        }
        assertEquals(1, StageBoard.playState);
        assertTrue(gs.visited[0][0][0]);
        // After the last page the bubble is gone.
        assertNotEquals(huli, pixel(15, 15));
        // Still on row 0, the step is not shown again.
        frames(5);
        assertTrue(v.stage.scriptIdle);
        assertEquals(1, StageBoard.playState);

        // Walking off, the hero is warned at the board's edge while it still stands on it.
        canvas.keyPressed(-4);
        // -4 stays held from keyPressed until keyReleased, and frames run in between.
        for (int i = 0; StageBoard.playState != 2; i++) {
            assertTrue(i < 40);
            frames(1);
        }
        canvas.keyReleased(-4);
        // Step 1 is the warning at the board's edge.
        assertEquals(1, v.stage.scriptStep);
        assertEquals(0, v.character.boardIndex);
        untilBubble();
        press(-5);
        assertTrue(gs.visited[0][0][1]);
    }
}
