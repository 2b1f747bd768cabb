/*
 * Lazily created singleton with no state of its own; getInstance creates it on the first call.
 */
package unnamed;

/**
 * 游戏设置单例。
 */
public final class GameSettings {
    private static GameSettings instance;

    public static final GameSettings getInstance() {
        if (instance == null) {
            instance = new GameSettings();
        }
        return instance;
    }
}
