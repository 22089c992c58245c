/*
 * Keeps the game's shared state in one instance, published through the static instance field, next
 * to static screen ids. It persists progress in a single RecordStore record and builds the paged
 * text used by the story, the tutorial and the in-play messages. It drives a music channel and an
 * effects channel through MMAPI players, and it runs the end-of-level flow. On each frame a result
 * method draws its word and counts ticks until finishLevel ranks the score or unlocks progress,
 * saves and switches screen. The first failure of a level instead goes to screen 49, whose
 * purchase methods lead back into play.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/** Shared game state: screen ids, cursors, progress, text, sound, records and the level results. */
public final class GameState {
    /**
     * The one RecordStore holding the save. Every open here passes true, so the store is created
     * on first use.
     */
    private static final String STORE = "save";

    // Screens
    public static byte scene;
    public static byte previousScene;
    public static byte targetScene;
    public static int nextScene = -1;
    public static int gameMode;
    public static int hudStyle;
    public static boolean initialized;
    public static int recordCount;
    public static GameState instance;

    public GameView view;
    public int keyCode;
    public int frameCounter;
    public int menuIndex;
    /**
     * Entries on the current screen's menu, set by resetMenu; 0 for screens without one.
     */
    public int menuSize;
    public boolean needsUpdate;
    public boolean settingsChanged;
    public Random random = new Random();

    // Selection and progress (true = locked)
    public int chapter;
    public int slot;
    public int level;
    public int season;
    /**
     * The lock and visit tables are sized 4, 4 and 7 to match the loop bounds in saveRecord,
     * loadRecord and resetLocks. Changing a size changes the record layout too.
     */
    public boolean[] chapterLocked = new boolean[4];
    public boolean[][] stageLocked = new boolean[4][4];
    public boolean[][][] visited = new boolean[4][4][7];
    public boolean hasSave;
    /**
     * Mode 1 best scores, highest first; finishLevel inserts into this order and drops the last
     * entry.
     */
    public int[] rankScores = new int[5];

    // Level
    public int tier = 3;
    public int maxHearts = 3;
    public int hearts = 3;
    public int score;
    public int combo;
    public int coins;
    public int stars;
    public boolean bossReady;
    public int direction;
    public int turns;

    // Text: textPages[page][line], drawn from (drawX, startY) inside
    // textClipY..textClipY+viewHeight
    public String[][] textPages;
    public int pageIndex;
    public int pageEnd;
    public int scrollY;
    public int viewHeight;
    public int textClipY;
    public int startY;
    public int drawX;
    public int textMode;
    public int tutorialStep;
    public int tutorialTick;
    public int endingStep;
    public int endingTimer;
    public Dialogue dialogue;
    private Hashtable messageStartPages;

    // Sound
    public boolean soundOn;
    public int currentMusic;
    public Player musicPlayer;
    public Player soundPlayer;

    // Screen 49
    public int sendStatus = 1;
    /**
     * One-element arrays, so the SmsSender below receives the same array objects, not copies of
     * the values.
     */
    public int[] points = new int[1];
    public int[] cost = { 2 };
    public int[] currentPage = new int[1];
    public int[] totalPages = new int[1];
    public SmsChoice dialog = new SmsChoice();
    public SmsSender sequence = new SmsSender(points, cost, dialog);

    private int resultTick;
    private boolean offered;

    /**
     * Sets new-game locks before loading, so a missing record leaves chapter 0, stage 0 open. All
     * three loads read the same record, each keeping its own part.
     */
    public GameState() {
        instance = this;
        resetLocks();
        loadRecord((byte) 1);
        loadRecord((byte) 3);
        loadRecord((byte) 11);
    }

    /**
     * Boxes overlap horizontally when the centre distance is under half the summed widths: x 100
     * and 115 with widths 20 give 30 < 40. Vertically, each top must lie above the other's bottom.
     * Touching edges do not count.
     */
    public static boolean collide(AnimSprite a, AnimSprite b) {
        // Sprites are anchored at the bottom centre.
        return a.isActive() && b.isActive()
                && Math.abs(a.getX() - b.getX()) * 2 < a.getWidth() + b.getWidth()
                && a.getY() - a.getHeight() < b.getY() && b.getY() - b.getHeight() < a.getY();
    }

