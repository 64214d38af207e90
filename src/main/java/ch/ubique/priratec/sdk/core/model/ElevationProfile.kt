/*
 * Open model pairing a distance list with an elevation list.
 */
package ch.ubique.priratec.sdk.core.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class ElevationProfile(
	open val distance: List<Double>,
	open val elevation: List<Double>,
)
