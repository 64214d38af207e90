/*
 * Holds a time, an iconV2 value and a temperature, read and written as JSON through Moshi.
 */
package ch.admin.swisstopo.poi.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CurrentWeather(
    val time: Long,
    val iconV2: Int,
    val temperature: Double,
)
