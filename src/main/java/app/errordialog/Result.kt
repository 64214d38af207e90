/*
 * Either a success value or a UserFacingError for the UI to show.
 */
package app.errordialog

internal sealed class Result<out T> {
    data class Ok<T>(val data: T) : Result<T>()
    data class Error(val error: UserFacingError) : Result<Nothing>()
}
