/*
 * Represents an LV95 east/north pair that can be serialized to JSON, passed through an Android
 * Parcel and converted to the legacy map Lv95Coordinate. Parcel writing and the nested creator
 * must agree on field order, east then north. Equality uses Double.compareTo, and hashing uses
 * Double hashes.
 */
package ch.admin.swisstopo.net.model.offlinemaps

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

/**
 * A Swiss LV95 coordinate representation.
 */
@JsonClass(generateAdapter = true)
class Lv95Coordinate(val east: Double, val north: Double) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Lv95Coordinate> = CoordinateCreator()

        @Suppress("unused")
        fun toLegacyLv95Coordinate(from: Lv95Coordinate): ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate =
            ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate(
                from.east,
                from.north
            )
    }

    /**
     * Returns 0 because no file descriptors are written to the Parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * compareTo treats NaN as equal to NaN and 0.0 as different from -0.0. This matches
     * Double.hashCode, so equal coordinates hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Lv95Coordinate) return false

        if (east.compareTo(other.east) != 0) return false
        if (north.compareTo(other.north) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = east.hashCode()
        result = 31 * result + north.hashCode()
        return result
    }

    override fun toString(): String {
        return "Lv95Coordinate(east=$east, north=$north)"
    }

    /**
     * This order must match createFromParcel, which reads east first and north second.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(east)
        dest.writeDouble(north)
    }

    /**
     * Reads the two doubles in the order writeToParcel wrote them. Kotlin evaluates the arguments
     * left to right, so the first read becomes east.
     */
    class CoordinateCreator : Parcelable.Creator<Lv95Coordinate> {
        override fun createFromParcel(`in`: Parcel): Lv95Coordinate {
            return Lv95Coordinate(`in`.readDouble(), `in`.readDouble())
        }

        /**
         * Returns an array of nulls of the given size; size 0 gives an empty array.
         */
        override fun newArray(size: Int): Array<Lv95Coordinate?> {
            return arrayOfNulls(size)
        }
    }
}
