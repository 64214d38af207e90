/*
 * Holds a landmark's id, optional localized description, its images and optional glacier
 * references.
 */
package ch.admin.swisstopo.poi.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LandmarkPoiDetails(
    val landmarkId: String,
    val description: Map<String, String>?,
    val images: List<LandmarkImage>,
    val glacierId: String?,
    val glacierFactsheetUrl: String?
)
