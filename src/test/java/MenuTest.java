import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Main menu, rank, help and about, sound, pause and exit through the real MIDlet: one emulator
 * for the class, so the tests run in name order, each starting and ending on the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    /**
     * Shared by all tests because the class starts a single emulator. f_ replaces it after
     * restarting the MIDlet.
     */
    static MainCanvas canvas;
    static GameState gs;

    @BeforeClass
    public static void start() throws Exception {
        // Each test relies on the state the one before it left, such as the sound setting, the
        // saved scores and the cursor on row 0.
        canvas = HeadlessGame.startAtMainMenu();
        gs = GameState.instance;
    }

    static void key(int code) {
        HeadlessGame.press(canvas, code);
    }

    /**
     * A tap is a press followed by a release at the same point.
     */
    static void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }

    /** Back on 27/35/40 re-runs init: answer the sound question again and go on to the menu. */
    static void answerAndGoToMenu(int answer) throws Exception {
        // Only valid where Back has led to screen 1. The answer given here becomes the stored
        // sound setting.
        assertEquals(1, GameState.scene);
        key(answer);
        // Waits up to 500 frames for the title, 25. Fire then leaves it for the main menu, 5.
        HeadlessGame.framesUntil(canvas, 25, 500);
        key(-5);
        HeadlessGame.framesUntil(canvas, 5, 10);
    }

    /** Paints one frame into an image of our own and counts the pixels of one colour in a box. */
    static int count(int x, int y, int w, int h, int argb) {
        // The image is as big as the 240x320 screen, so the box is given in screen coordinates.
        Image img = Image.createImage(240, 320);
        canvas.paint(img.getGraphics());
        return HeadlessGame.count(img, x, y, w, h, argb);
    }

    static int colourOf(String image) throws Exception {
        int[] px = new int[1];
        // The image's top-left pixel is taken as the colour its drawn pixels are counted by.
        Image.createImage(image).getRGB(px, 0, 1, 0, 0, 1, 1);
        return px[0];
    }

    /** The first byte of the record is the sound setting. */
    static byte storedSound() throws Exception {
        // Opened with create set to false, this throws if no save has been written yet.
        RecordStore rs = RecordStore.openRecordStore("save", false);
        byte[] data = rs.getRecord(1);
        rs.closeRecordStore();
        return data[0];
    }

    @Test
    public void a_mainMenuMovesWrapsAndChoosesByKeysAndTaps() throws Exception {
        assertEquals(6, gs.menuSize);
        assertEquals(0, gs.menuIndex);
        // Up from the first row wraps to the last (0 -> 5), and down from the last wraps back to
        // 0.
        key(-1);
        assertEquals(5, gs.menuIndex);
        key(-2);
        assertEquals(0, gs.menuIndex);

        // A first tap selects the row, a second one chooses it; the key pressed before is not repeated.
        key(-2);
        // A tap at y 195 lands on row 4 of the six.
        tap(100, 195);
        assertEquals(5, GameState.scene);
        assertEquals(4, gs.menuIndex);
        tap(100, 195);
        assertEquals(39, GameState.scene);
        assertEquals(5, GameState.previousScene);
        assertEquals(2, gs.menuSize);
        // Back from 39 returns to previousScene, 5, and the menu is six rows again.
        key(-22);
        assertEquals(5, GameState.scene);
        assertEquals(6, gs.menuSize);

        // Fire on [0] opens 37.
        key(-5);
        assertEquals(37, GameState.scene);
        key(-22);
        assertEquals(5, GameState.scene);
    }

    @Test
    public void b_rankReadsTheFiveScoresFromTheRecordAndDrawsThem() throws Exception {
        int[] scores = {321, 250, 100, 20, 7};
        System.arraycopy(scores, 0, gs.rankScores, 0, 5);
        // The scores are written to the record and then cleared in memory, so the rank screen must
        // read them back from the store.
        gs.saveRecord((byte) 1);
        gs.rankScores = new int[5];

        tap(100, 130);
        tap(100, 130);
        assertEquals(35, GameState.scene);
        assertEquals(1, GameState.gameMode);
        assertArrayEquals(scores, gs.rankScores);
        // Big 16x16 digits end at x 200: three in the first row, one in the last.
        int digit = colourOf("/images/big_number.png");
        // 321 has three digits and the fifth score, 7, has one. Each digit is a full 16x16 block,
        // so 3 * 256 = 768 and 256. The rows are 30 pixels apart: 95 + 4 * 30 = 215.
        assertEquals(3 * 256, count(136, 95, 64, 16, digit));
        assertEquals(256, count(136, 215, 64, 16, digit));

        // Leaving rank lands on screen 1, not the menu.
        tap(230, 310);
        answerAndGoToMenu(-22);
    }

    @Test
    public void c_helpAndAboutPageScrollAndReturn() throws Exception {
        // Two ups from row 0 wrap to row 4, which opens 39.
        key(-1);
        key(-1);
        key(-5);
        assertEquals(39, GameState.scene);
        key(-5);
        assertEquals(29, GameState.scene);
        assertEquals(39, GameState.previousScene);
        assertEquals(3, gs.pageEnd);
        assertTrue(gs.textPages[0][0].startsWith("【操作】"));

        // The last page is longer than the view: the arrow shows until it is scrolled down.
        int arrow = colourOf("/images/pointer_dir.png");
        // Three page-rights from page 0 stop at page 2 (pageEnd 3). Paging does not wrap.
        key(-4);
        key(-4);
        key(-4);
        assertEquals(2, gs.pageIndex);
        assertEquals(152, count(116, 280, 16, 10, arrow));
        key(-2);
        // Scrolling stops at viewHeight - lineHeight, and a second down leaves it there.
        assertEquals(gs.viewHeight - Screen.lineHeight, gs.scrollY);
        assertEquals(0, count(116, 280, 16, 10, arrow));
        key(-2);
        assertEquals(gs.viewHeight - Screen.lineHeight, gs.scrollY);
        key(-1);
        assertEquals(0, gs.scrollY);
        key(-3);
        assertEquals(1, gs.pageIndex);

        key(-22);
        assertEquals(39, GameState.scene);
        // Down moves to entry 1 of 39's two entries, which opens 31.
        key(-2);
        key(-5);
        assertEquals(31, GameState.scene);
        assertTrue(gs.textPages[0][0].startsWith("【关于】"));
        // Unlike rank, this corner tap returns to 39.
        tap(230, 310);
        assertEquals(39, GameState.scene);
        key(-22);
        assertEquals(5, GameState.scene);
    }

    @Test
    public void d_soundSettingIsStoredAndMusicFollowsIt() throws Exception {
        // Three downs from row 0 reach row 3, the sound screen 27.
        for (int i = 0; i < 3; i++) {
            key(-2);
        }
        key(-5);
        assertEquals(27, GameState.scene);
        // Off, because b_ answered the sound question with -22.
        assertFalse(gs.soundOn);
        // Fire on row 0 turns sound on, starts track 2 and stores 1 in the record's first byte.
        key(-5);
        Player music = gs.musicPlayer;
        assertTrue(gs.soundOn);
        assertEquals(2, gs.currentMusic);
        assertEquals(Player.STARTED, music.getState());
        assertEquals(1, storedSound());

        // Row 1 turns sound off, closes the player and drops it, and stores 0.
        key(-2);
        key(-5);
        assertFalse(gs.soundOn);
        assertNull(gs.musicPlayer);
        assertEquals(Player.CLOSED, music.getState());
        assertEquals(0, storedSound());

        key(-1);
        // -21 chooses the row like fire does.
        key(-21);
        assertEquals(Player.STARTED, gs.musicPlayer.getState());
        assertEquals(1, storedSound());
        key(-22);
        // Answering -21 keeps sound on, which e_ expects.
        answerAndGoToMenu(-21);
    }

    @Test
    public void e_pausingOrHidingPausesTheMusicAndATapOrFireResumes() throws Exception {
        Player music = gs.musicPlayer;
        assertEquals(Player.STARTED, music.getState());
        // Minimised, the emulator pauses the MIDlet and starts it again when restored.
        MIDletAccess access = MIDletBridge.getMIDletAccess(_Project.midlet);
        access.pauseApp();
        access.startApp();
        // Pausing and restarting leaves the view suspended and the music not playing.
        assertTrue(gs.view.suspended);
        assertTrue(music.getState() != Player.STARTED);
        // While suspended, the top 100 rows are fully black: 240 * 100 = 24000 pixels.
        assertEquals(240 * 100, count(0, 0, 240, 100, 0xff000000));

        // Only fire or a tap resumes; the tap is not passed on to the menu row under it.
        key(-2);
        assertTrue(gs.view.suspended);
        tap(120, 160);
        assertFalse(gs.view.suspended);
        assertEquals(Player.STARTED, music.getState());
        // The cursor stays on row 0, so the tap only resumed.
        assertEquals(0, gs.menuIndex);

        // Another screen shown (a call) hides the canvas.
        Display display = Display.getDisplay(_Project.midlet);
        display.setCurrent(new Form("call"));
        display.setCurrent(canvas);
        // Leaves time for the display to hide and show the canvas before checking.
        Thread.sleep(200);
        assertTrue(gs.view.suspended);
        key(-5);
        assertFalse(gs.view.suspended);
        assertEquals(5, GameState.scene);
    }

    @Test
    public void f_exitEndsTheMidletAndTheNextStartReadsTheRecord() throws Exception {
        // Up from row 0 wraps to row 5, whose confirm screen 40 leads back to screen 1 on Back.
        key(-1);
        key(-5);
        assertEquals(40, GameState.scene);
        key(-22);
        answerAndGoToMenu(-21);

        key(-1);
        key(-5);
        _Project old = _Project.midlet;
        key(-5);
        // Gives the MIDlet time to be destroyed.
        Thread.sleep(300);
        assertNotSame(old, MIDletBridge.getCurrentMIDlet());

        // A new start in the same emulator keeps its in-memory record store.
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        // Waits up to 10 seconds for a new _Project instance that has created its canvas.
        long end = System.currentTimeMillis() + 10000;
        while ((_Project.midlet == old || _Project.midlet.canvas == null) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        canvas = _Project.midlet.canvas;
        canvas.stop();
        gs = GameState.instance;
        // The sound setting and top score come from the record written by d_ and b_.
        assertTrue(gs.soundOn);
        assertEquals(321, gs.rankScores[0]);
        // A key before the splash accepts it is ignored.
        assertTrue(gs.frameCounter < 20);
        // The splash has run fewer than 20 frames, so Back leaves screen 1 and the setting alone.
        key(-22);
        assertEquals(1, GameState.scene);
        assertTrue(gs.soundOn);
    }
}
