package api

import model.ViadiErrorCode

/**
 * Result of a transit SDK request (PriratecSdk.requestWithErrorParsing).
 */
sealed class ViadiResult<out T> {
    data class Success<out T>(val data: T) : ViadiResult<T>()

    data class Error(
        val code: ViadiErrorCode,
        val throwable: Throwable?,
        val msg: String? = null
    ) : ViadiResult<Nothing>()

    fun getOrNull(): T? = (this as? Success<T>)?.data
}
