/* Stand-in for the absent map engine: a plain value (Color). */
package io.ralmetra.mapscore.shared.graphics.common;

/**
 * Immutable RGBA float value whose equality compares all four channels exactly.
 */
public final class Color {
    private final float r;
    private final float g;
    private final float b;
    private final float a;

    public Color(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    public float getR() { return r; }
    public float getG() { return g; }
    public float getB() { return b; }
    public float getA() { return a; }

    @Override public boolean equals(Object o) {
        if (!(o instanceof Color)) return false;
        Color v = (Color) o;
        return v.r == r && v.g == g && v.b == b && v.a == a;
    }

    @Override public int hashCode() { return java.util.Objects.hash(r, g, b, a); }
}
