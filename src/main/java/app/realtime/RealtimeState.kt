/*
 * States a realtime stream emits: init, ready, updates carrying vehicle lists, errors with a
 * cause, and end.
 */
package app.realtime

sealed class RealtimeState<out T> {

    class RealtimeError(val cause: Throwable) : RealtimeState<Nothing>()

    data object RealtimeInit : RealtimeState<Nothing>()

    class RealtimeUpdate<T>(val vehicles: List<T>) : RealtimeState<T>()

    data object RealtimeReady : RealtimeState<Nothing>()

    data object RealtimeEnded : RealtimeState<Nothing>()
}
