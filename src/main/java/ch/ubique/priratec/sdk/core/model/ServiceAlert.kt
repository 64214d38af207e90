/*
 * Service alert with a required id and header, nullable text, and info and trouble flags that
 * default to false.
 */
package ch.ubique.priratec.sdk.core.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServiceAlert(
    val id: String,
    val header: String,
    val info: Boolean = false,
    val trouble: Boolean = false,
    val text: String?
)
