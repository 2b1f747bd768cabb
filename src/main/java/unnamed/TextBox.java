/*
 * Static helpers shared by the screens: image loading, outlined and boxed text, width-based
 * wrapping, digit-strip numbers, translucent fills, and integer geometry (angles in degrees with y
 * down, vector parts, distance, inclusive random, rectangle overlap); box heights come from
 * wrapText's line count times FontMetrics.lineHeight.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 文字、消息框与数学工具。
 */
public final class TextBox {
    private static final Random random = new Random();

    // 读取 /img/<name>.png，失败返回 null
    public static final Image loadImage(String name) {
        try {
            return Image.createImage("/img/" + name + ".png");
        } catch (Exception e) {
            System.out.println("no image " + name);
            return null;
        }
    }

    // 描边文字，outline 为 -1 时不描边
    public static final void drawOutlined(Graphics g, String s, int x, int y, int anchor, int colour, int outline) {
        if (s == null) {
            return;
        }
        g.setFont(FontMetrics.mainFont);
        // The four one-pixel offsets are drawn first so the main colour lands on top of them.
        if (outline >= 0) {
            g.setColor(outline);
            g.drawString(s, x + 1, y, anchor);
            g.drawString(s, x - 1, y, anchor);
            g.drawString(s, x, y + 1, anchor);
            g.drawString(s, x, y - 1, anchor);
        }
        g.setColor(colour);
        g.drawString(s, x, y, anchor);
    }

    // 屏幕中央的消息框，left/right 为软键文字
    public static final void drawMessageBox(Graphics g, String text, String left, String right, int colour, int background) {
        String[] lines = wrapText(text, FontMetrics.mainFont, 200);
        // Lines times line height plus 10 px padding above and below; e.g. three lines at 16 px
        // give 68, placed at centerY - 34.
        int h = lines.length * FontMetrics.lineHeight + 20;
        int y = FontMetrics.centerY - h / 2;
        g.setClip(0, 0, FontMetrics.viewWidth, FontMetrics.viewHeight);
        g.setColor(background);
        g.fillRect(10, y, 220, h);
        g.setColor(colour);
        g.drawRect(10, y, 219, h - 1);
        g.setFont(FontMetrics.mainFont);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], FontMetrics.centerX, y + 10 + i * FontMetrics.lineHeight, 17);
        }
        GameCanvas.drawButtons(g, left == null ? "" : left, right == null ? "" : right);
    }

    // 按宽度折行，'|' 与 '\n' 强制换行
    public static final String[] wrapText(String text, Font font, int width) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '|' || c == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
                w = 0;
                continue;
            }
            int cw = font.charWidth(c);
            // A break happens only when the line already holds something, so a character wider
            // than width still gets a line of its own; e.g. width 20 with 12 px characters turns
            // "abc" into three lines.
            if (w + cw > width && line.length() > 0) {
                lines.addElement(line.toString());
                line.setLength(0);
                w = 0;
            }
            line.append(c);
            w += cw;
        }
        // Empty input still gives one empty line; a trailing separator adds no empty line, but two
        // separators in a row leave one.
        if (line.length() > 0 || lines.size() == 0) {
            lines.addElement(line.toString());
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    // 用十字数字条图片画数字，box = {_, x, y, ...}
    public static final void drawNumber(Graphics g, Image digits, String s, int[] box) {
        if (digits == null) {
            return;
        }
        // The strip holds ten equal cells, 0 to 9 from left to right; any other character draws
        // nothing but still moves x on by one cell.
        int w = digits.getWidth() / 10;
        int x = box[1];
        for (int i = 0; i < s.length(); i++) {
            int d = s.charAt(i) - '0';
            if (d >= 0 && d <= 9) {
                g.drawRegion(digits, d * w, 0, w, digits.getHeight(), 0, x, box[2], 20);
            }
            x += w;
        }
    }

    public static final void drawCell(Graphics g, String s, int x, int y, int w, int h, int colour, int background) {
        g.setColor(background);
        g.fillRect(x, y, w, h);
        drawOutlined(g, s, x + w / 2, y, 17, colour, -1);
    }

    // 在 GameCanvas.graphics 上逐行绘制
    public static final void drawLines(String[] lines, int x, int y, int colour, int outline, int anchor) {
        for (int i = 0; i < lines.length; i++) {
            drawOutlined(GameCanvas.graphics, lines[i], x, y + i * FontMetrics.lineHeight, anchor, colour, outline);
        }
    }

    // 半透明填充，argb 的高字节为透明度
    public static final void fillTranslucent(Graphics g, int x, int y, int w, int h, int argb) {
        if (w <= 0 || h <= 0) {
            return;
        }
        // One row carrying the alpha byte is built and stamped h times; the early return keeps
        // createRGBImage from getting a zero size.
        int[] row = new int[w];
        for (int i = 0; i < w; i++) {
            row[i] = argb;
        }
        Image line = Image.createRGBImage(row, w, 1, true);
        for (int j = 0; j < h; j++) {
            g.drawImage(line, x, y + j, 20);
        }
    }

    // 方向角（度，0..359，y 向下）
    public static final int angle(int dx, int dy) {
        int ax = Math.abs(dx);
        int ay = Math.abs(dy);
        int a = 0;
        // Steps a through the first quadrant until tan(a + 0.5°)·|dx| ≥ |dy|, i.e. the nearest
        // whole degree; e.g. (10, 10) stops at 45, (0, 5) runs to 90, (0, 0) stays 0.
        while (a < 90 && Math.tan(Math.toRadians(a + 0.5)) * ax < ay) {
            a++;
        }
        // Mirrors into the other quadrants: (-10, -10) goes 45, 135, 225; dy < 0 with a = 0 gives
        // 360, which the final modulo turns back into 0.
        if (dx < 0) {
            a = 180 - a;
        }
        if (dy < 0) {
            a = 360 - a;
        }
        return a % 360;
    }

    public static final int xComponent(int length, int angle) {
        // Truncates toward zero; e.g. length 10 at 45 degrees gives 7.
        return (int) (length * Math.cos(Math.toRadians(angle)));
    }

    public static final int yComponent(int length, int angle) {
        return (int) (length * Math.sin(Math.toRadians(angle)));
    }

    public static final int distance(int dx, int dy) {
        // Squares are taken as doubles so offsets past about 46341 do not overflow int.
        return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
    }

    // min..max（含）
    public static final int random(int min, int max) {
        // max must be at least min, since nextInt rejects a bound of zero or less; random(3, 3)
        // always gives 3.
        return min + random.nextInt(max - min + 1);
    }

    // 矩形 {left, top, right, bottom} 是否相交
    public static final boolean intersects(short[] a, short[] b) {
        return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
    }
}
