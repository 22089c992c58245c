/** The selection of the purchase screen: 1 = go on (buy, or send the next message), 0 = close. */
public final class SmsChoice {
    /**
     * Starts at 0 and is set by SmsSender.isDone once a send has ended.
     */
    private byte selection;

    public byte getSelection() {
        return selection;
    }

    public void setSelection(byte selection) {
        this.selection = selection;
    }
}
