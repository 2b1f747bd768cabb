/*
 * Shared constants for fonts, the 240x320 view and its centre, the softkey labels and the text
 * colour table.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * 字体与屏幕度量。
 */
public final class FontMetrics {
    public static final Font mainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    /**
     * Font metrics are fixed when the class first loads.
     */
    public static final int lineHeight = mainFont.getHeight();
    public static final int charWidth = mainFont.charWidth('中');
    public static final int topMargin = 190;  // 计费界面金额行的上边
    public static final int arrowGap = 40;
    public static final int viewWidth = 240;
    public static final int viewHeight = 320;
    public static final int centerX = viewWidth / 2;
    public static final int centerY = viewHeight / 2;
    public static final String[] softkeyLabels = {"确定", "返回"};
    // 文字样式颜色表（textStyles 的颜色索引）
    public static final int[] colors = {0xFFFFFF, 0xFFFF00, 0x00FF00, 0xFF4040, 0x00FFFF};
}
