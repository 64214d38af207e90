package ch.admin.swisstopo.tours

import com.squareup.moshi.JsonClass

/**
 * Response of the tour sharing upload: the key of the shared tour.
 */
@JsonClass(generateAdapter = true)
data class TourSharingReponse(
    val key: String
)
