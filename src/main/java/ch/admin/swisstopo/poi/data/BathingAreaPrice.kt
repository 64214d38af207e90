/*
 * A price text with its map-valued type; both fields are required.
 */
package ch.admin.swisstopo.poi.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BathingAreaPrice(
    val price : String,
    val priceType : Map<String, String>
)
