/*
 * Draws wrapped text inside a clipped box, shifted down by offset (negative moves it up), and
 * returns the full text height so a caller can bound the offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 在框内滚动显示文字。
 */
public final class ScrollText {

    // 按偏移绘制折行后的文字，返回文字总高度
    public static final int drawScrolling(Graphics g, String text, int offset, int x, int y, int w, int h, int anchor) {
        String[] lines = TextBox.wrapText(text, FontMetrics.mainFont, w);
        g.setClip(x, y, w, h);
        g.setFont(FontMetrics.mainFont);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x, y + offset + i * FontMetrics.lineHeight, anchor);
        }
        // Resets the clip to the whole view, not to whatever clip was in force before the call.
        g.setClip(0, 0, FontMetrics.viewWidth, FontMetrics.viewHeight);
        return lines.length * FontMetrics.lineHeight;
    }
}
