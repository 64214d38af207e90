/* Stand-in for the absent map engine: a plain value (Vec2I). */
package io.ralmetra.mapscore.shared.graphics.common;

/**
 * Immutable integer pair, equal when both coordinates match.
 */
public final class Vec2I {
    private final int x;
    private final int y;

    public Vec2I(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() { return x; }
    public int getY() { return y; }

    @Override public boolean equals(Object o) {
        if (!(o instanceof Vec2I)) return false;
        Vec2I v = (Vec2I) o;
        return v.x == x && v.y == y;
    }

    @Override public int hashCode() { return java.util.Objects.hash(x, y); }
}
