/*
 * The player actor reads InputManager each frame in think to fire with a per-weapon cooldown,
 * cycle weapons, throw grenades, use healing items and move, and opens the stats page from
 * gameplay. init stores the respawn point and, for a new game or empty stats, sets starting
 * values. hurt adds short invulnerability, and a fall is held in state 1 until the pay screen is
 * opened on the 20th frame. addScore also feeds experience and level-ups.
 */
package unnamed;

/**
 * 主角。属性 stats：1/2 生命/上限，3/4 体力/上限，5 攻击，6 防御，7/15 经验/升级所需，19 等级，37 手雷。
 * fixedX/fixedY 为本关起点（复活处）。新游戏（mode 0）回到初始属性。
 */
public final class PlayerActor extends Actor {
    public static int score;
    public static short[] ammo = new short[4];
    public int fixedX;
    public int fixedY;
    public int protectTime;
    private int state;   // 0 正常，1 倒下
    // 三种武器：伤害、射速（帧）、子弹速度；第一种不耗弹药
    private static final int[][] WEAPONS = {{10, 6, 8}, {8, 3, 10}, {25, 12, 7}};

    public final void init() {
        // Respawn point in fixed-point, taken from where the player was placed.
        fixedX = posX;
        fixedY = posY;
        protectTime = 0;
        state = 0;
        // Zero max life means stats were never set; mode 0 forces the reset even after loading a
        // save.
        if (stats[2] == 0 || GameCanvas.mode == 0) {
            stats[2] = 100;
            stats[7] = 0;
            stats[4] = 50;
            stats[5] = 10;
            stats[6] = 2;
            stats[15] = 100;
            stats[19] = 1;
            ammo[1] = 60;
            ammo[2] = 15;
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
        fallTime = 0;
        protectTime = 0;
    }

    public final void setState(int s) {
        state = s;
        fallTime = 0;
        setAction(s == 0 ? 0 : 4);
    }

    // 方向键移动（按住），开枪，7 换武器，0 手雷，9 急救包，#键打开属性页；倒下后打开复活计费
    public final void think() {
        if (state != 0) {
            halt();
            // Equal rather than at least, so the pay screen opens once per fall.
            if (++fallTime == 20) {
                PayManager.selectItem((byte) 1, false);
            }
            return;
        }
        int w = GameCanvas.weaponIndex;
        // Slot 3 mirrors the current weapon's ammo; weapon indices only reach 2.
        ammo[3] = ammo[w];
        if (cooldown > 0) {
            cooldown--;
        } else if ((InputManager.keyState & 16384) != 0 || InputManager.isPressed(16384)) {
            if (w == 0 || ammo[w] > 0) {
                if (w > 0) {
                    ammo[w]--;
                }
                // Damage adds attack: weapon 1 (8) with attack 10 deals 18.
                shoot(WEAPONS[w][0] + stats[5], WEAPONS[w][2], false, false);
                setAction(2);
                cooldown = WEAPONS[w][1];
            }
        }
        if (InputManager.isPressed(16)) {
            // Cycles 0, 1, 2, 0.
            GameCanvas.weaponIndex = (w + 1) % WEAPONS.length;
        }
        if (InputManager.isPressed(64) && stats[37] > 0) {
            stats[37]--;
            // Grenades ignore the fire cooldown and deal 40 plus attack.
            shoot(40 + stats[5], 6, false, true);
        }
        if (InputManager.isPressed(32) && PlayerProgress.itemCounts[0] > 0 && stats[1] < stats[2]) {
            PlayerProgress.itemCounts[0]--;
            // Heals 50 capped at max: 80 of 100 becomes 100.
            stats[1] = (short) Math.min(stats[2], stats[1] + 50);
        }
        int keys = InputManager.keyState;
        // Right wins over left and down over up when both are held.
        int dx = (keys & 8) != 0 ? 1 : (keys & 4) != 0 ? -1 : 0;
        int dy = (keys & 2) != 0 ? 1 : (keys & 1) != 0 ? -1 : 0;
        // 3 px per frame across and 2 in depth, as 768 and 512.
        speedX = dx * 3 << 8;
        speedY = dy * 2 << 8;
        if (dx != 0) {
            setDirection(dx);
        }
        // While a shot's cooldown runs, the shooting action is not replaced.
        if (cooldown == 0 || action != 2) {
            setAnimation(dx != 0 || dy != 0 ? 1 : 0, -1, false);
        }
        if (protectTime > 0) {
            protectTime--;
        }
        if (InputManager.isPressed(128) && GameCanvas.screen == 4) {
            // Input is cleared so the key does not act again on the new screen.
            InputManager.clear();
            halt();
            GameCanvas.changeScreen(20);
        }
    }

    // 主角由门安置，不保存关卡状态
    public final byte[][] saveFields() {
        return null;
    }

    // 受伤后短暂无敌；生命到 0 倒下
    public final void hurt(int damage) {
        if (protectTime > 0 || state != 0) {
            return;
        }
        super.hurt(damage);
        // Set even when the base method ignored the hit.
        protectTime = 20;
    }

    protected final void onKilled() {
        setState(1);
    }

    // 加分与经验，经验满升级
    public final void addScore(int points) {
        score += points;
        stats[7] += points;
        // At most one level per call, excess carried: 90 plus 30 with 100 needed leaves 20 and
        // raises the need to 150.
        if (stats[7] >= stats[15]) {
            stats[7] -= stats[15];
            stats[15] += 50;
            stats[19]++;
            stats[2] += 10;
            stats[5] += 2;
        }
    }
}
