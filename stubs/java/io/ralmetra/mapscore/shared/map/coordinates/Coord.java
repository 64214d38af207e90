/* Stand-in for the absent map engine (io.ralmetra.mapscore, the maker's, not served):
   a coordinate in a coordinate system (EPSG id). For EPSG:4326, x is the longitude and y the latitude. */
package io.ralmetra.mapscore.shared.map.coordinates;

import android.os.Parcel;
import android.os.Parcelable;
import java.io.Serializable;

public final class Coord implements Parcelable, Serializable {
    private final int systemIdentifier;
    private final double x;
    private final double y;
    private final double z;

    public Coord(int systemIdentifier, double x, double y, double z) {
        this.systemIdentifier = systemIdentifier;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getSystemIdentifier() { return systemIdentifier; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    @Override public boolean equals(Object o) {
        if (!(o instanceof Coord)) return false;
        Coord c = (Coord) o;
        return c.systemIdentifier == systemIdentifier && c.x == x && c.y == y && c.z == z;
    }

    @Override public int hashCode() {
        return java.util.Objects.hash(systemIdentifier, x, y, z);
    }

    @Override public String toString() {
        return "Coord{" + systemIdentifier + ", " + x + ", " + y + ", " + z + "}";
    }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel out, int flags) {
        out.writeInt(systemIdentifier);
        out.writeDouble(x);
        out.writeDouble(y);
        out.writeDouble(z);
    }

    public static final Creator<Coord> CREATOR = new Creator<Coord>() {
        @Override public Coord createFromParcel(Parcel in) {
            return new Coord(in.readInt(), in.readDouble(), in.readDouble(), in.readDouble());
        }
        @Override public Coord[] newArray(int size) { return new Coord[size]; }
    };
}
