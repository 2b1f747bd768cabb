/*
 * Entry point of the MIDlet. It creates one GameCanvas on the first startApp and shows it on every
 * start. On destroy it clears the static running flag, stops sound and notifies the platform, once
 * only.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.SoundManager;

/**
 * 程序入口：显示唯一的 GameCanvas。
 */
public final class CMIDlet extends MIDlet {
    /**
     * Set in the constructor so that other code can reach this MIDlet statically.
     */
    public static CMIDlet instance;
    private GameCanvas canvas;
    private boolean destroyed;

    public CMIDlet() {
        instance = this;
    }

    protected final void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected final void pauseApp() {
    }

    // 停止游戏循环与音乐后退出
    public final void destroyApp(boolean unconditional) {
        // A second destroy call returns here, so notifyDestroyed runs only once.
        if (destroyed) {
            return;
        }
        destroyed = true;
        GameCanvas.running = false;
        SoundManager.stop();
        notifyDestroyed();
    }
}
