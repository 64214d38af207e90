/*
 * Information point details for Moshi: every field is nullable, and four are string-keyed maps
 * whose values may also be null.
 */
package ch.admin.swisstopo.poi.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InformationPoiDetails(
        val displayName: Map<String, String?>?,
        val description: Map<String, String?>?,
        val url: String?,
        val tel: String?,
        val mail: String?,
        val address: String?,
        val openingHours: Map<String, String?>?,
        val prices: Map<String, String?>?,
)
