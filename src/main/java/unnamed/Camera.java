/*
 * Keeps a static camera. update centres the view on the target point, clamps it to the map and
 * either eases toward it or snaps to it. It then derives the drawing offset and an activation
 * rectangle that is 32 pixels larger than the view on every side. moveTo sets the target and snaps
 * at once.
 */
package unnamed;

/**
 * 相机：x/y 为视野左上角（像素），targetX/targetY 为要对准的点，bounds 为激活范围 {left, top, right, bottom}。
 */
public final class Camera {
    public static int x;
    public static int y;
    public static int offsetX;
    public static int offsetY;
    public static int targetX;
    public static int targetY;
    public static short[] bounds = new short[4];
    public static Actor focus;
    public static boolean locked;
    private static final int MARGIN = 32;

    // smooth 为真时逐步靠近目标，否则直接到位
    public static final void update(boolean smooth) {
        if (!locked && GameCanvas.map != null) {
            int tx = clamp(targetX - FontMetrics.viewWidth / 2, GameCanvas.map.tileLayer.width - FontMetrics.viewWidth);
            int ty = clamp(targetY - FontMetrics.viewHeight / 2, GameCanvas.map.tileLayer.height - FontMetrics.viewHeight);
            if (smooth) {
                // Moves half the distance plus the odd remainder, so the step rounds away from
                // zero and never stalls: a distance of 5 moves 3, then 2 moves 1, then 1 moves 1.
                x += (tx - x) / 2 + (tx - x) % 2;
                y += (ty - y) / 2 + (ty - y) % 2;
            } else {
                x = tx;
                y = ty;
            }
        }
        offsetX = x + UiLayout.offsetX;
        offsetY = y + UiLayout.offsetY;
        bounds[0] = (short) (x - MARGIN);
        bounds[1] = (short) (y - MARGIN);
        bounds[2] = (short) (x + FontMetrics.viewWidth + MARGIN);
        bounds[3] = (short) (y + FontMetrics.viewHeight + MARGIN);
    }

    private static int clamp(int v, int max) {
        // The upper bound is tested first: v=300 with max=160 gives 160, and v=-8 gives 0.
        return v > max ? max : v < 0 ? 0 : v;
    }

    // 把视野中心移到 (cx, cy)
    public static final void moveTo(int cx, int cy) {
        targetX = cx;
        targetY = cy;
        update(false);
    }
}
