package ch.ubique.priratec.sdk.core.model

import com.squareup.moshi.JsonClass

/**
 * A route attribute (service feature) with its id and text.
 */
@JsonClass(generateAdapter = true)
data class Attribute(
    val attributeId: String,
    val attributeDescription: String
)
