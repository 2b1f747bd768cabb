/*
 * Actor state is loaded from a record in GameDataTables.actorData and kept in fixed-point pixels
 * (value << 8), with an optional Drawable sprite that mirrors direction and action. activate
 * copies the record, and setActive writes flag changes back into the same table, so a record
 * marked used (flag 2) is refused on its next plain activation. Each frame, think tests the
 * player's feet against the record's area and starts a room or an event, and move applies speed
 * with tile blocking. Subclasses build enemy behaviour from loadStats, engage, fightClose, hurt
 * and onKilled, sharing a cooldown counter and GameCanvas globals.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 角色。记录字段（GameDataTables.actorData）：0 类型，1 动画号（-1 无），2 标志，3 动作，
 * 4 深度偏移（深度为脚下 y 加它），5 参数，7 朝向（1 右，-1 左），8 x，9 y（脚下），10..13 激活与接触范围，14 接触时的事件号（-1 无），
 * 15.. 各类自有（剧情触发：15 镜头方式，16 房间号）。
 * 标志：2 已用过，4 常驻，8 可见，16 换关时保留，64 离开视野后重置 2。
 * 普通角色（触发点、门、开关、道具、剧情触发）接触主角时开始其事件。
 */
public class Actor {
    public static short[] tempBounds = new short[4];
    public static int globalTimer;
    public Drawable sprite;
    public int link = -1;
    public int depth;
    public short typeId;
    public int dataIndex = -1;
    public int slot = -1;
    public int flags;
    public int posX;
    public int posY;
    public int direction = 1;
    public int action;
    public short[] stats = new short[40];
    public int scriptIndex = -1;
    public int scriptStep;
    public boolean entering;
    public boolean leaving;
    public boolean finished;
    public int speedX;   // 像素 << 8 每帧
    public int speedY;
    protected int cooldown;
    protected int fallTime;

    /**
     * Writes into the shared table rather than this object, so the value outlives the actor and is
     * what the next activate of the same record reads.
     */
    public static final void setProperty(int index, short field, int value) {
        GameDataTables.actorData[GameDataTables.actorOffsets[index] + field] = (short) value;
    }

    // 记录字段（0x4000 位忽略）
    public final short getParam(int field) {
        // Actors activated with a negative record index have no record, so every field reads as 0
        // for them.
        if (dataIndex < 0) {
            return 0;
        }
        // The mask drops the 0x4000 bit and any higher bits, so field 0x4010 reads field 16.
        return GameDataTables.actorData[GameDataTables.actorOffsets[dataIndex] + (field & 0x3fff)];
    }

    // 用过的记录（标志 2）除非强制否则不再生成
    public boolean activate(short index, int actorIndex, boolean force) {
        // Slot, index and transient flags are reset before the used-record check, so a refused
        // activation still leaves them overwritten.
        slot = index;
        dataIndex = actorIndex;
        scriptIndex = -1;
        entering = false;
        leaving = false;
        finished = false;
        speedX = 0;
        speedY = 0;
        if (actorIndex < 0) {
            return true;
        }
        int o = GameDataTables.actorOffsets[actorIndex];
        short[] d = GameDataTables.actorData;
        // Example: a record whose flags are 10 (visible 8 plus used 2) returns false unless force
        // is set.
        if ((d[o + 2] & 2) != 0 && !force) {
            return false;
        }
        typeId = d[o];
        flags = d[o + 2];
        // Same formula move uses afterwards: record y 80 with offset 4 gives depth 84.
        depth = d[o + 9] + d[o + 4];
        // Record coordinates are whole pixels; x 100 becomes 25600 here.
        posX = d[o + 8] << 8;
        posY = d[o + 9] << 8;
        // A new Drawable is made on each activation; onDeactivated releases it.
        sprite = d[o + 1] >= 0 ? new Drawable(GameDataTables.animations[d[o + 1]]) : null;
        // Runs after the sprite is created so the sprite receives the direction and action too.
        setDirection(d[o + 7]);
        setAction(d[o + 3]);
        return true;
    }

