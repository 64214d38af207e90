/*
 * Error body read from JSON, where every field except message falls back to a default when absent.
 */
package ch.admin.swisstopo.net.model.exception

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ErrorResponse(
    val errorCode: String = "unknown",
    val retryAllowed: Boolean = true,
    val message: String,
    val errorId: Int = -1,
)
