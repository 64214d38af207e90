/*
 * Holds two LV95 corners that delimit a map area, with value-based equality. The companion
 * converts it to the legacy database type by converting each corner through Lv95Coordinate's own
 * legacy conversion.
 */
package ch.admin.swisstopo.net.model.offlinemaps

import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.LayerUpdateInfoBoundingBox
import com.squareup.moshi.JsonClass

/**
 * A bounding box representation which delimits an area of the map.
 */
@JsonClass(generateAdapter = true)
class BoundingBox(val min: Lv95Coordinate, val max: Lv95Coordinate) {

    /**
     * The min and max order is kept in the legacy object, and no check is made that min lies below
     * max.
     */
    companion object {
        @Suppress("unused")
        fun toLegacyBoundingBox(from: BoundingBox): LayerUpdateInfoBoundingBox =
            LayerUpdateInfoBoundingBox(
                Lv95Coordinate.toLegacyLv95Coordinate(from.min),
                Lv95Coordinate.toLegacyLv95Coordinate(from.max)
            )
    }

    /**
     * Two boxes are equal when both corners are equal by Lv95Coordinate.equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BoundingBox) return false

        if (min != other.min) return false
        if (max != other.max) return false

        return true
    }

    /**
     * Combines the two corner hashes with factor 31, which keeps it consistent with equals.
     */
    override fun hashCode(): Int {
        var result = min.hashCode()
        result = 31 * result + max.hashCode()
        return result
    }

    override fun toString(): String {
        return "BoundingBox(min=$min, max=$max)"
    }
}
