/*
 * A single altitude value from JSON; the field is required.
 */
package ch.admin.swisstopo.net.model.location

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Altitude(
    val altitude: Double
)
