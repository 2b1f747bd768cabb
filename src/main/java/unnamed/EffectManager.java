/*
 * Keeps short-lived circle effects in a shared static Vector. update ages each effect by one frame
 * and drops it once its life is used up. draw and drawTop fill expanding circles for types 0 and
 * 1, in world coordinates shifted by the camera offset.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 特效：每项 {类型, x, y, 已过帧数}，类型 0 命中火花，1 爆炸（画在最上层）。
 */
public final class EffectManager {
    public static Vector effects;
    /**
     * Lifetime in frames, indexed by type: sparks last 4 frames and explosions 10.
     */
    private static final int[] LIFE = {4, 10};

    public static final void add(int type, int x, int y) {
        if (effects == null) {
            effects = new Vector();
        }
        effects.addElement(new int[]{type, x, y, 0});
    }

    public static final void update() {
        if (effects == null) {
            return;
        }
        // Walks backwards so that removing an element doesn't skip the one after it.
        for (int i = effects.size() - 1; i >= 0; i--) {
            int[] e = (int[]) effects.elementAt(i);
            if (++e[3] >= LIFE[e[0]]) {
                effects.removeElementAt(i);
            }
        }
    }

    public static final void clear() {
        if (effects != null) {
            effects.removeAllElements();
        }
    }

    public final void draw(Graphics g) {
        drawType(g, 0, 0xFFFF40);
    }

    public final void drawTop(Graphics g) {
        drawType(g, 1, 0xFF8000);
    }

    private static void drawType(Graphics g, int type, int colour) {
        if (effects == null) {
            return;
        }
        g.setClip(0, 0, FontMetrics.viewWidth, FontMetrics.viewHeight);
        g.setColor(colour);
        for (int i = 0; i < effects.size(); i++) {
            int[] e = (int[]) effects.elementAt(i);
            if (e[0] == type) {
                // The radius grows with age: at age 2 a spark has r 6 and an explosion has r 16.
                int r = type == 0 ? 4 + e[3] : 8 + e[3] * 4;
                g.fillArc(e[1] - Camera.offsetX - r, e[2] - Camera.offsetY - r, r * 2, r * 2, 0, 360);
            }
        }
    }
}
