/*
 * Lv95Coordinate is an LV95 east/north pair with an optional elevation, and it can be parceled or
 * read from JSON. The companion converts it to and from the legacy coordinate type and the map
 * library's `Coord`. `isWithin` tests whether two points lie within a planar distance of each
 * other.
 */
package ch.admin.swisstopo.net.model.location

import android.os.Parcelable
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate as LegacyLv95Coordinate
import com.squareup.moshi.JsonClass
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateConversionHelperInterface
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class Lv95Coordinate(
    val e: Double,
    val n: Double,
    val elevation: Double? = null
) : Parcelable {

    companion object {
        /**
         * The legacy type is built and read from east and north only, so elevation is dropped in
         * both directions.
         */
        fun fromLegacy(from: LegacyLv95Coordinate): Lv95Coordinate {
            return Lv95Coordinate(from.east, from.north)
        }

        fun toLegacy(from: Lv95Coordinate): LegacyLv95Coordinate {
            return LegacyLv95Coordinate(from.e, from.n)
        }

        fun fromCoord(from: Coord): Lv95Coordinate {
            // The input is converted into EPSG:2056 before its values are read. A z of zero or
            // below becomes a null elevation.
            val converted = CoordinateConversionHelperInterface.independentInstance().convert(CoordinateSystemIdentifiers.EPSG2056(), from)
            return Lv95Coordinate(converted.x, converted.y, converted.z.takeIf { it > 0 })
        }

        /**
         * A null elevation is written as 0.0, which `fromCoord` turns back into null.
         */
        fun toCoord(from: Lv95Coordinate) = Coord(
            CoordinateSystemIdentifiers.EPSG2056(),
            from.e,
            from.n,
            from.elevation ?: 0.0
        )
    }

    /** East (e) and north (n) under the names the callers read. */
    val east: Double
        get() = e

    val north: Double
        get() = n

    fun toCoord() = toCoord(this)

    fun toLegacyCoordinate() = toLegacy(this)

    /**
     * Squared distances are compared, so no square root is needed, and elevation is ignored.
     * Example: offsets of 6 and 8 give 100, which is not above 10², so the result is true. A null
     * `other` gives false.
     */
    fun isWithin(other: Lv95Coordinate?, thresholdMeters: Double = 10.0): Boolean {
        if (other == null) {
            return false
        }

        val distanceE = e - other.e
        val distanceN = n - other.n
        return (distanceE * distanceE + distanceN * distanceN) <= thresholdMeters * thresholdMeters
    }
}
