/*
 * Keeps four panel slots that grow from their centre over a set number of frames, plus cinema
 * bars, story-mode bars and a black wipe transition, all in statics. update() is called once per
 * frame to advance every animation, and the draw methods only read the resulting sizes; panelReady
 * tells prompts when all panels have finished growing. reset clears panels only, while resetAll
 * also clears bars, transition and story state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 界面面板（带展开动画与边框）、电影黑边与过场。
 */
public final class UiLayout {
    public static int panel = -1;
    public static int panel2 = -1;
    public static int panelStyle = 0xC0203040;  // 面板底色 ARGB
    public static boolean panelReady;
    /**
     * A null entry is a free slot.
     */
    public static int[][] panelRects = new int[4][];  // {kind, x, y, w, h}
    public static int[] states;
    public static boolean slowScript;
    public static int offsetX;
    public static int offsetY;
    private static int[] panelSteps = new int[4];   // 已展开的帧数
    private static int[] panelSpeeds = new int[4];  // 展开所需帧数
    private static int[] panelStyles = new int[4];
    private static boolean[] panelHidden = new boolean[4];
    /**
     * Starts at 3 so bars retract, or stay at 0, until setCinemaMode(0).
     */
    private static int cinemaMode = 3;
    private static int barHeight;
    private static int[] transition;   // {x, y, w, h, speed}
    private static boolean closing;
    private static byte storyMode = -1;

    public static final int[] readStates() {
        if (states == null) {
            states = new int[8];
        }
        return states;
    }

    // 打开面板，返回其编号
    public static final int createPanel(int x, int y, int w, int h, int kind, int style, int speed) {
        int i = 0;
        // Searches only slots 0 to 2; when those are all taken, slot 3 is used whatever it holds.
        while (i < 3 && panelRects[i] != null) {
            i++;
        }
        panelRects[i] = new int[]{kind, x, y, w, h};
        panelSteps[i] = 0;
        panelSpeeds[i] = speed;
        panelStyles[i] = style;
        panelHidden[i] = false;
        // Makes prompts wait for the new panel's animation before drawing their text.
        panelReady = false;
        return i;
    }

    public static final void closePanel(int index) {
        if (index >= 0 && index < 4) {
            panelRects[index] = null;
        }
    }

    public static final void hidePanel(int index) {
        if (index >= 0 && index < 4) {
            panelHidden[index] = true;
        }
    }

    public static final void reset() {
        for (int i = 0; i < 4; i++) {
            panelRects[i] = null;
        }
        panel = -1;
        panel2 = -1;
        panelReady = false;
    }

    public static final void resetAll() {
        reset();
        cinemaMode = 3;
        barHeight = 0;
        transition = null;
        storyMode = -1;
        slowScript = false;
        offsetX = 0;
        offsetY = 0;
    }

    // 每帧推进动画
    public static final void update() {
        boolean ready = true;
        for (int i = 0; i < 4; i++) {
            if (panelRects[i] != null && panelSteps[i] < panelSpeeds[i]) {
                panelSteps[i]++;
                ready = false;
            }
        }
        // True only on an update that advanced nothing; with speed 2 it turns true on the third
        // call after createPanel.
        panelReady = ready;
        // Bars move 5 px per frame between 0 and 30, so a full slide takes six frames; modes other
        // than 0 and 3 hold them where they are.
        if (cinemaMode == 0 && barHeight < 30) {
            barHeight += 5;
        } else if (cinemaMode == 3 && barHeight > 0) {
            barHeight -= 5;
        }
        // An opening wipe is dropped once its edge reaches the view bottom; a closing one stays,
        // covering the screen, until it is replaced or resetAll runs.
        if (transition != null && transition[1] + transition[3] < FontMetrics.viewHeight) {
            transition[3] += transition[4];
        } else if (!closing) {
            transition = null;
        }
    }