    public static void openUrl(String url) {
        try {
            // A failed platform request is only printed; the caller learns nothing of it.
            _Project.midlet.platformRequest(url);
        } catch (Exception e) {
            System.out.println("openUrl error!");
        }
    }

    public void setScene(byte next) {
        // Only one step back is remembered; the new scene then determines menuSize.
        previousScene = scene;
        scene = next;
        resetMenu();
    }

    public void resetMenu() {
        menuIndex = 0;
        switch (scene) {
        case 5:
            menuSize = 6;
            break;
        case 23:
        case 27:
        case 37:
        case 39:
            menuSize = 2;
            break;
        case 43:
            // Scene 43's menu has one more entry in mode 0.
            menuSize = gameMode == 0 ? 5 : 4;
            break;
        default:
            menuSize = 0;
            break;
        }
    }

    public void clearState() {
        // Per-level counters go back to zero; progress, hearts and sound are left alone.
        score = 0;
        pageIndex = 0;
        scrollY = 0;
        tutorialStep = 0;
        endingStep = 0;
        endingTimer = 0;
        turns = 0;
        resultTick = 0;
        // Loading (7) comes before every level: a new level may offer the revive again.
        if (scene == 7) {
            offered = false;
        }
    }

    public void refresh() {
        needsUpdate = false;
    }

