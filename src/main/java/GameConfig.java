public class GameConfig {
    public static boolean soundEnabled;
}
