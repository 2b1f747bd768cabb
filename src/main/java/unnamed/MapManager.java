/*
 * Draws the tile map as flat colours into an off-screen image the size of the view, then copies it
 * to the screen. update redraws that buffer only when the camera has moved or a redraw is forced,
 * painting the obstacle layer's colour over the ground layer. prepare must run before loadLevel or
 * update, because both read the static palette.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 地图绘制：按相机位置把图块画到缓冲图，图块为纯色。
 */
public final class MapManager {
    public MapResourceCache tileLayer;
    private static int[] palette;
    private static Image buffer;
    /**
     * MIN_VALUE makes the first update see a camera change.
     */
    private int bufferX = Integer.MIN_VALUE;
    private int bufferY;

    public MapManager(MapResourceCache res) {
        tileLayer = res;
    }

    // 图块颜色表：0..2 地面，3.. 障碍（墙、闸门）
    public static final void prepare() {
        palette = new int[]{0x404850, 0x505860, 0x384040, 0x806040, 0xB03030};
    }

    // 每关的地面色调
    public static final void loadLevel(int level) {
        int[] floors = {0x404850, 0x504048, 0x405040};
        // Levels cycle through three floor colours, so level 4 gets floors[1].
        palette[0] = floors[level % floors.length];
        GameCanvas.needsRedraw = true;
    }

    public final void update(int camX, int camY, boolean redraw) {
        // Skips unless a redraw is forced or the camera has moved, and also skips when no layers
        // are loaded.
        if (!redraw && camX == bufferX && camY == bufferY || tileLayer.layers == null) {
            return;
        }
        if (buffer == null) {
            buffer = Image.createImage(FontMetrics.viewWidth, FontMetrics.viewHeight);
        }
        Graphics g = buffer.getGraphics();
        int t = MapResourceCache.TILE;
        g.setColor(0);
        g.fillRect(0, 0, FontMetrics.viewWidth, FontMetrics.viewHeight);
        // Loops up to the tile that holds the far edge, so partly visible tiles are covered: camY
        // 8 draws rows 0 to 20.
        for (int row = camY / t; row <= (camY + FontMetrics.viewHeight) / t; row++) {
            for (int col = camX / t; col <= (camX + FontMetrics.viewWidth) / t; col++) {
                int block = tileLayer.getTile(1, col, row);
                int ground = tileLayer.getTile(0, col, row);
                if (ground < 0) {
                    continue;
                }
                // Obstacle values index from palette[3], where 1 is a wall and 2 a gate; ground
                // values 0 to 2 index the palette directly.
                g.setColor(block > 0 ? palette[2 + block] : palette[ground]);
                g.fillRect(col * t - camX, row * t - camY, t, t);
            }
        }
        bufferX = camX;
        bufferY = camY;
    }

    public final void draw(Graphics g, int camX, int camY) {
        update(camX, camY, false);
        g.setClip(0, 0, FontMetrics.viewWidth, FontMetrics.viewHeight);
        if (buffer != null) {
            g.drawImage(buffer, 0, 0, 20);
        }
    }
}