    /** Writes the whole record, the sound setting, progress and rank scores (only id 1 is used). */
    public void saveRecord(byte id) {
        // Layout, read back in the same order by loadRecord: two booleans, then per chapter its
        // lock and per stage a lock and 7 visited flags, then 5 ints. That is 2 + 4 × (1 + 4 × 8)
        // = 134 one-byte booleans plus 20 bytes, 154 in all.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBoolean(soundOn);
            out.writeBoolean(hasSave);
            for (int c = 0; c < 4; c++) {
                out.writeBoolean(chapterLocked[c]);
                for (int s = 0; s < 4; s++) {
                    out.writeBoolean(stageLocked[c][s]);
                    for (int k = 0; k < 7; k++) {
                        out.writeBoolean(visited[c][s][k]);
                    }
                }
            }
            for (int i = 0; i < rankScores.length; i++) {
                out.writeInt(rankScores[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore(STORE, true);
            // The first save adds the record, which gets id 1 in a new store; later saves
            // overwrite id 1.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            recordCount = rs.getNumRecords();
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println("save error!");
        }
    }

    /** Reads back one part of the record: 1 the sound setting, 3 progress, 11 rank scores. */
    public void loadRecord(byte id) {
        // The whole record is read each time and only the requested id's fields are kept. Every
        // read must therefore follow saveRecord's order, even for the skipped parts.
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE, true);
            recordCount = rs.getNumRecords();
            byte[] data = recordCount > 0 ? rs.getRecord(1) : null;
            rs.closeRecordStore();
            // With no record yet, every field keeps its current value.
            if (data == null) {
                return;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            boolean sound = in.readBoolean();
            if (id == 1) {
                soundOn = sound;
            }
            boolean progress = id == 3;
            boolean save = in.readBoolean();
            if (progress) {
                hasSave = save;
            }
            for (int c = 0; c < 4; c++) {
                boolean b = in.readBoolean();
                if (progress) {
                    chapterLocked[c] = b;
                }
                for (int s = 0; s < 4; s++) {
                    b = in.readBoolean();
                    if (progress) {
                        stageLocked[c][s] = b;
                    }
                    for (int k = 0; k < 7; k++) {
                        b = in.readBoolean();
                        if (progress) {
                            visited[c][s][k] = b;
                        }
                    }
                }
            }
            for (int i = 0; i < rankScores.length; i++) {
                int v = in.readInt();
                if (id == 11) {
                    rankScores[i] = v;
                }
            }
        } catch (Exception e) {
            System.out.println("load error!");
        }
    }

    /** New game: everything locked but chapter 0 stage 0, no step seen; the save now exists. */
    public void resetProgress() {
        resetLocks();
        hasSave = true;
        chapter = 0;
        slot = 0;
        level = 0;
        season = 0;
        // Saved at once, so the old progress in the store is replaced.
        saveRecord((byte) 1);
    }

    private void resetLocks() {
        for (int c = 0; c < 4; c++) {
            // Only chapter 0 and its stage 0 start open: stage [0][1] is locked because s != 0.
            chapterLocked[c] = c != 0;
            for (int s = 0; s < 4; s++) {
                stageLocked[c][s] = c != 0 || s != 0;
                for (int k = 0; k < 7; k++) {
                    visited[c][s][k] = false;
                }
            }
        }
    }

    /**
     * Reads /text/id.txt (UTF-8): pages are separated by blank lines, each line is wrapped to the
     * width its screen leaves. A line "@season level n" starts message n of that level on an even
     * page (text 20), so its first page shows the left portrait.
     */
    public void loadText(int id) {
        // Each case sets the wrap width and the box geometry in pixels; a field a case does not
        // set keeps its earlier value, as startY and drawX do for text 20.
        int width = 210;
        int lh = Screen.lineHeight;
        switch (id) {
        case 11:
            startY = textClipY = 225;
            viewHeight = 3 * lh;
            width = 150;
            break;
        case 12:
            startY = textClipY = 245;
            drawX = 10;
            viewHeight = 3 * lh;
            width = 160;
            break;
        case 15:
            // No substring is ever wider than this, so lines are not wrapped.
            width = Integer.MAX_VALUE;
            break;
        case 20:
            // drawSpeechBubble places these on screen 11
            viewHeight = 3 * lh;
            width = 150;
            break;
        case 21:
            startY = textClipY = 230;
            drawX = 15;
            viewHeight = 80;
            break;
        default:
            startY = textClipY = 40;
            drawX = 15;
            viewHeight = 220;
            break;
        }
        String text = readText("/text/" + id + ".txt");
        Vector pages = new Vector();
        Vector lines = new Vector();
        messageStartPages = new Hashtable();
        int begin = 0;
        // The <= lets the loop reach the empty segment after a final newline, which then closes
        // the last page like a blank line.
        while (begin <= text.length()) {
            int end = text.indexOf('\n', begin);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(begin, end).trim();
            begin = end + 1;
            // Text lines go into the current page. Blank lines and '@' lines fall through and
            // close it.
            if (line.length() > 0 && line.charAt(0) != '@') {
                wrap(line, width, lines);
                continue;
            }
            // Consecutive blank lines add no empty pages, because a page is emitted only when it
            // has lines.
            if (lines.size() > 0) {
                String[] page = new String[lines.size()];
                lines.copyInto(page);
                pages.addElement(page);
                lines = new Vector();
            }
            if (line.length() > 0) {
                // Padding keeps message starts on even indices: with 3 pages so far, an empty page
                // 3 is added and the message starts at page 4.
                if (pages.size() % 2 == 1) {
                    pages.addElement(new String[0]);
                }
                // The key is the rest of the line, e.g. "@1 2 0" gives "1 2 0", the same form
                // startMessage builds.
                messageStartPages.put(line.substring(1).trim(), new Integer(pages.size()));
            }
        }
        textPages = new String[pages.size()][];
        pages.copyInto(textPages);
        // By default every page is in range; startMessage narrows it.
        pageEnd = textPages.length;
        pageIndex = 0;
        scrollY = 0;
    }

    private String readText(String path) {
        StringBuffer buf = new StringBuffer();
        try {
            // A resource that cannot be opened or read is only printed; whatever was read so far,
            // possibly nothing, is returned, and empty text yields no pages.
            Reader in = new InputStreamReader(getClass().getResourceAsStream(path), "UTF-8");
            int c;
            while ((c = in.read()) != -1) {
                buf.append((char) c);
            }
            in.close();
        } catch (Exception e) {
            System.out.println("text " + path + " error!");
        }
        return buf.toString();
    }

    /**
     * Greedy wrap by characters: the span from begin grows one character at a time, and when it
     * first exceeds width, the span without that character becomes a line. With 12-pixel
     * characters and width 150, 12 fit (144) and the 13th (156) starts the next line. Words are
     * not kept whole, and the remainder is always added. Screen.font must be set before this runs.
     */
    private static void wrap(String s, int width, Vector out) {
        Font f = Screen.font;
        int begin = 0;
        for (int i = 1; i <= s.length(); i++) {
            if (f.substringWidth(s, begin, i - begin) > width) {
                out.addElement(s.substring(begin, i - 1));
                begin = i - 1;
            }
        }
        out.addElement(s.substring(begin));
    }

    /** Called every frame before the story/tutorial bubble: the story alternates sides by page. */
    public void alignStoryText() {
        if (scene == 3) {
            // Even pages, where messages start, sit at x 70, and odd pages at x 15; other screens
            // keep loadText's drawX.
            drawX = pageIndex % 2 == 0 ? 70 : 15;
        }
    }

    /** Starts in-play message n of the current stage (text 20), pages long. */
    public void startMessage(int n, int pages) {
        // The loaded text must contain this key; otherwise get returns null and the intValue call
        // throws.
        pageIndex = ((Integer) messageStartPages.get(season + " " + level + " " + n)).intValue();
        // pageEnd is exclusive: a 2-page message starting at page 4 shows pages 4 and 5.
        pageEnd = pageIndex + pages;
        scrollY = 0;
        turns = 0;
    }

    /** Counts the ticks of the running message; 1 and 3 keep the parity alternating. */
    public void turn(int n) {
        turns += n;
    }

    /** Scrolls the current page one pixel on while it has more text. */
    public void scrollDown() {
        // Scrolling stops at the page's text height minus the view height: 5 lines of 20 pixels in
        // a 60-pixel view stop at 40, and a page that fits never scrolls.
        if (scrollY < textPages[pageIndex].length * Screen.lineHeight - viewHeight) {
            scrollY++;
        }
    }

    public void scrollUp() {
        if (scrollY > 0) {
            scrollY--;
        }
    }

    // Channel 1 music (loops), channel 2 effects; a player that cannot be made is skipped.
    public void loadSound(byte channel, byte id) {
        // Stops and closes any player already on the channel, so a channel holds at most one.
        stopSound(channel);
        Player p = null;
        try {
            p = Manager.createPlayer(getClass().getResourceAsStream("/sound/" + id + ".mid"), "audio/midi");
            p.realize();
            p.prefetch();
            if (channel == 1) {
                // A loop count of -1 repeats the music without end; effects play once per start.
                p.setLoopCount(-1);
            }
        } catch (Exception e) {
            // A missing file or unsupported format leaves the channel empty, and playSound then
            // does nothing.
            p = null;
        }
        if (channel == 1) {
            musicPlayer = p;
            currentMusic = id;
        } else {
            soundPlayer = p;
        }
    }

    public void playSound(byte channel) {
        try {
            Player p = channel == 1 ? musicPlayer : soundPlayer;
            if (p != null) {
                p.start();
            }
        } catch (Exception e) {
            System.out.println("sound error!");
        }
    }

    public void stopSound(byte channel) {
        Player p = channel == 1 ? musicPlayer : soundPlayer;
        if (p != null) {
            try {
                p.stop();
            } catch (Exception e) {
                System.out.println("sound error!");
            }
            // close runs even when stop threw.
            p.close();
        }
        // Cleared in every case, so the channel needs loadSound before it can play again.
        if (channel == 1) {
            musicPlayer = null;
            currentMusic = 0;
        } else {
            soundPlayer = null;
        }
    }

    // Level results: called every frame while the stage's result is set.
    public void drawBonus() {
        // Reads the stage's live score rather than this class's score field.
        Painter.drawOutlinedString(view.graphics, "得分 " + view.stage.score, Screen.width / 2, 40,
                0, 0, 0xffffff, 0x833828, 17);
    }

    public void showSuccess() {
        if (showResult("过关了！")) {
            finishLevel(true);
        }
    }

    public void showFailure() {
        // The first failure opens the revive offer instead; offered stays true after a decline, so
        // the next call shows the failure word.
        if (!offered) {
            offerPurchase();
            return;
        }
        if (showResult("失败了")) {
            finishLevel(false);
        }
    }

    public void showTimeout() {
        if (showResult("太慢了")) {
            finishLevel(false);
        }
    }

    /** Draws the result word; true once it has been up for 20 frames. */
    private boolean showResult(String text) {
        Painter.drawOutlinedString(view.graphics, text, Screen.width / 2, Screen.height / 2, 0, 0,
                0xffffff, 0x833828, 17);
        // Pre-increment makes the 21st call the first to return true.
        return ++resultTick > 20;
    }

    /** Records the result once, saves, then goes to loading (-> map or menu) or to the ending. */
    private void finishLevel(boolean won) {
        resultTick = 0;
        offered = false;
        boolean ending = false;
        // Mode 1 only ranks the score; other modes unlock progress on a win, and a loss changes
        // nothing before the save.
        if (gameMode == 1) {
            score = view.stage.score;
            // Ranks 90, 70, 50, 30, 10 with score 60: i stops at 2, 50 and 30 shift down, 10
            // drops, giving 90, 70, 60, 50, 30. A tie never goes above the existing score.
            for (int i = 0; i < rankScores.length; i++) {
                if (score > rankScores[i]) {
                    for (int j = rankScores.length - 1; j > i; j--) {
                        rankScores[j] = rankScores[j - 1];
                    }
                    rankScores[i] = score;
                    break;
                }
            }
        } else if (won) {
            hasSave = true;
            // Progress follows season and level: levels 0 to 2 open the next stage, level 3 opens
            // the next chapter and its stage 0, and level 3 of season 3 leads to the ending.
            if (level < 3) {
                stageLocked[season][level + 1] = false;
            } else if (season < 3) {
                chapterLocked[season + 1] = false;
                stageLocked[season + 1][0] = false;
            } else {
                ending = true;
            }
        }
        saveRecord((byte) 1);
        view.switchScene(ending ? (byte) 33 : (byte) 7);
    }

    // Screen 49: the SMS revive offer when the hearts are gone.
    private void offerPurchase() {
        // Marks the offer as made for this level. The pages pair shows the points held against the
        // cost.
        offered = true;
        sendStatus = 1;
        currentPage[0] = points[0];
        totalPages[0] = cost[0];
        dialog.setSelection((byte) 0);
        targetScene = 49;
        view.switchScene((byte) 49);
    }

    /** Declines: back to play, where showFailure then ends the level. */
    public void closeMessage() {
        sequence.setActive(false);
        targetScene = 11;
        view.switchScene((byte) 11);
    }

    /** Sends the next message; GameView sets sendStatus 3 when the sender is done. */
    public void confirmMessage() {
        sendStatus = 2;
        // Shows the count this send reaches, capped at the cost: 1 point with cost 2 shows 2.
        currentPage[0] = Math.min(points[0] + 1, cost[0]);
        sequence.start(1);
    }

    /** Grants the revive only when the messages paid cover the cost. */
    public void applyPurchase() {
        // With too few points nothing changes and the offer screen stays.
        if (points[0] < cost[0]) {
            return;
        }
        // Only the cost is spent: 3 points with cost 2 leave 1.
        points[0] -= cost[0];
        hearts = maxHearts;
        offered = false;
        // Clearing the failure and transition flags and setting playState 1 resumes the level.
        // Because offered was cleared, a later loss can offer the revive again.
        view.stage.failure = false;
        view.stage.transitioning = false;
        StageBoard.playState = 1;
        closeMessage();
    }
}
