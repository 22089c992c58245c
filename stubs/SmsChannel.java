/**
 * Stand-in for the operator's SMS billing channel. No message is ever sent: send() answers
 * unpaid unless a test sets paid.
 */
public final class SmsChannel {
    public static boolean paid;

    public static boolean send(String text) {
        return paid;
    }
}
