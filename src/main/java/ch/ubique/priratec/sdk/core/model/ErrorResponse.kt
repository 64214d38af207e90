package ch.ubique.priratec.sdk.core.model

import com.squareup.moshi.JsonClass
import types.ErrorCode

/**
 * Only statusCode is required. msg may be absent or null.
 */
@JsonClass(generateAdapter = true)
data class ErrorResponse(
	val statusCode: ErrorCode,
	val msg: String?,
)
