package ch.admin.swisstopo.poi.data

import com.squareup.moshi.JsonClass

/**
 * The JSON must carry non-null id, url and thumbnailUrl; the other three may be absent.
 */
@JsonClass(generateAdapter = true)
data class LandmarkImage(
    val id: String,
    val url: String,
    val thumbnailUrl: String,
    val copyright: String?,
    val license: String?,
    val licenseUrl: String?
)
