/*
 * Runs the SDK screens as frame-driven state in statics: a logo that ends on a key or a tick
 * limit, yes/no prompts for exit and more games, and a purchase screen whose payment check runs on
 * its own thread. handleKey stores the latest key, update methods read and clear it, and done
 * tells the caller a screen has ended; draw methods show the phase and text the updates leave
 * behind.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * 计费 SDK 的界面：标志、退出、更多游戏、购买提示与文字绘制。
 * 键码为原始键码的绝对值（configureKeys 设定上、下、确定、返回；本界面只用确定与返回）。
 */
public final class TextRenderer {
    public static boolean done;
    public static boolean unlocked;
    public static boolean enabled;
    public static boolean pauseDisabled;
    public static boolean soundEnabled;
    public static int soundPromptMode;
    public static String hint;
    private static int okKey;
    private static int backKey;
    /**
     * 0 means no key is pending; updates clear it once they act on it.
     */
    private static int lastKey;
    private static int ticks;
    private static boolean showLogo;
    private static boolean moreGames;
    private static MIDlet midlet;
    private static int purchasePhase;  // 0 询问, 1 发送中, 2 成功, 3 失败
    private static int width;
    private static int height;

    public TextRenderer(int w, int h) {
        width = w;
        height = h;
    }

    // logo 是否显示标志，sdkAsksMusic 为真时由 SDK 决定音乐（否则游戏询问）
    public final void setup(boolean logo, boolean sdkAsksMusic, boolean more, MIDlet m) {
        showLogo = logo;
        soundPromptMode = sdkAsksMusic ? 1 : 0;
        moreGames = more;
        midlet = m;
        ticks = 0;
    }

    /**
     * Must run before any update: with okKey still 0, a lastKey of 0 (no key) would count as yes;
     * only ok and back are kept.
     */
    public static final void configureKeys(int up, int down, int ok, int back) {
        okKey = ok;
        backKey = back;
    }

    public static final void handleKey(int rawKey) {
        // Negative raw codes are folded to positive so they compare equal to the configured keys.
        lastKey = Math.abs(rawKey);
    }

    // 主菜单第 2 项填入“更多游戏”
    public static final String[] adjustMenu(String[] items) {
        if (moreGames) {
            items[2] = "更多游戏";
        }
        return items;
    }

    // 已激活（已付费或已启用）
    public static final void refresh() {
        unlocked = enabled || PayManager.paidFlags[0];
    }

    public static final void updateLogo() {
        ticks++;
        // With the logo off this ends on the first call; otherwise ticks > 33 first holds on the
        // 34th call, or any key ends it sooner.
        if (!showLogo || ticks > 33 || lastKey != 0) {
            lastKey = 0;
            refresh();
            done = true;
        }
    }

    public static final void drawLogo(Graphics g) {
        g.setClip(0, 0, FontMetrics.viewWidth, FontMetrics.viewHeight);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        TextBox.drawOutlined(g, "移动游戏", FontMetrics.centerX, FontMetrics.centerY - FontMetrics.lineHeight, 17, 0x0060C0, -1);
        TextBox.drawOutlined(g, "GAME SDK", FontMetrics.centerX, FontMetrics.centerY + 4, 17, 0x404040, -1);
    }

    // 是/否提示的一帧：否 结束提示（done），返回 是否按了 是
    private static boolean answeredYes() {
        UiLayout.update();
        int key = lastKey;
        // Only the yes and no keys are consumed; any other key stays in lastKey.
        if (key == okKey || key == backKey) {
            lastKey = 0;
        }
        // Sets done but never clears it; within this class only showPurchase resets it.
        done |= key == backKey;
        return key == okKey;
    }

    // 退出确认：返回 false 时退出
    public static final boolean updateExit() {
        // Yes returns false (leave the game); no returns true and also sets done.
        return !answeredYes();
    }

    public static final void drawExit(Graphics g) {
        drawPrompt(g, "确定要退出游戏吗？", hint);
    }

