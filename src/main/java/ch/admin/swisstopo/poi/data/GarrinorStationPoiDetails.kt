/*
 * Describes one station with a required apiId and type, and name falls back to its default when
 * its JSON key is absent.
 */
package ch.admin.swisstopo.poi.data

import app.transport.model.GarrinorTransportType
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GarrinorStationPoiDetails(
    val apiId: String,
    val name: String? = "",
    val type: GarrinorTransportType,
)
