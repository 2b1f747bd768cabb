/*
 * Holds one level's two tile layers, read from a file that lists every level in order. It answers
 * tile lookups and pixel collision tests used for movement and drawing.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * 关卡地图的图块数据（也是 MapManager 的图块层）。
 * /bin/map.bin：关数；每关：列数 short，行数 short，两层各 列数*行数 个 byte（按行）。
 * 第 0 层为地面，第 1 层为障碍（0 空，非 0 阻挡：1 墙，2 闸门）。图块 16x16 像素。
 */
public final class MapResourceCache {
    public static final int TILE = 16;
    public static MapResourceCache cache;
    public int cols;
    public int rows;
    public int width;    // 像素
    public int height;
    public byte[][] layers;

    public static final MapResourceCache getInstance() {
        if (cache == null) {
            cache = new MapResourceCache();
        }
        return cache;
    }

    public final void load(int level, String path) {
        try {
            DataInputStream dis = GameDataTables.open(path);
            int count = dis.readShort();
            // Reads map records up to the wanted level, so the last one read is that level; a
            // level past the end leaves the final map loaded.
            for (int i = 0; i < count && i <= level; i++) {
                cols = dis.readShort();
                rows = dis.readShort();
                layers = new byte[2][cols * rows];
                dis.readFully(layers[0]);
                dis.readFully(layers[1]);
            }
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The pixel size comes from whatever cols and rows were last read, even if loading failed.
        width = cols * TILE;
        height = rows * TILE;
    }

    public final int getTile(int layer, int col, int row) {
        // Cells outside the map, and any cell while no map is loaded, return -1.
        if (layers == null || col < 0 || row < 0 || col >= cols || row >= rows) {
            return -1;
        }
        // Cells are stored row by row: col 3, row 2 in a 10-column map is index 23.
        return layers[layer][row * cols + col];
    }

    public final void setTile(int layer, int col, int row, int tile) {
        // No bounds check here, so callers must pass a cell inside the map.
        layers[layer][row * cols + col] = (byte) tile;
        GameCanvas.needsRedraw = true;
    }

    // 像素点是否被障碍挡住（地图外也算）
    public final boolean isBlocked(int x, int y) {
        // The -1 for cells outside the map counts as blocked. The explicit negative checks are
        // needed because integer division rounds toward zero, so x = -5 would otherwise read
        // column 0.
        return getTile(1, x / TILE, y / TILE) != 0 || x < 0 || y < 0;
    }

    public final void release(boolean all) {
        // release(false) keeps the dimensions.
        layers = null;
        if (all) {
            cols = 0;
            rows = 0;
        }
    }
}
