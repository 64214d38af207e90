/*
 * Section holds two checkpoints and a type, plus optional route, distance, polylines, rental
 * details, hints and an elevation profile.
 */
package ch.ubique.priratec.sdk.core.model

import com.squareup.moshi.JsonClass
import model.SectionType

/**
 * hints is the only parameter with a default, which SectionJsonAdapter tracks with mask bit 0x800.
 */
@JsonClass(generateAdapter = true)
open class Section(
    open val from: Checkpoint,
    open val to: Checkpoint,
    open val route: Route?,
    open val distance: Int?,
    open val polyline: String?,
    open val prePolyline: String?,
    open val postPolyline: String?,
    open val publibikeNetwork: String?,
    open val rentalServiceName: String?,
    open val mobilityCarAvailableUntil: Long?,
    open val type: SectionType,
    open val hints: List<Hint> = emptyList(),
    open val elevationProfile: ElevationProfile?
)
