/*
 * A StateFlow that forwards every member to a wrapped flow and adds an abstract release().
 */
package app.retrofit.cron

import kotlinx.coroutines.flow.StateFlow

abstract class DelegatingStateFlow<T>(underlyingStateFlow: StateFlow<T>) : StateFlow<T> by underlyingStateFlow {
    abstract fun release()
}
