/*
 * A projectile actor. fire takes direction, damage and range from the shooter and places the
 * projectile 14 pixels ahead of it. Each think spends range by the horizontal speed and ends the
 * shot on a blocked tile or when range runs out. Otherwise hostile shots test against the player,
 * and friendly bullets test against active enemies. Grenades skip the hit scan and damage every
 * nearby enemy when they end.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 子弹与手雷：沿射手的脚下一线飞行，遇障碍或飞完射程消失。主角的子弹伤第一个碰到的敌人，
 * 手雷飞完后爆炸伤附近所有敌人；敌人的子弹伤主角。
 */
public final class ProjectileActor extends Actor {
    private static final int ANIMATION = 1;
    private int damage;
    private int range;
    boolean hostile;
    private boolean grenade;

    public final boolean activate(short index, int actorIndex, boolean force) {
        super.activate(index, actorIndex, force);
        // Uses the last class-table index whose id is 2 as this actor's type.
        for (short t = 0; t < GameDataTables.classIds.length; t++) {
            if (GameDataTables.classIds[t] == 2) {
                typeId = t;
            }
        }
        flags = 8;
        sprite = new Drawable(GameDataTables.animations[ANIMATION]);
        return true;
    }

    public final void fire(Actor from, int power, int speed, boolean enemy, boolean bomb) {
        damage = power;
        hostile = enemy;
        grenade = bomb;
        range = bomb ? 80 : 200;
        setDirection(from.direction);
        // Positions carry 8 fractional bits, so 14 pixels ahead in the facing direction is
        // (direction*14)<<8.
        posX = from.posX + (from.direction * 14 << 8);
        posY = from.posY;
        depth = (posY >> 8) + 1;
        // Speed is pixels per tick in fixed point: speed 5 facing left gives -1280.
        speedX = from.direction * speed << 8;
    }

    public final void think() {
        int x = posX >> 8;
        int y = posY >> 8;
        // Range drops by the whole pixels moved each tick, so a bullet with range 200 at speed 5
        // ends on its 40th tick.
        range -= Math.abs(speedX >> 8);
        if (range <= 0 || GameCanvas.map.tileLayer.isBlocked(x, y)) {
            if (grenade) {
                EffectManager.add(1, x, y - 10);
                hitAll(x, y);
            }
            remove();
            return;
        }
        if (hostile) {
            if (GameCanvas.player.near(x, y, 10, 10)) {
                GameCanvas.player.hurt(damage);
                remove();
            }
            return;
        }
        // Walks the active actor list from activeHead through actorNext. It skips enemies whose
        // stats[1] is not above 0 and those with flag 2.
        for (int i = GameCanvas.activeHead; i >= 0 && !grenade; i = GameCanvas.actorNext[i]) {
            Actor a = GameCanvas.actors[i];
            if (a.isEnemy() && a.stats[1] > 0 && !a.hasFlags(2) && a.near(x, y, 12, 10)) {
                a.hurt(damage);
                remove();
                return;
            }
        }
    }

    // 爆炸：半径内的敌人都受伤
    private void hitAll(int x, int y) {
        for (int i = GameCanvas.activeHead; i >= 0; i = GameCanvas.actorNext[i]) {
            Actor a = GameCanvas.actors[i];
            if (a.isEnemy() && a.near(x, y, 48, 32)) {
                a.hurt(damage);
            }
        }
    }

    private void remove() {
        // Clears the flags before releasing the slot.
        flags = 0;
        GameCanvas.deactivateActor(slot);
        onDeactivated();
    }

    public final void move() {
        // Moves only horizontally, so posY stays at the shooter's height.
        posX += speedX;
    }

    public final void draw(Graphics g) {
        if (sprite != null) {
            // Drawn 20 pixels above its foot point.
            sprite.drawFrame(g, sprite.animation, sprite.frameIndex, (posX >> 8) - Camera.offsetX, (posY >> 8) - 20 - Camera.offsetY, false, null);
        }
    }
}
