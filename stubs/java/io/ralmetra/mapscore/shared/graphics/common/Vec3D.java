/* Stand-in for the absent map engine: a plain value (Vec3D). */
package io.ralmetra.mapscore.shared.graphics.common;

/**
 * Immutable double triple; equals compares x, y and z exactly.
 */
public final class Vec3D {
    private final double x;
    private final double y;
    private final double z;

    public Vec3D(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    @Override public boolean equals(Object o) {
        if (!(o instanceof Vec3D)) return false;
        Vec3D v = (Vec3D) o;
        return v.x == x && v.y == y && v.z == z;
    }

    @Override public int hashCode() { return java.util.Objects.hash(x, y, z); }
}
