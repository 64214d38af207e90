/*
 * Records one update of a layer: the time of the update, the time it was last checked, both as
 * Longs, and the area it covers. The companion converts it to the legacy database entry by turning
 * each Long into a java.util.Date and the box into the legacy box type.
 */
package ch.admin.swisstopo.net.model.offlinemaps

import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * An information about available layer updates.
 */
@JsonClass(generateAdapter = true)
class LayerUpdateInfoEntry(
    val lastUpdate: Long,
    val lastChecked: Long,
    val boundingBox: BoundingBox
) {

    /**
     * Date(Long) reads each value as milliseconds since the epoch, so 0 becomes the epoch instant
     * itself.
     */
    companion object {
        @Suppress("unused")
        fun toLegacyLayerUpdateInfoEntry(from: LayerUpdateInfoEntry): ch.admin.swisstopo.app.shared.legacy.swisstopo.database.LayerUpdateInfoEntry =
            ch.admin.swisstopo.app.shared.legacy.swisstopo.database.LayerUpdateInfoEntry(
                Date(from.lastUpdate),
                Date(from.lastChecked),
                BoundingBox.toLegacyBoundingBox(from.boundingBox)
            )
    }

    /**
     * Compares the two timestamps and then the bounding box by its value-based equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LayerUpdateInfoEntry) return false

        if (lastUpdate != other.lastUpdate) return false
        if (lastChecked != other.lastChecked) return false
        if (boundingBox != other.boundingBox) return false

        return true
    }

    /**
     * Uses the same three fields as equals, so equal entries hash alike.
     */
    override fun hashCode(): Int {
        var result = lastUpdate.hashCode()
        result = 31 * result + lastChecked.hashCode()
        result = 31 * result + boundingBox.hashCode()
        return result
    }

    override fun toString(): String {
        return "LayerUpdateInfoEntry(lastUpdate=$lastUpdate, lastChecked=$lastChecked, boundingBox=$boundingBox)"
    }
}
