/*
 * Models a resource as Loading, a Result with data, or an Error holding the exception and a retry
 * callback.
 */
package app.retrofit.cron

sealed class ResourceState<out T> {

    fun getDataOrNull(): T? {
        return if (this is Result) {
            data
        } else {
            null
        }
    }

    /**
     * Only a Result is transformed; Error and Loading use Nothing as their type, so they can be
     * returned unchanged as ResourceState<R>.
     */
    fun <R> map(resultValueTransform: (T) -> R): ResourceState<R> {
        return when (this) {
            is Result -> ResourceState.Result(resultValueTransform(this.data))
            is Error -> this
            is Loading -> this
        }
    }

    data class Result<out T>(val data: T) : ResourceState<T>()

    data class Error(val exception: Exception, val retry: () -> Unit) : ResourceState<Nothing>()

    data object Loading : ResourceState<Nothing>()
}