    public boolean deactivate() {
        return true;
    }

    public void init() {
    }

    public void onDeactivated() {
        if (sprite != null) {
            sprite.release();
            sprite = null;
        }
    }

    public void animate() {
        if (sprite != null) {
            sprite.update();
        }
    }

    // 主角脚下进入记录的范围时：剧情触发（类 104）开始字段 16 的房间，其余开始字段 14 的事件
    public void think() {
        if (hasFlags(2) || dataIndex < 0) {
            return;
        }
        // The rectangle is used as {left, top, right, bottom}, with all four bounds inclusive.
        short[] rect = GameCanvas.readActorPos(dataIndex, new short[4]);
        int x = GameCanvas.player.posX >> 8;
        int y = GameCanvas.player.posY >> 8;
        if (x < rect[0] || x > rect[2] || y < rect[1] || y > rect[3]) {
            return;
        }
        if (GameDataTables.classIds[typeId] == 104) {
            // A room is claimed only when none is running, so touching a second room trigger
            // meanwhile does nothing.
            if (GameCanvas.levelRoom < 0) {
                GameCanvas.levelRoom = getParam(16);
                GameCanvas.roomActor = this;
                GameCanvas.roomActorIndex = dataIndex;
                GameCanvas.roomStep = -1;
            }
        } else if (getParam(14) >= 0) {
            // This can run on every frame of contact; start ignores it while an event is running
            // or its switch conditions fail.
            PlayerProgress.start(getParam(14), this);
        }
    }

    // 按速度移动，撞到障碍的方向停下；深度随脚下的 y
    public void move() {
        MapResourceCache tiles = GameCanvas.map.tileLayer;
        // X is tested at the old y, then y at the new x, so a diagonal move into a wall keeps its
        // free axis and slides along it.
        if (tiles.isBlocked(posX + speedX >> 8, posY >> 8)) {
            speedX = 0;
        }
        posX += speedX;
        if (tiles.isBlocked(posX >> 8, posY + speedY >> 8)) {
            speedY = 0;
        }
        posY += speedY;
        depth = (posY >> 8) + getParam(4);
    }

    public void draw(Graphics g) {
        if (sprite != null) {
            sprite.drawFrame(g, sprite.animation, sprite.frameIndex, (posX >> 8) - Camera.offsetX, (posY >> 8) - Camera.offsetY, direction == -1, null);
        }
    }

    // 剧情脚本：三元组 {步数, 命令, 参数}；命令 0 以参数速度行走，1 停下，2 转向，3 动作，4 显示，5 隐藏
    public void runScript() {
        // The script is chosen by the current room and this actor's scriptIndex; scriptStep
        // persists across frames so each triple runs once.
        byte[] script = GameDataTables.roomScripts[GameCanvas.levelRoom][scriptIndex];
        // Runs every triple whose step has been reached: with triples at steps 0 and 5 and
        // roomStep 3, only the first runs this frame.
        while (scriptStep < script.length && script[scriptStep] <= GameCanvas.roomStep) {
            int arg = script[scriptStep + 2];
            switch (script[scriptStep + 1]) {
                case 0:
                    setDirection(arg < 0 ? -1 : 1);
                    // The argument is whole pixels per frame: -2 turns left and gives speedX -512.
                    speedX = arg << 8;
                    setAction(1);
                    break;
                case 1:
                    halt();
                    setAction(0);
                    break;
                case 2:
                    setDirection(arg);
                    break;
                case 3:
                    setAction(arg);
                    break;
                case 4:
                    flags |= 8;
                    break;
                // Covers command 5 and any other unlisted code.
                default:
                    flags &= ~8;
                    break;
            }
            scriptStep += 3;
        }
        // Only x advances here, without tile checks, unlike move.
        posX += speedX;
    }

