/*
 * Server reply holding a success flag and an optional error, defaulting to null.
 */
package ch.admin.swisstopo.revisions.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RevisionResponse(
    val success: Boolean,
    val error: ResponseError? = null,
)
