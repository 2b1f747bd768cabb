/*
 * Enemy behaviour driven by think, which acts only when engage allows it. Melee types close in
 * with fightClose, while shooters keep their distance and fire at the player.
 */
package unnamed;

/**
 * 怪物。记录字段 15 生命，16 攻击，17 防御，18 种类（0 近战，1 射击），19 分值。
 * 近战的走到主角身边出拳；射击的保持距离开枪。倒下后记录用完并收起。
 */
public final class MonsterActor extends Actor {

    public final void init() {
        loadStats(15);
    }

    public final boolean isEnemy() {
        return true;
    }

    public final void think() {
        if (!engage()) {
            return;
        }
        int px = GameCanvas.player.posX >> 8;
        int py = GameCanvas.player.posY >> 8;
        if (getParam(18) == 0) {
            fightClose(384);
        } else {
            int away = (posX >> 8) < px ? -1 : 1;
            // Within near(px, py, 90, 320) of the player it steps 10 pixels away; otherwise it
            // heads for a point 110 pixels from the player, on its own side.
            walkTo(near(px, py, 90, 320) ? (posX >> 8) + away * 10 : px + away * 110, py, 256);
            if (near(px, py, 180, 8) && cooldown == 0) {
                setDirection(px - (posX >> 8));
                setAction(2);
                shoot(stats[5], 5, true, false);
                // Sets a cooldown of 40, and no shot fires while the cooldown is non-zero.
                cooldown = 40;
            }
        }
    }
}
