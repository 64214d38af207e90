/*
 * Carries the fields that LodgingPoiDetailsJsonAdapter reads and writes. Only hutGuardian has a
 * default, so every other constructor argument must be passed, and sleeps and emergencyShelter can
 * never be null.
 */
package ch.admin.swisstopo.poi.data

import com.squareup.moshi.JsonClass
import app.transport.model.OpeningStatus

@JsonClass(generateAdapter = true)
data class LodgingPoiDetails(
    val hutGuardian: String? = null,
    val displayName: Map<String, String>?,
    val description: Map<String, String>?,
    val opentext: Map<String, String>?,
    val url: String?,
    val tel: String?,
    val hrsLink: String?,
    val sleeps: Int,
    val emergencyShelter: Int,
    val catering: List<OpeningStatus>?,
    val opening: List<OpeningStatus>?,
    val dailyOpening: List<OpeningStatus>?,
)
