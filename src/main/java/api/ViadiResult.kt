package api

import model.ViadiErrorCode

/**
 * Result of a transit SDK request (PriratecSdk.requestWithErrorParsing). The transit modules and
 * their callers name it ApiResult / ApiResponse / DeparturesResult: they are this one class.
 */
sealed class ViadiResult<out T> {
    data class Success<out T>(val data: T) : ViadiResult<T>()

    data class Error(
        val code: ViadiErrorCode,
        val exception: Exception,
        val message: String? = null
    ) : ViadiResult<Nothing>()

    fun getOrNull(): T? = (this as? Success<T>)?.data
}
