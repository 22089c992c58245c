import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Screen 49, the SMS revive offer when the hearts are gone in play, through the real MIDlet: story
 * mode (continue) goes 5 -> 7 -> map 9 -> 7 -> play 11. The billing stand-in answers unpaid unless
 * a test sets SmsChannel.paid.
 */
public class PurchaseTest {
    private static MainCanvas canvas;
    private static GameState gs;

    @BeforeClass
    public static void toStory() throws Exception {
        canvas = HeadlessGame.startAtMainMenu();
        gs = GameState.instance;
        HeadlessGame.press(canvas, -2);
        // Down and fire choose row 1, continue, which is story mode.
        HeadlessGame.press(canvas, -5);
    }

    /** Plays on from wherever the last test left the game until the hearts run out and 49 is up. */
    private static void toOffer() throws Exception {
        // At most 3000 frames. Each test starts from wherever the last one left the game.
        for (int i = 0; GameState.scene != 49; i++) {
            if (i == 3000) {
                fail("no offer, screen " + GameState.scene);
            }
            // On the map, fire is pressed only once every 40 frames.
            if (GameState.scene == 9 && i % 40 == 39) {
                HeadlessGame.press(canvas, -5);
            } else if (GameState.scene == 11 && StageBoard.playState == 2) {
                HeadlessGame.press(canvas, -5);
            } else if (GameState.scene == 11 && StageBoard.playState == 1) {
                gs.hearts = 0; // the last heart is lost
            }
            HeadlessGame.frames(canvas, 1);
        }
        // sendStatus is 1 while the offer waits for a key.
        assertEquals(1, gs.sendStatus);
    }

    /** Presses a key on 49 and runs frames until the sender is done (sendStatus 3). */
    private static void sendWith(int key) throws Exception {
        HeadlessGame.press(canvas, key);
        // The frame after the key draws "第n条，共m条" with 发送中.
        assertEquals(2, gs.sendStatus);
        // At most 200 frames. The sleeps between frames give the sender time to finish.
        for (int i = 0; gs.sendStatus != 3; i++) {
            if (i == 200) {
                fail("the send never ended");
            }
            Thread.sleep(5);
            HeadlessGame.frames(canvas, 1);
        }
        assertEquals(49, GameState.scene);
    }

    /** Runs the frames after a decline: the failure stands and loading (7) follows, with no second offer. */
    private static void failureGoesOnToLoading() throws Exception {
        assertEquals(11, GameState.scene);
        for (int i = 0; GameState.scene != 7; i++) {
            // Fails if 49 comes up again or 200 frames pass.
            assertFalse("offered twice", i == 200 || GameState.scene == 49);
            HeadlessGame.frames(canvas, 1);
        }
        // A declined offer leaves the hearts at 0.
        assertEquals(0, gs.hearts);
    }

    @Test
    public void offerShowsText3ThatScrollsAndBackLetsTheFailureStand() throws Exception {
        toOffer();
        assertEquals("说明第一行，占位文字。", gs.textPages[0][0]);
        // Up at the top is a harmless mistake: nothing moves.
        HeadlessGame.press(canvas, -1);
        assertEquals(0, gs.scrollY);
        // 56 scrolls down to the end and 50 back to the top.
        HeadlessGame.press(canvas, 56);
        int end = gs.scrollY;
        assertTrue(end > 0);
        HeadlessGame.press(canvas, -2);
        assertEquals("no scrolling past the end", end, gs.scrollY);
        HeadlessGame.press(canvas, 50);
        assertEquals(0, gs.scrollY);

        HeadlessGame.press(canvas, -22);
        failureGoesOnToLoading();
        HeadlessGame.framesUntil(canvas, 9, 100);
    }

    @Test
    public void unpaidSendShowsFailedAndNeverGrants() throws Exception {
        toOffer();
        sendWith(-21);
        assertEquals("第1条，共2条", 1, gs.currentPage[0]);
        assertEquals(2, gs.totalPages[0]);
        assertEquals("发送失败", 2, gs.sequence.getStatus());
        // An unpaid send counts no message.
        assertEquals(0, gs.points[0]);
        // After a failed send, confirm only closes the offer.
        HeadlessGame.press(canvas, -21);
        failureGoesOnToLoading();
    }

    @Test
    public void paidMessagesRestoreTheHeartsAndPlayResumes() throws Exception {
        toOffer();
        // Reset in finally, so later tests see unpaid even if an assertion fails.
        SmsChannel.paid = true;
        try {
            sendWith(-21);
            assertEquals("发送成功", 1, gs.sequence.getStatus());
            assertEquals(1, gs.points[0]);
            // One message of two paid: confirm sends the next one instead of granting.
            sendWith(-21);
            assertEquals(2, gs.currentPage[0]);
            // points counts paid messages. Nothing is granted until confirm after the second.
            assertEquals(2, gs.points[0]);
            assertEquals(0, gs.hearts);
            HeadlessGame.press(canvas, -21);
        } finally {
            SmsChannel.paid = false;
        }
        assertEquals(11, GameState.scene);
        // The grant restores the hearts to the maximum and clears the count.
        assertEquals(gs.maxHearts, gs.hearts);
        assertEquals(0, gs.points[0]);
        assertEquals(1, StageBoard.playState);
        // 30 more frames without failure show the latch was cleared.
        HeadlessGame.frames(canvas, 30);
        assertEquals(11, GameState.scene);
        assertFalse(gs.view.stage.failure);
    }
}