    // 入场：走到主角身前
    public void enter() {
        // The goal is 40 px ahead of the player: player at x 100 facing left gives 60.
        int dx = (GameCanvas.player.posX >> 8) + 40 * GameCanvas.player.direction - (posX >> 8);
        // Each step is 2 px (direction << 9 is 512), so the ±2 tolerance always catches the goal
        // instead of stepping past it back and forth.
        if (Math.abs(dx) <= 2) {
            halt();
            setAction(0);
            entering = false;
            finished = true;
            return;
        }
        setDirection(dx < 0 ? -1 : 1);
        posX += direction << 9;
        setAction(1);
    }

    // 离场：走出视野后用完
    public void leave() {
        // Always walks away from the player's side.
        setDirection(posX >> 8 < GameCanvas.player.posX >> 8 ? -1 : 1);
        posX += direction << 9;
        if (sprite != null && sprite.action != 1) {
            setAction(1);
        }
        int x = posX >> 8;
        // Finishes only once 20 px beyond either edge of the view.
        if (x < Camera.x - 20 || x > Camera.x + FontMetrics.viewWidth + 20) {
            leaving = false;
            finished = true;
            setActive(false);
        }
    }

    // 受伤：生命减去（伤害 - 防御），至少 1 点；生命到 0 时 onKilled
    public void hurt(int damage) {
        // Already dead or used actors ignore hits.
        if (stats[1] <= 0 || hasFlags(2)) {
            return;
        }
        // Damage 12 against defense 5 takes 7; damage 3 against defense 5 still takes 1.
        int loss = damage - stats[6];
        stats[1] -= loss < 1 ? 1 : loss;
        EffectManager.add(0, posX >> 8, (posY >> 8) - 20);
        if (stats[1] <= 0) {
            stats[1] = 0;
            onKilled();
        }
    }

    // 敌人倒下：加分与经验，Boss 战中计入消灭数
    protected void onKilled() {
        // Action 4 is the fallen pose that engage counts down before removing the actor.
        setAction(4);
        GameCanvas.player.addScore(stats[9]);
        if (GameCanvas.activeBossSlot != -1) {
            GameCanvas.bossKills++;
        }
    }

    // 敌人的属性：记录字段 first 起依次为生命、攻击、防御、（种类）、分值
    protected final void loadStats(int first) {
        // Current and maximum life both start from field first; field first + 3 is skipped, and
        // the 20-frame cooldown delays the first attack.
        stats[1] = stats[2] = getParam(first);
        stats[5] = getParam(first + 1);
        stats[6] = getParam(first + 2);
        stats[9] = getParam(first + 4);
        cooldown = 20;
    }

    // 敌人每帧的开头：倒下后过一会儿用完；用完、倒下中或主角不在附近时返回 false
    protected final boolean engage() {
        // Speeds are cleared first so a frame that returns false leaves the actor standing.
        halt();
        if (hasFlags(2)) {
            return false;
        }
        if (stats[1] <= 0) {
            // Fallen actors are removed on the 13th frame after death.
            if (++fallTime > 12) {
                setActive(false);
            }
            return false;
        }
        if (cooldown > 0) {
            cooldown--;
        }
        PlayerActor p = GameCanvas.player;
        // The player counts as near within 200 px across and 320 px in depth; otherwise the actor
        // idles.
        if (p.stats[1] <= 0 || !near(p.posX >> 8, p.posY >> 8, 200, 320)) {
            setAnimation(0, -1, false);
            return false;
        }
        return true;
    }

    // 近战：走到主角身边出拳
    protected final void fightClose(int speed) {
        PlayerActor p = GameCanvas.player;
        int px = p.posX >> 8;
        int py = p.posY >> 8;
        // Close means within 22 px across and 6 in depth; otherwise it heads 20 px short of the
        // player on its own side: player x 100, actor x 150 gives target 120.
        if (!near(px, py, 22, 6)) {
            walkTo(px - 20 * (px < posX >> 8 ? -1 : 1), py, speed);
        } else if (cooldown == 0) {
            halt();
            setDirection(px - (posX >> 8));
            setAction(2);
            // The punch uses attack stat 5 and then waits 24 frames.
            p.hurt(stats[5]);
            cooldown = 24;
        }
    }

