/**
 * A single static boolean shared program-wide, false by default.
 */
public final class GameConfig {
    public static boolean soundEnabled;
}
