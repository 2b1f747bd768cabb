/*
 * Plays one action of a FileLoader animation, where each action is a byte sequence of (frame
 * index, tick count) pairs. update advances one tick through the sequence and either loops or
 * marks completion, following the loader's loops table. drawFrame copies one frame's region from
 * the sheet, placed relative to the frame's anchor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * 播放 FileLoader 动画的一个动作。frameIndex 为当前帧号，frame 为该帧已播放的节拍。
 */
public class Drawable {
    public int direction = 1;
    public FileLoader animation;
    public int frameIndex;
    public int frame;
    public int action;
    private int step;
    private int state;   // 4：动作已播完

    public Drawable(FileLoader loader) {
        animation = loader;
        setAction(0);
    }

    public final void setAction(int a) {
        action = a;
        step = 0;
        frame = 0;
        state = 0;
        // Starts on the first pair's frame; an action outside the loader's table leaves frame 0.
        frameIndex = sequence() == null ? 0 : sequence()[0];
    }

    private byte[] sequence() {
        if (animation == null || animation.actions == null || action >= animation.actions.length) {
            return null;
        }
        return animation.actions[action];
    }

    // 推进一拍
    public final void update() {
        byte[] seq = sequence();
        if (seq == null) {
            return;
        }
        frame++;
        // Moves to the next pair once the tick count in the second byte is reached: pairs
        // {5,2,6,3} show frame 5 for 2 ticks, then frame 6 for 3.
        if (frame >= seq[step * 2 + 1]) {
            frame = 0;
            if (step * 2 + 2 < seq.length) {
                step++;
            } else if (animation.loops[action] != 0) {
                step = 0;
            } else {
                // A non-looping action stays on its last pair and sets bit 4, which hasState(4)
                // then reports.
                state |= 4;
            }
        }
        frameIndex = seq[step * 2];
    }

    public final boolean hasState(int s) {
        return (state & s) != 0;
    }

    // 按帧的锚点画在 (x, y)，mirrored 为水平翻转
    public final void drawFrame(Graphics g, FileLoader anim, int index, int x, int y, boolean mirrored, short[] data) {
        if (anim == null || anim.frames == null || anim.sheet == null || anim.sheet.image == null) {
            return;
        }
        short[] f = anim.frames[index];
        // A frame record holds x, y, width and height in the sheet, then the anchor x and y. When
        // mirrored, the anchor is measured from the right edge.
        int left = mirrored ? x - (f[2] - f[4]) : x - f[4];
        g.setClip(0, 0, FontMetrics.viewWidth, FontMetrics.viewHeight);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        g.drawRegion(anim.sheet.image, f[0], f[1], f[2], f[3], mirrored ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, left, y - f[5], 20);
    }

    public void release() {
        animation = null;
    }
}
