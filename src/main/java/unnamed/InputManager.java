/*
 * Tracks key input as bit masks. setState records the keys held now and gathers newly pressed bits
 * into pending. tick moves those bits into pressed and counts held frames. isPressed combines
 * pressed with the keyState bits not currently held. tick must run once per frame before the game
 * reads input.
 */
package unnamed;

/**
 * 按键状态：keyState 为当前按下的键位，一帧内按下又松开的键仍算按下一帧。
 */
public final class InputManager {
    public static int keyState;
    private static int held;      // setState 记录的按住键位
    private static int pending;   // 上一帧以来新按下的键位
    private static int pressed;   // 本帧新按下的键位
    private static int holdTicks; // 按住的帧数（连发）

    // 原始键码 -> 键位
    public static final int mapKey(int keyCode) {
        switch (keyCode) {
            case -1:
            case '2':
                return 1;
            case -2:
            case '8':
                return 2;
            case -3:
            case '4':
                return 4;
            case -4:
            case '6':
                return 8;
            case '7':
                return 16;   // 换武器
            case '9':
                return 32;   // 急救包
            case '0':
                return 64;   // 手雷
            case '#':
                return 128;  // 属性页
            case -6:
                return 4096;
            case -7:
                return 8192;
            case -5:
            case '5':
                return 16384;
            default:
                return keyCode > 0 ? 1024 : 0;  // 其他键：只算“任意键”
        }
    }

    public static final void setState(int state) {
        // Only bits not already held count as new, so holding a key doesn't press it again.
        pending |= state & ~held;
        held = state;
    }

    public static final boolean isPressed(int mask) {
        // A key pressed and released inside one frame is gone from held but is still in pressed
        // after tick.
        return ((pressed | keyState & ~held) & mask) != 0;
    }

    public static final boolean isRepeated(int mask) {
        // Repeating starts once the key has been held for more than 6 ticks.
        return (held & mask) != 0 && holdTicks > 6;
    }

    public static final boolean anyKeyPressed() {
        // Mask -1 tests every bit.
        return isPressed(-1);
    }

    public static final void clear() {
        keyState = 0;
        pressed = 0;
        pending = 0;
    }

    public static final void clearKeys() {
        clear();
    }

    // 每帧开始调用
    public static final void tick() {
        pressed = pending;
        pending = 0;
        holdTicks = held != 0 ? holdTicks + 1 : 0;
    }
}
