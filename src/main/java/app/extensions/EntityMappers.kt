package app.extensions

import ch.admin.swisstopo.app.shared.database.SearchHistoryEntry
import ch.admin.swisstopo.app.shared.database.TourDetail
import ch.admin.swisstopo.app.shared.database.TourOverview
import ch.admin.swisstopo.net.model.search.SearchResultEntry
import ch.admin.swisstopo.net.model.search.SearchResultGeometry
import ch.admin.swisstopo.poi.data.LocalizedString
import com.squareup.moshi.Moshi

// ===== TOUR ENTITY MAPPERS =====

/**
 * Converts [TourDetail] to [TourOverview] by extracting basic information.
 *
 * The resulting [TourOverview] is suitable for lists and overviews.
 *
 * @return [TourOverview] with basic tour information
 */
fun TourDetail.toTourOverview(): TourOverview =
    TourOverview(
        id = id,
        title = title,
        distance = distance,
        duration = duration,
        type = type,
        elevationProfileValues = elevationProfileValues,
        offlineTilesetId = offlineTilesetId,
        elevationGain = elevationGain,
        elevationLoss = elevationLoss
    )

// ===== SEARCH HISTORY MAPPERS =====

/**
 * Converts a [SearchHistoryEntry] (database entity) to a [SearchResultEntry] (domain model).
 *
 * This mapper reconstructs search results from stored history entries.
 * It handles:
 * - Fallback values for missing fields
 * - JSON deserialization of geometry data
 * - Type display name preference (localized > generic type)
 * - Generation of entry IDs when not present
 *
 * @param fallbackDisplayType Fallback localized type if none is stored
 * @return [SearchResultEntry] with data from this history entry
 */
fun SearchHistoryEntry.toSearchResultEntry(fallbackDisplayType: String): SearchResultEntry {
    // Determine the display type: prefer localized, fallback to raw type
    val displayType = localizedDisplayType ?: type ?: fallbackDisplayType

    // Deserialize geometry from JSON if present
    val geometry = geometryJson?.let {
        // Malformed or unreadable JSON drops the geometry instead of failing the whole history
        // entry.
        try {
            // A new Moshi instance with the geometry adapter factory is built on every call.
            val geometryAdapter = Moshi.Builder()
                .add(SearchResultGeometry.typeAdapter)
                .build()
                .adapter(SearchResultGeometry::class.java)
            geometryAdapter.fromJson(it)
        } catch (e: Exception) {
            null
        }
    }

    // Fall back to the API id or the title if the entry id is empty
    val finalEntryId = entryId.ifEmpty { apiId?.toString() ?: title }

    // An empty entryId falls back to apiId, then title. Every language, including rm, gets the
    // same display string because the entry stores only one.
    return SearchResultEntry(
        id = finalEntryId,
        apiId = apiId,
        title = title,
        subtitle = subtitle,
        type = type,
        subType = subtype,
        poiClass = poiClass,
        poiSubclass = poiSubclass,
        coordinate = coordinates.let {
            SearchResultEntry.Coordinate(
                latitude = it.latitude,
                longitude = it.longitude
            )
        },
        stationId = stationId,
        weatherId = weatherId,
        geometry = geometry,
        displayType = LocalizedString(
            de = displayType,
            fr = displayType,
            en = displayType,
            it = displayType,
        ),
    )
}
