/*
 * Describes update status for one layer: two string identifiers, an outdated count or flag stored
 * as a Long, and a list of update entries. Equality and hashing cover all four fields. The
 * companion maps it field by field to the legacy database LayerUpdateInfo, converting each entry
 * through LayerUpdateInfoEntry's own legacy conversion.
 */
package ch.admin.swisstopo.net.model.offlinemaps

import com.squareup.moshi.JsonClass

/**
 * An update information about an offline-disponible layer.
 */
@JsonClass(generateAdapter = true)
class LayerUpdateInfo(
    val layerBodId: String,
    val layerId: String,
    val outdated: Long,
    val lastUpdateEntries: List<LayerUpdateInfoEntry>
) {

    companion object {
        @Suppress("unused")
        fun toLegacyLayerUpdateInfo(from: LayerUpdateInfo): ch.admin.swisstopo.app.shared.legacy.swisstopo.database.LayerUpdateInfo {
            // Entries are converted in list order into a new ArrayList. An empty source list
            // yields an empty legacy list.
            val lastUpdateEntries = arrayListOf<ch.admin.swisstopo.app.shared.legacy.swisstopo.database.LayerUpdateInfoEntry>()
            for (entry in from.lastUpdateEntries) {
                lastUpdateEntries.add(LayerUpdateInfoEntry.toLegacyLayerUpdateInfoEntry(entry))
            }

            return ch.admin.swisstopo.app.shared.legacy.swisstopo.database.LayerUpdateInfo(
                from.layerBodId,
                from.layerId,
                from.outdated,
                lastUpdateEntries
            )
        }
    }

    /**
     * lastUpdateEntries is compared with List.equals, so the entries must be equal pairwise and in
     * the same order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LayerUpdateInfo) return false

        if (layerBodId != other.layerBodId) return false
        if (layerId != other.layerId) return false
        if (outdated != other.outdated) return false
        if (lastUpdateEntries != other.lastUpdateEntries) return false

        return true
    }

    /**
     * Folds the four field hashes with factor 31 in the order equals checks them. The list hash
     * depends on element order, matching equals.
     */
    override fun hashCode(): Int {
        var result = layerBodId.hashCode()
        result = 31 * result + layerId.hashCode()
        result = 31 * result + outdated.hashCode()
        result = 31 * result + lastUpdateEntries.hashCode()
        return result
    }

    override fun toString(): String {
        return "LayerUpdateInfo(layerBodId=$layerBodId, layerId=$layerId, outdated=$outdated, lastUpdateEntries=$lastUpdateEntries)"
    }
}
