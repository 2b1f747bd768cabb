/*
 * An actor whose init checks its class id. Class 52 or 201 reads a boss index from field 15 and
 * its stats from field 16 onward, which makes it an enemy that fights at close range. Any other
 * class keeps the base Actor behaviour.
 */
package unnamed;

/**
 * 人物：人质等（类 27、28、53-55），以及 Boss 的手下（类 52、201：记录字段 15 为 Boss 的记录号，
 * 16 起生命、攻击、防御、种类、分值），手下由 bossAi 更新与绘制。
 */
public final class NpcActor extends Actor {
    public int bossIndex = -1;

    public final void init() {
        short classId = GameDataTables.classIds[typeId];
        if (classId == 52 || classId == 201) {
            bossIndex = getParam(15);
            loadStats(16);
        }
    }

    public final boolean isEnemy() {
        return bossIndex >= 0;
    }

    // 手下：近战
    public final void think() {
        if (bossIndex < 0) {
            super.think();
            return;
        }
        if (engage()) {
            fightClose(320);
        }
    }
}