    // 更多游戏：是 打开 MIDlet-Info-URL 并退出
    public static final boolean updateMoreGames() {
        if (!answeredYes()) {
            return true;
        }
        try {
            midlet.platformRequest(midlet.getAppProperty("MIDlet-Info-URL"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false even when platformRequest threw, so a yes always ends the prompt.
        return false;
    }

    public static final void drawMoreGames(Graphics g) {
        drawPrompt(g, "更多精彩游戏，是否前往下载？", null);
    }

    private static void drawPrompt(Graphics g, String question, String note) {
        g.setClip(0, 0, FontMetrics.viewWidth, FontMetrics.viewHeight);
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        UiLayout.drawPanels(g);
        // Text waits until every panel has finished growing and a panel is chosen; until then only
        // the panels are drawn.
        if (!UiLayout.panelReady || UiLayout.panel < 0) {
            return;
        }
        int[] r = UiLayout.panelRects[UiLayout.panel];
        // Insets the panel by 10 px per side; e.g. panel {kind, 20, 100, 200, 120} gives {30, 110,
        // 180, 100}.
        int[] rect = {r[1] + 10, r[2] + 10, r[3] - 20, r[4] - 20};
        // The '|' makes wrapText start the note on a new line.
        String text = note == null ? question : question + "|" + note;
        drawTextInRect(g, text, 2, rect, 20, 0xFFFFFF);
        GameCanvas.drawButtons(g, "是", "否");
    }

    // 购买界面
    public static final void showPurchase() {
        done = false;
        purchasePhase = 0;
        lastKey = 0;
        PayManager.currentIndex = 0;
    }

    public static final void updatePurchase() {
        int key = lastKey;
        // Taken every frame, so a key pressed while the payment thread runs is dropped.
        lastKey = 0;
        if (purchasePhase == 0 && key == okKey) {
            purchasePhase = 1;
            // checkPayment runs off the frame loop; the phase stays 1, with no buttons and no key
            // handling, until the thread sets 2 or 3.
            new Thread() {
                public final void run() {
                    if (PayManager.checkPayment(0)) {
                        PayManager.paidFlags[0] = true;
                        PayManager.saveState();
                        enabled = true;
                        refresh();
                        purchasePhase = 2;
                    } else {
                        purchasePhase = 3;
                    }
                }
            }.start();
        } else if (purchasePhase != 1 && (key == okKey || key == backKey)) {
            done = true;
        }
    }

    public static final void drawPurchase(Graphics g) {
        drawBackground(g, new int[]{0, 0, FontMetrics.viewWidth, FontMetrics.viewHeight});
        String[] texts = {PayManager.texts[0], "付费中请稍等...", "激活成功！", "很遗憾，付费失败"};
        // purchasePhase indexes texts directly, so it stays within 0 to 3.
        drawTextInRect(g, texts[purchasePhase], 4, new int[]{20, 40, 200, 240}, 20, 0xFFAF00);
        if (purchasePhase == 0) {
            GameCanvas.drawButtons(g, "是", "否");
        } else if (purchasePhase > 1) {
            GameCanvas.drawButtons(g, "", "返回");
        }
    }

    public static final void drawOutlinedString(Graphics g, String s, int x, int y, int anchor, int colour, int outline) {
        TextBox.drawOutlined(g, s, x, y, anchor, colour, outline);
    }

    // 在 {x, y, w, h} 内折行绘制，gap 为行间距；比框高时记下可滚动距离并按 scrollOffset 偏移
    public static final void drawTextInRect(Graphics g, String s, int gap, int[] rect, int anchor, int colour) {
        String[] lines = TextBox.wrapText(s, FontMetrics.mainFont, rect[2]);
        int step = FontMetrics.lineHeight + gap;
        // No gap follows the last line: 5 lines at 16 px with gap 4 measure 96, and in an 80 px
        // rect they set pendingDelta to 16.
        int textHeight = lines.length * step - gap;
        int y = rect[1];
        // Text that fits leaves pendingDelta as it was and ignores scrollOffset.
        if (textHeight > rect[3]) {
            PayManager.pendingDelta = textHeight - rect[3];
            y += PayManager.scrollOffset;
        }
        g.setClip(rect[0], rect[1], rect[2], rect[3]);
        g.setFont(FontMetrics.mainFont);
        g.setColor(colour);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], rect[0], y + i * step, anchor);
        }
        g.setClip(0, 0, FontMetrics.viewWidth, FontMetrics.viewHeight);
    }

    public static final void drawBackground(Graphics g, int[] rect) {
        g.setClip(0, 0, FontMetrics.viewWidth, FontMetrics.viewHeight);
        g.setColor(0x102030);
        g.fillRect(rect[0], rect[1], rect[2], rect[3]);
    }
}
