/* Stand-in for the absent map engine: a rectangle given by its top-left and bottom-right corners. */
package io.ralmetra.mapscore.shared.map.coordinates;

import android.os.Parcel;
import android.os.Parcelable;
import java.io.Serializable;

public final class RectCoord implements Parcelable, Serializable {
    private final Coord topLeft;
    private final Coord bottomRight;

    public RectCoord(Coord topLeft, Coord bottomRight) {
        this.topLeft = topLeft;
        this.bottomRight = bottomRight;
    }

    public Coord getTopLeft() { return topLeft; }
    public Coord getBottomRight() { return bottomRight; }

    @Override public boolean equals(Object o) {
        return o instanceof RectCoord && ((RectCoord) o).topLeft.equals(topLeft) && ((RectCoord) o).bottomRight.equals(bottomRight);
    }

    @Override public int hashCode() { return java.util.Objects.hash(topLeft, bottomRight); }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel out, int flags) {
        topLeft.writeToParcel(out, flags);
        bottomRight.writeToParcel(out, flags);
    }

    public static final Creator<RectCoord> CREATOR = new Creator<RectCoord>() {
        @Override public RectCoord createFromParcel(Parcel in) {
            return new RectCoord(Coord.CREATOR.createFromParcel(in), Coord.CREATOR.createFromParcel(in));
        }
        @Override public RectCoord[] newArray(int size) { return new RectCoord[size]; }
    };
}
