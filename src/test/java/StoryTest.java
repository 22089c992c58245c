import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Story mode through the real MIDlet: new game, story, loading, tutorial, map and continue. */
public class StoryTest {
    private static MainCanvas canvas;
    private static GameState gs;

    @BeforeClass
    public static void startGame() throws Exception {
        canvas = HeadlessGame.startAtMainMenu();
        gs = GameState.instance;
    }

    /** Every test starts on the main menu, cursor on its first row. */
    @Before
    public void toMainMenu() throws Exception {
        // Jumps straight to the main menu. Two frames let it settle.
        GameState.targetScene = 5;
        gs.view.switchScene((byte) 5);
        frames(2);
    }

    private static void key(int code) throws Exception {
        HeadlessGame.press(canvas, code);
        frames(1);
    }

    private static void tap(int x, int y) throws Exception {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
        frames(1);
    }

    private static void frames(int n) throws Exception {
        HeadlessGame.frames(canvas, n);
    }

    private static void until(int scene) throws Exception {
        HeadlessGame.framesUntil(canvas, scene, 600);
    }

    /** A private GameView field. */
    private static Object field(String name) throws Exception {
        // The field is private and read by reflection.
        java.lang.reflect.Field f = GameView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(gs.view);
    }

    /** The stored progress record: [sound, hasSave, per season: locked, per stage: locked + 7 visited]. */
    private static byte[] record() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("save", false);
        byte[] data = rs.getRecord(1);
        rs.closeRecordStore();
        return data;
    }

    /** Main menu [0] -> 37 -> 38 -> yes. */
    private static void newGame() throws Exception {
        key(-5);
        assertEquals(37, GameState.scene);
        key(-5);
        assertEquals(38, GameState.scene);
        key(-5);
        assertEquals(3, GameState.scene);
    }

    @Test
    public void newGameOverwritesTheSavedProgressAndStartsTheStory() throws Exception {
        // An earlier save with a stage opened and a story step seen.
        gs.stageLocked[0][1] = false;
        gs.chapterLocked[1] = false;
        gs.visited[0][0][0] = true;
        gs.saveRecord((byte) 1);
        // New game must set the mode back to 0.
        GameState.gameMode = 1;
        newGame();
        assertEquals(0, GameState.gameMode);
        assertTrue(gs.hasSave);
        assertFalse(gs.chapterLocked[0]);
        assertTrue(gs.chapterLocked[1]);
        assertTrue(gs.stageLocked[0][1]);
        assertFalse(gs.visited[0][0][0]);
        // season c starts at 2 + 33c: its lock, then per stage its lock and 7 visited flags
        byte[] saved = record();
        assertEquals(1, saved[1]);
        // Season 0's lock, stage 0's lock and its first visited flag are all cleared.
        assertArrayEquals(new byte[] {0, 0, 0}, new byte[] {saved[2], saved[3], saved[4]});
        // Stage s of season c is at 2 + 33c + 1 + 8s, so stage 1 of season 0 is byte 11. The
        // season's own lock comes first, then 4 * 8 bytes for its stages, 33 in all.
        assertEquals(1, saved[2 + 1 + 8]);
        assertEquals(1, saved[2 + 33]);
    }

    @Test
    public void storyHoldsAtEachSpeechWhereFirePagesThenLoadsTheTutorialQuestion() throws Exception {
        newGame();
        Dialogue story = gs.dialogue;
        assertEquals(338, story.animation.getFrameCount());
        // The frames where the story waits for fire. The animation must never pass one unpaged.
        int[] holds = {176, 293, 298, 319, 336};
        for (int page = 0; page < holds.length; page++) {
            while (story.animation.getFrame() != holds[page]) {
                assertTrue(story.animation.getFrame() < holds[page]);
                frames(1);
            }
            // Five more frames show it holds.
            frames(5);
            assertEquals("held", holds[page], story.animation.getFrame());
            assertEquals(page, gs.pageIndex);
            // even pages beside the left speaker, odd ones beside the right
            assertEquals(page % 2 == 0 ? 70 : 15, gs.drawX);
            key(-5);
        }
        until(7);
        // previousScene 3 is what routes loading on to 22.
        assertEquals(3, GameState.previousScene);
        until(22);
    }

    @Test
    public void backSkipsTheStoryAndLoadingFlipsTheLeavesBeforeRoutingByTheScreenBefore() throws Exception {
        newGame();
        frames(3);
        // Back skips the rest of the story straight to loading, 7.
        key(-22);
        frames(1);
        assertEquals(7, GameState.scene);
        assertEquals(3, GameState.previousScene);
        // A shallow copy keeps the same sprite objects to check later.
        AnimSprite[] leaves = (AnimSprite[]) ((AnimSprite[]) field("loadLeafSprites")).clone();
        frames(5);
        // After 5 frames the first leaf has flipped and leaf 11 not yet.
        assertEquals(1, leaves[0].getFrame());
        assertEquals(0, leaves[11].getFrame());
        until(22);
        // the hero ran over every leaf before the loading screen routed 3 -> 22
        for (int i = 0; i < leaves.length; i++) {
            assertEquals(1, leaves[i].getFrame());
        }
        // no tutorial: loading again, then the map on its tiled background
        key(-22);
        assertEquals(7, GameState.scene);
        until(9);
        Image img = Image.createImage(240, 320);
        canvas.paint(img.getGraphics());
        int[] tile = new int[1];
        Image.createImage("/images/cover_ui_01.png").getRGB(tile, 0, 1, 0, 0, 1, 1);
        // More than a quarter of the screen, 19200 pixels, has the tile's colour.
        assertTrue(HeadlessGame.count(img, 0, 0, 240, 320, tile[0]) > 240 * 320 / 4);
    }

    @Test
    public void tutorialPagesWithItsStepsAsksAndRepeatsThenLeavesForTheMap() throws Exception {
        // Jumps straight to the tutorial question, 22.
        gs.view.switchScene((byte) 22);
        key(-5);
        assertEquals(23, GameState.scene);
        Animator teach = gs.view.animPlayer;
        assertEquals(86, teach.getFrameCount());
        runTutorialToQuestion(teach);
        // On the question after step 10, down picks entry 1, again.
        key(-2);
        assertEquals(1, gs.menuIndex);
        key(-5);
        // again: through loading back to step 0
        assertEquals(7, GameState.scene);
        until(23);
        assertEquals(0, gs.tutorialStep);
        runTutorialToQuestion(gs.view.animPlayer);
        // Up then down ends on entry 0.
        key(-1);
        key(-2);
        assertEquals(0, gs.menuIndex);
        key(-5);
        // Fire on entry 0 sets step 11. A second fire leaves through loading.
        assertEquals(11, gs.tutorialStep);
        key(-5);
        assertEquals(7, GameState.scene);
        until(9);

        // A later tutorial in the same run pages with its steps again.
        gs.view.switchScene((byte) 22);
        key(-5);
        runTutorialToQuestion(gs.view.animPlayer);
        key(-5);
        key(-5);
        until(9);
    }

    /** Fire on each of steps 0..9 turns the page with the step; each step loops its own frames. */
    private static void runTutorialToQuestion(Animator teach) throws Exception {
        // Frame range of each step. Steps 8 and 9 share 69..85.
        int[] first = {0, 5, 10, 14, 28, 37, 47, 62, 69, 69};
        int[] last = {4, 9, 13, 27, 36, 46, 61, 68, 85, 85};
        for (int step = 0; step < 10; step++) {
            assertEquals(step, gs.tutorialStep);
            assertEquals(step, gs.pageIndex);
            // For 20 frames each step stays within its own range.
            for (int i = 0; i < 20; i++) {
                frames(1);
                assertTrue(teach.getFrame() >= first[step] && teach.getFrame() <= last[step]);
            }
            key(-5);
        }
        assertEquals(10, gs.tutorialStep);
        frames(1);
    }

    @Test
    public void mapShowsTheNamesMovesByKeysAndTapsAndOnlyOpenStagesLeadToPlay() throws Exception {
        // Only season 0, season 1 and stage 0 of each are open.
        gs.resetProgress();
        gs.stageLocked[1][0] = false;
        gs.chapterLocked[1] = false;
        GameState.targetScene = 7;
        gs.view.switchScene((byte) 7);
        until(9);
        assertEquals("春之森林", gs.view.chapterNames[0]);
        assertEquals("鱼怪的池塘", gs.view.stageNames[0][3]);
        assertEquals("雪人城堡", gs.view.stageNames[3][3]);
        int offset = ((Integer) field("textOffset")).intValue();
        frames(3);
        // The text moves 2 pixels a frame: 3 frames, 6 pixels.
        assertEquals(offset - 6, ((Integer) field("textOffset")).intValue());

        // season 2 is locked: its stage mode takes only back
        key(-4);
        key(-4);
        assertEquals(2, gs.chapter);
        key(-5);
        assertTrue(((Boolean) field("selecting")).booleanValue());
        // Fire on a locked season's stage stays on the map.
        key(-5);
        assertEquals(9, GameState.scene);
        key(-22);
        assertFalse(((Boolean) field("selecting")).booleanValue());
        // season 0: stage 1 is locked, so the cursor stays on stage 0
        key(-1);
        key(-1);
        assertEquals(0, gs.chapter);
        key(-5);
        key(-4);
        assertEquals(0, gs.slot);

        // back out, then taps: a first tap selects season 1, a second chooses it; a tap on the
        // stage under the cursor (0) chooses that
        key(-22);
        tap(210, 150);
        assertEquals(1, gs.chapter);
        assertEquals(9, GameState.scene);
        tap(210, 150);
        assertTrue(((Boolean) field("selecting")).booleanValue());
        tap(175, 155);
        assertEquals(7, GameState.scene);
        assertEquals(1, gs.season);
        assertEquals(0, gs.level);
        until(11);
    }

    @Test
    public void continueReadsTheSavedLocksAndGoesThroughLoadingToTheMap() throws Exception {
        gs.resetProgress();
        gs.stageLocked[0][1] = false;
        gs.stageLocked[0][2] = false;
        gs.saveRecord((byte) 1);
        // what memory holds is not what continue shows
        gs.stageLocked[0][1] = true;
        gs.stageLocked[0][2] = true;
        gs.chapterLocked[3] = false;
        key(-2);
        key(-5);
        assertEquals(7, GameState.scene);
        assertEquals(0, GameState.gameMode);
        assertFalse(gs.stageLocked[0][2]);
        // Loading resets the season lock from the record.
        assertTrue(gs.chapterLocked[3]);
        until(9);
        key(-5);
        // Two rights from stage 0 reach stage 2.
        key(-4);
        key(-4);
        assertEquals(2, gs.slot);
        key(-5);
        assertEquals(2, gs.level);
        until(11);
    }

    @Test
    public void challengeRowStaysLockedToKeysAndTapsUntilASaveExists() throws Exception {
        gs.hasSave = false;
        gs.saveRecord((byte) 1);
        key(-5);
        assertEquals(37, GameState.scene);
        // Without a save, down does not leave row 0, and neither do taps on that row.
        key(-2);
        assertEquals(0, gs.menuIndex);
        tap(100, 165);
        tap(100, 165);
        assertEquals(37, GameState.scene);
        assertEquals(0, gs.menuIndex);
        // no on the restart question goes where the code says: init, the splash
        key(-5);
        key(-22);
        assertEquals(1, GameState.scene);

        gs.hasSave = true;
        gs.saveRecord((byte) 1);
        gs.view.switchScene((byte) 5);
        key(-5);
        // With a save, up reaches row 1, the challenge row, which sets mode 1.
        key(-1);
        assertEquals(1, gs.menuIndex);
        key(-5);
        assertEquals(1, GameState.gameMode);
        assertEquals(7, GameState.scene);
        until(11);
    }
}
