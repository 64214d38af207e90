/*
 * Holds bathing-area point details read from JSON through its generated Moshi adapter; only
 * temperatures and prices are non-null, so parsing fails without them.
 */
package ch.admin.swisstopo.poi.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BathingAreaPoiDetails(
    val displayName: Map<String, String>?,
    val description: Map<String, String>?,
    val temperatures: Array<BathingAreaTemperature>,
    val temperatureTimestamp: Long?,
    val season: String?,
    val openingHours: Map<String, String>?,
    val anlagen: Map<String, String>?,
    val prices: Array<BathingAreaPrice>,
    val url: String?,
    val tel: String?,
    val mail: String?,
    val address: String?,
)
