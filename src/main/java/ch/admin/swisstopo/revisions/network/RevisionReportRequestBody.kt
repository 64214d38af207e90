/*
 * Request body for submitting a revision report. appVersion falls back to a built-in default when
 * omitted.
 */
package ch.admin.swisstopo.revisions.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RevisionReportRequestBody(
    val text: String,
    val permalink: String,
    val kml: String,
    val attachment: RevisionReportAttachment?,
    val emailAddress: String?,
    val appVersion: String = "1.25.0"
)
