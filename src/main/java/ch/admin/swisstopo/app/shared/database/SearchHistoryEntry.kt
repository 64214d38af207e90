/*
 * Immutable record of one search-history item: an id, its kind, display texts, a WGS84 coordinate
 * and optional classification, ids and geometry JSON. As a data class, equality and hashing cover
 * all fourteen fields.
 */
package ch.admin.swisstopo.app.shared.database

import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Wgs84Coordinate
import java.io.Serializable

data class SearchHistoryEntry(val entryId: String,
                              val entryType: SearchHistoryEntryType,
                              val title: String,
                              val subtitle: String?,
                              val type: String?,
                              val subtype: String?,
                              val coordinates: Wgs84Coordinate,
                              val poiClass: String?,
                              val poiSubclass: String?,
                              val apiId: String?,
                              val stationId: Long?,
                              val weatherId: Int?,
                              val geometryJson: String?,
                              val localizedDisplayType: String?) : Serializable
