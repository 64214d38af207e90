package ch.admin.swisstopo.revisions.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * File attached to a revision report: name, MIME type and Base64 content (JSON key "data").
 */
@JsonClass(generateAdapter = true)
data class RevisionReportAttachment(
    val name: String,
    val contentType: String,
    @Json(name = "data") val data_: String
)
