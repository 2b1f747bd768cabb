/*
 * Debug logging that prints to standard output only while enabled is set. check logs a message
 * when its condition is false, and onActorActivated counts activations whether or not logging is
 * on.
 */
package unnamed;

/**
 * 调试输出，默认关闭。
 */
public final class DebugLog {
    public static boolean enabled = false;
    public static boolean traceKeys = false;
    public static int activeCount;

    public static final void check(boolean condition, String message) {
        if (!condition) {
            log("CHECK FAILED: " + message);
        }
    }

    public static final void log(String message) {
        if (enabled) {
            System.out.println(message);
        }
    }

    public static final void onActorActivated() {
        activeCount++;
        if (enabled) {
            log(" ++ _active_actors_count " + activeCount);
        }
    }
}
