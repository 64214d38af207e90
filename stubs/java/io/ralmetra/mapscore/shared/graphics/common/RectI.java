// Stand-in for the absent map engine: an integer rectangle (x, y, width, height).
package io.ralmetra.mapscore.shared.graphics.common;

public final class RectI {
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public RectI(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
