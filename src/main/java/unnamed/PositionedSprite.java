/*
 * Adds an x/y position to a Drawable, so its current animation frame can be drawn either shifted
 * by the Camera offset for world objects or at the raw coordinates; both ways mirror the frame
 * when direction is -1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 带位置的精灵绘制包装，将底层 Drawable 绘制操作与世界坐标结合。
 */
public final class PositionedSprite extends Drawable {

    
    private int posX;

    
    public int posY;

    public PositionedSprite(FileLoader loader, int x, int y) {
        super(loader);
        this.posX = x;
        this.posY = y;
    }

    public PositionedSprite(FileLoader loader, int x, int y, int action) {
        super(loader);
        this.posX = x;
        this.posY = y;
        this.setAction(action);
    }

    
    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    // 按相机偏移绘制
    public final void drawClipped(Graphics graphics, short[] data) {
        // Subtracting the camera offset turns the world position into a screen position; data goes
        // on to drawFrame, while drawSprite passes null.
        boolean mirrored = this.direction == -1;
        this.drawFrame(graphics, this.animation, this.frameIndex, this.posX - Camera.offsetX, this.posY - Camera.offsetY, mirrored, data);
    }

    
    public final void drawSprite(Graphics graphics) {
        boolean mirrored = this.direction == -1;
        this.drawFrame(graphics, this.animation, this.frameIndex, this.posX, this.posY, mirrored, null);
    }
}
