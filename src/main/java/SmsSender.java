/**
 * Sends purchase messages through SmsChannel on its own thread and counts the ones paid
 * (sent[0]) against the ones needed (needed[0]).
 */
public final class SmsSender implements Runnable {
    private static final String TEXT = "REVIVE";

    private int[] sent;
    private int[] needed;
    private SmsChoice choice;
    private int count;
    private volatile boolean active;
    private volatile boolean done;
    private volatile int step;
    private volatile int status;

    public SmsSender(int[] sent, int[] needed, SmsChoice choice) {
        this.sent = sent;
        this.needed = needed;
        this.choice = choice;
    }

    /**
     * done and status are reset before the thread starts, so isDone stays false until this run
     * ends.
     */
    public void start(int count) {
        this.count = count;
        done = false;
        status = 0;
        step = 1;
        active = true;
        new Thread(this).start();
    }

    public void run() {
        int result = 1;
        // count is only an upper bound: the loop stops once sent[0] reaches needed[0], and the
        // caller sees the shared count rise as messages go out.
        for (int i = 0; i < count && sent[0] < needed[0]; i++) {
            if (!SmsChannel.send(TEXT)) {
                // The first failure stops the loop; messages already sent stay counted.
                result = 2;
                break;
            }
            sent[0]++;
        }
        // status and step are written before the volatile done, so a thread that sees done also
        // sees them.
        status = result;
        step = 2;
        done = true;
    }

    /**
     * Asked by the game's own thread each frame; when the send has ended it also moves the choice
     * on (1 after a paid message), so a key handled on that thread cannot overwrite it.
     */
    public boolean isDone() {
        if (active && done) {
            choice.setSelection((byte) (status == 1 ? 1 : 0));
        }
        return active && done;
    }

    /** 0 idle, 1 sending, 2 finished. */
    public int getStep() {
        return step;
    }

    /** 1 sent, 2 failed. */
    public int getStatus() {
        return status;
    }

    /**
     * With active false, isDone returns false and no longer changes the choice.
     */
    public void setActive(boolean active) {
        this.active = active;
    }
}