    // 主角的攻击对象
    public boolean isEnemy() {
        return false;
    }

    // 脚下与 (x, y) 横向不超过 w、纵深不超过 d
    public final boolean near(int x, int y, int w, int d) {
        return Math.abs((posX >> 8) - x) <= w && Math.abs((posY >> 8) - y) <= d;
    }

    // 向 (x, y) 以 speed（像素 << 8）行走
    public final void walkTo(int x, int y, int speed) {
        int dx = x - (posX >> 8);
        int dy = y - (posY >> 8);
        // A 2 px dead band stops jitter around the target; depth moves at half speed, so speed 320
        // gives speedY 160.
        speedX = dx > 2 ? speed : dx < -2 ? -speed : 0;
        speedY = dy > 2 ? speed / 2 : dy < -2 ? -speed / 2 : 0;
        if (dx != 0) {
            setDirection(dx);
        }
        setAnimation(speedX != 0 || speedY != 0 ? 1 : 0, -1, false);
    }

    // 发射一颗子弹（hostile 为敌人的），返回它
    public final ProjectileActor shoot(int damage, int speed, boolean hostile, boolean grenade) {
        // The class id is staged right before the activation that returns the shot; a null from
        // activateActor is returned as is.
        GameCanvas.pendingClassId = 2;
        ProjectileActor shot = (ProjectileActor) GameCanvas.activateActor(-1, true);
        if (shot != null) {
            shot.fire(this, damage, speed, hostile, grenade);
        }
        return shot;
    }

    public final boolean hasFlags(int mask) {
        return (flags & mask) != 0;
    }

    public final void addFlags(int mask) {
        flags |= mask;
    }

    // false：记录用完并隐藏；不保留状态的角色同时收起
    public void setActive(boolean on) {
        if (on) {
            // Active clears used (2) and sets visible (8); inactive does the reverse.
            flags = flags & ~2 | 8;
        } else {
            flags = flags & ~8 | 2;
        }
        // Stored back into the record so a later activate without force refuses it.
        if (dataIndex >= 0) {
            setProperty(dataIndex, (short) 2, flags);
        }
        // Mask 20 is resident (4) or kept across levels (16); such actors keep their slot, and
        // onDeactivated runs only if the slot still holds this actor and deactivateActor returned
        // something.
        if (!on && !hasFlags(20) && GameCanvas.actors[slot] == this && GameCanvas.deactivateActor(slot) != null) {
            onDeactivated();
        }
    }

    // 换关时保存的记录字段与属性
    public byte[][] saveFields() {
        // First row lists record fields to keep (flags, x, y, direction, action); null second row
        // keeps no stats.
        return new byte[][]{{2, 8, 9, 7, 3}, null};
    }

    public final void setDirection(int dir) {
        // Only the sign matters: zero counts as right.
        direction = dir < 0 ? -1 : 1;
        if (sprite != null) {
            sprite.direction = direction;
        }
    }

    public final void setAction(int a) {
        action = a;
        if (sprite != null) {
            sprite.setAction(a);
        }
    }

    // 表情：动作 2 起
    public final void showExpression(int expression) {
        if (expression >= 0) {
            // Expression 0 is action 2; negative values leave the action alone.
            setAction(2 + expression);
        }
    }

    public final void followCamera() {
        Camera.targetX = posX >> 8;
        Camera.targetY = posY >> 8;
    }

    // frame 为 -1 时从头播放
    public final void setAnimation(int a, int frame, boolean force) {
        // The same action is not restarted unless forced.
        if (force || action != a) {
            setAction(a);
        }
        if (frame >= 0 && sprite != null) {
            sprite.frameIndex = frame;
        }
    }

    public final void setPosition(int x, int y) {
        posX = x << 8;
        posY = y << 8;
    }

    public final void halt() {
        speedX = 0;
        speedY = 0;
    }

    public final void turn(int dir) {
        setDirection(dir);
    }

    // 门记录里的朝向码：1 向左，其余向右
    public final int toDirection(int code) {
        return code == 1 ? -1 : 1;
    }
}
