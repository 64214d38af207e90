/*
 * A temperature as a whole number paired with a map-valued type.
 */
package ch.admin.swisstopo.poi.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BathingAreaTemperature(
    val type: Map<String, String>,
    val temperature: Int
)
