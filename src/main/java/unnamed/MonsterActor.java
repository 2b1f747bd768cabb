package unnamed;

/**
 * 怪物。记录字段 15 生命，16 攻击，17 防御，18 种类（0 近战，1 射击），19 分值。
 * 近战的走到主角身边出拳；射击的保持距离开枪。倒下后记录用完并收起。
 */
public final class MonsterActor extends Actor {
    private int cooldown;
    private int fallTime;

    public final void init() {
        stats[1] = stats[2] = getParam(15);
        stats[5] = getParam(16);
        stats[6] = getParam(17);
        stats[9] = getParam(19);
        cooldown = 20;
    }

    public final boolean isEnemy() {
        return true;
    }

    public final void think() {
        halt();
        if (stats[1] <= 0) {
            if (++fallTime > 12) {
                setActive(false);
            }
            return;
        }
        if (cooldown > 0) {
            cooldown--;
        }
        PlayerActor p = GameCanvas.player;
        int px = p.posX >> 8;
        int py = p.posY >> 8;
        if (p.stats[1] <= 0 || !near(px, py, 200, 320)) {
            setAnimation(0, -1, false);
            return;
        }
        if (getParam(18) == 0) {
            if (!near(px, py, 22, 6)) {
                walkTo(px - 20 * ((px < posX >> 8) ? -1 : 1), py, 384);
            } else if (cooldown == 0) {
                setDirection(px - (posX >> 8));
                setAction(2);
                p.hurt(stats[5]);
                cooldown = 24;
            }
        } else {
            int away = (posX >> 8) < px ? -1 : 1;
            walkTo(near(px, py, 90, 320) ? (posX >> 8) + away * 10 : px + away * 110, py, 256);
            if (near(px, py, 180, 8) && cooldown == 0) {
                setDirection(px - (posX >> 8));
                setAction(2);
                shoot(stats[5], 5, true, false);
                cooldown = 40;
            }
        }
    }

    // 倒下：加分与经验，Boss 战中计入消灭数
    protected final void onKilled() {
        setAction(4);
        GameCanvas.player.addScore(stats[9]);
        if (GameCanvas.activeBossSlot != -1) {
            GameCanvas.bossKills++;
        }
    }
}
