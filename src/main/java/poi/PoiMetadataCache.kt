/*
 * Holds a shared, mutable map of POI metadata by key, null until set.
 */
package poi

import ch.admin.swisstopo.poi.data.PoiMetadata

internal object PoiMetadataCache {
    var cache: Map<String, PoiMetadata>? = null
}
