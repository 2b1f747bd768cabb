package unnamed;

/**
 * 主角。属性 stats：1/2 生命/上限，3/4 体力/上限，5 攻击，6 防御，7/15 经验/升级所需，19 等级，37 手雷。
 */
public final class PlayerActor extends Actor {
    public static int score;
    public static short[] ammo = new short[4];
    public int fixedX;
    public int fixedY;
    public int protectTime;
    private int state;

    public final void init() {
        fixedX = posX;
        fixedY = posY;
        protectTime = 0;
        state = 0;
    }

    public final void resetStats() {
    }

    public final void setState(int s) {
        state = s;
    }
}