    public static final void drawPanels(Graphics g) {
        for (int i = 0; i < 4; i++) {
            int[] r = panelRects[i];
            if (r == null || panelHidden[i]) {
                continue;
            }
            // Scales by (step + 1)/(speed + 1) and centres; e.g. width 200 with speed 4 draws 40
            // at step 0 and 200 at step 4, while speed 0 draws full size at once.
            int w = r[3] * (panelSteps[i] + 1) / (panelSpeeds[i] + 1);
            int h = r[4] * (panelSteps[i] + 1) / (panelSpeeds[i] + 1);
            fillPanel(g, r[1] + (r[3] - w) / 2, r[2] + (r[4] - h) / 2, w, h, panelStyles[i], r[0]);
        }
    }

    // 半透明底，kind 非 0 时加边框
    public static final void fillPanel(Graphics g, int x, int y, int w, int h, int argb, int kind) {
        g.setClip(0, 0, FontMetrics.viewWidth, FontMetrics.viewHeight);
        TextBox.fillTranslucent(g, x, y, w, h, argb);
        if (kind == 0 || GameCanvas.borderImages == null) {
            return;
        }
        // Clipping to the panel keeps tiled edge images from spilling past its box.
        g.setClip(x, y, w, h);
        Image[] l = GameCanvas.leftEdgeImages;
        Image[] t = GameCanvas.topEdgeImages;
        for (int j = y; j < y + h; j += l[0].getHeight()) {
            g.drawImage(l[0], x, j, 20);
            // Anchor 24 is top-right, so right-edge tiles end at x + w inside the clip; the bottom
            // row and bottom corners use 36 and 40 the same way.
            g.drawImage(l[1], x + w, j, 24);
        }
        for (int j = x; j < x + w; j += t[0].getWidth()) {
            g.drawImage(t[0], j, y, 20);
            g.drawImage(t[1], j, y + h, 36);
        }
        Image[] b = GameCanvas.borderImages;
        g.drawImage(b[0], x, y, 20);
        g.drawImage(b[2], x + w, y, 24);
        g.drawImage(b[1], x, y + h, 36);
        g.drawImage(b[3], x + w, y + h, 40);
        g.setClip(0, 0, FontMetrics.viewWidth, FontMetrics.viewHeight);
    }

    // 过场遮挡
    public static final void drawEffects(Graphics g) {
        if (transition == null) {
            return;
        }
        g.setClip(0, 0, FontMetrics.viewWidth, FontMetrics.viewHeight);
        g.setColor(0);
        int bottom = transition[1] + transition[3];
        if (closing) {
            // Closing fills the growing band itself; opening fills everything below the band's
            // edge, so the screen is uncovered from the top down.
            g.fillRect(transition[0], transition[1], transition[2], transition[3]);
        } else {
            g.fillRect(transition[0], bottom, transition[2], FontMetrics.viewHeight - bottom);
        }
    }

    // 电影黑边与故事模式的上下边
    public static final void drawOverlay(Graphics g) {
        g.setClip(0, 0, FontMetrics.viewWidth, FontMetrics.viewHeight);
        g.setColor(0);
        // Story mode uses fixed 16 px bars in place of the animated height.
        int h = storyMode >= 0 ? 16 : barHeight;
        if (h > 0) {
            g.fillRect(0, 0, FontMetrics.viewWidth, h);
            g.fillRect(0, FontMetrics.viewHeight - h, FontMetrics.viewWidth, h);
        }
    }

    // 0 黑边进入，3 黑边退出
    public static final void setCinemaMode(int mode) {
        cinemaMode = mode;
    }

    // 关闭式过场盖满屏幕时不画地图
    public static final boolean isMapHidden() {
        return transition != null && closing && transition[1] + transition[3] >= FontMetrics.viewHeight;
    }

    // 从 (x, y, w, h) 起每帧增高 speed；closing 为真时遮住，否则揭开
    public static final void startTransition(int x, int y, int w, int h, int speed, boolean close) {
        transition = new int[]{x, y, w, h, speed};
        closing = close;
    }

    public static final void setStoryMode(byte mode) {
        storyMode = mode;
        slowScript = mode >= 0;
    }
}
