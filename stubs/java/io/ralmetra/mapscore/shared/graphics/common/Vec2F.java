/* Stand-in for the absent map engine: a plain value (Vec2F). */
package io.ralmetra.mapscore.shared.graphics.common;

/**
 * Immutable float pair; equals compares both coordinates exactly.
 */
public final class Vec2F {
    private final float x;
    private final float y;

    public Vec2F(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() { return x; }
    public float getY() { return y; }

    @Override public boolean equals(Object o) {
        if (!(o instanceof Vec2F)) return false;
        Vec2F v = (Vec2F) o;
        return v.x == x && v.y == y;
    }

    @Override public int hashCode() { return java.util.Objects.hash(x, y); }
}
