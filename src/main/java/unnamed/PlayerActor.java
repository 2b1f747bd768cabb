package unnamed;

/**
 * 主角。属性 stats：1/2 生命/上限，3/4 体力/上限，5 攻击，6 防御，7/15 经验/升级所需，19 等级，37 手雷。
 * fixedX/fixedY 为本关起点（复活处）。
 */
public final class PlayerActor extends Actor {
    public static int score;
    public static short[] ammo = new short[4];
    public int fixedX;
    public int fixedY;
    public int protectTime;
    private int state;   // 0 正常，1 倒下

    public final void init() {
        fixedX = posX;
        fixedY = posY;
        protectTime = 0;
        state = 0;
        if (stats[2] == 0) {
            stats[2] = 100;
            stats[4] = 50;
            stats[5] = 10;
            stats[6] = 2;
            stats[15] = 100;
            stats[19] = 1;
            resetStats();
        }
    }

    // 生命、体力回满，手雷至少 3 个
    public final void resetStats() {
        stats[1] = stats[2];
        stats[3] = stats[4];
        if (stats[37] < 3) {
            stats[37] = 3;
        }
        state = 0;
        protectTime = 0;
    }

    public final void setState(int s) {
        state = s;
        setAction(s == 0 ? 0 : 4);
    }

    // 方向键移动（按住），#键打开属性页
    public final void think() {
        if (state != 0) {
            halt();
            return;
        }
        int keys = InputManager.keyState;
        int dx = (keys & 8) != 0 ? 1 : (keys & 4) != 0 ? -1 : 0;
        int dy = (keys & 2) != 0 ? 1 : (keys & 1) != 0 ? -1 : 0;
        speedX = dx * 3 << 8;
        speedY = dy * 2 << 8;
        if (dx != 0) {
            setDirection(dx);
        }
        setAnimation(dx != 0 || dy != 0 ? 1 : 0, -1, false);
        if (protectTime > 0) {
            protectTime--;
        }
        if (InputManager.isPressed(128)) {
            InputManager.clear();
            halt();
            GameCanvas.changeScreen(20);
        }
    }
}
