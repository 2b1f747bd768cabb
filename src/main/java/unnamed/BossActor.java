/*
 * BossActor plays two roles. Instances in actor slots fight as the boss, close in first and also
 * shooting once the phase rises, while the GameCanvas.bossAi instance is a controller. bind stores
 * the boss record index in the controller's dataIndex, boss() turns it into the live actor through
 * GameCanvas.actorSlot, and updateBoss drives the registered minion slots, raises the phase at
 * half life and handles the defeat once. The fighting instance reads its phase from the
 * controller, not from its own field.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Boss。作为角色（类 3，记录字段 5 起始阶段，15 起生命、攻击、防御、种类、分值）：第一阶段近战，
 * 生命过半后第二阶段边打边开枪。作为 GameCanvas.bossAi：绑定 Boss 的记录，每帧更新并绘制手下与 Boss 的生命，
 * Boss 倒下时打开消灭统计（画面 16），之后开始 Boss 记录字段 14 的事件。
 */
public final class BossActor extends Actor {
    public int targetIndex = -1;
    public int phase;
    /**
     * Room for eight minion slots; addMinion does not check the count.
     */
    private int[] minions = new int[8];
    int minionCount;
    private boolean defeated;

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
        PlayerActor p = GameCanvas.player;
        // 320 is 1.25 px per frame and 448 is 1.75 px.
        fightClose(GameCanvas.bossAi.phase == 0 ? 320 : 448);
        // If fightClose punched this frame it reset cooldown to 24, so a shot fires only on frames
        // without a punch, within 200 px across and 8 in depth.
        if (GameCanvas.bossAi.phase > 0 && cooldown == 0 && near(p.posX >> 8, p.posY >> 8, 200, 8)) {
            setDirection((p.posX >> 8) - (posX >> 8));
            shoot(stats[5], 6, true, false);
            cooldown = 16;
        }
    }

    protected final void onKilled() {
        // Unlike the base version, no boss kill is counted.
        setAction(4);
        GameCanvas.player.addScore(stats[9]);
    }

    // 控制者：绑定 Boss 的记录号
    public final void bind(int actorIndex) {
        // Reusing dataIndex lets getParam on the controller read the boss's record.
        dataIndex = actorIndex;
    }

    public final void start() {
        minionCount = 0;
        defeated = false;
    }

    public final void addMinion(int slot) {
        minions[minionCount++] = slot;
    }

    public final void resetBoss() {
        minionCount = 0;
        phase = 0;
        defeated = false;
        // With no record bound, boss() returns null and updateBoss only drives minions.
        dataIndex = -1;
    }

    private Actor boss() {
        // actorSlot gives the slot a record occupies, negative when it is not spawned.
        int slot = dataIndex < 0 || GameCanvas.actorSlot == null ? -1 : GameCanvas.actorSlot[dataIndex];
        return slot < 0 ? null : GameCanvas.actors[slot];
    }

    // 手下：剧情中跑脚本，否则自己行动；Boss 生命过半进入下一阶段，倒下时打开统计
    public final void updateBoss() {
        for (int i = 0; i < minionCount; i++) {
            Actor m = GameCanvas.actors[minions[i]];
            if (m.hasFlags(2)) {
                continue;
            }
            m.animate();
            // Minions follow their script only while a room is running with a step and a script
            // assigned; otherwise they act only on the play screen, and elsewhere they just
            // animate.
            if (GameCanvas.levelRoom >= 0 && GameCanvas.roomStep >= 0 && m.scriptIndex >= 0) {
                m.runScript();
            } else if (GameCanvas.screen == 4) {
                m.think();
                m.move();
            }
        }
        Actor b = boss();
        if (b == null || defeated) {
            return;
        }
        // Max life 200 switches at 99 or less.
        if (phase == 0 && b.stats[1] < b.stats[2] / 2) {
            phase = 1;
        }
        if (b.stats[1] <= 0) {
            // Set first so the defeat block runs only once per start.
            defeated = true;
            GameCanvas.killCount = 0;
            GameCanvas.bossActive = true;
            GameCanvas.changeScreen(16);
            PlayerProgress.start(b.getParam(14), b);
        }
    }

    // 控制者画手下与 Boss 的生命条，Boss 角色画自己
    public final void draw(Graphics g) {
        if (this != GameCanvas.bossAi) {
            super.draw(g);
            return;
        }
        for (int i = 0; i < minionCount; i++) {
            Actor m = GameCanvas.actors[minions[i]];
            // Only visible minions (flag 8) are drawn.
            if (m.hasFlags(8)) {
                m.draw(g);
            }
        }
        Actor b = boss();
        if (b != null && b.stats[1] > 0) {
            // The clip is reset to the whole view before drawing the bar.
            g.setClip(0, 0, FontMetrics.viewWidth, FontMetrics.viewHeight);
            g.setColor(0x400000);
            g.fillRect(60, 48, 120, 6);
            g.setColor(phase == 0 ? 0xE0A000 : 0xFF2020);
            // The 120 px bar scales with life: 150 of 200 fills 90 px.
            g.fillRect(60, 48, 120 * b.stats[1] / b.stats[2], 6);
        }
    }
}
