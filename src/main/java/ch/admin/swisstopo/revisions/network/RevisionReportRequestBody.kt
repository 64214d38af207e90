package ch.admin.swisstopo.revisions.network

import rf.i_2

/**
 * appVersion has a default, so JSON may omit it. attachment and emailAddress are nullable but have
 * no default.
 */
@i_2(generateAdapter = true)
data class RevisionReportRequestBody(
    val text: String,
    val permalink: String,
    val kml: String,
    val attachment: RevisionReportAttachment?,
    val emailAddress: String?,
    val appVersion: String = "1.25.0"
)
