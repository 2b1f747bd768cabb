package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BossActor extends Actor {
    public int targetIndex = -1;
    public int phase;

    public final void bind(int actorIndex) {
    }

    public final void start() {
    }

    public final void updateBoss() {
    }

    public final void draw(Graphics g) {
    }

    public final void resetBoss() {
    }

    public final void addMinion(int slot) {
    }
}
