/*
 * Error payload pairing a numeric code with a message, both required.
 */
package ch.admin.swisstopo.revisions.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResponseError(val code: Int, val message: String)
