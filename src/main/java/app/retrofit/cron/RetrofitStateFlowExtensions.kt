/*
 * Builds a state flow that follows the inner DelegatingStateFlow produced by transform for the
 * newest upstream value, starting at Loading. Calling release() on the result forwards to the most
 * recent inner flow only.
 */
package app.retrofit.cron

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn

fun <T, R : ResourceState<*>> Flow<T>.flatMapLatestToRetrofitStateFlow(
    coroutineScope: CoroutineScope = GlobalScope,
    transform: (value: T) -> DelegatingStateFlow<R>,
): DelegatingStateFlow<R> {
    // Remembers the latest inner flow so that release() can be forwarded to it
    var currentFlow: DelegatingStateFlow<R>? = null
    // flatMapLatest stops collecting the previous inner flow once a new value arrives. Sharing
    // stops 2000 ms after the last subscriber leaves, and a replay expiry of 0 resets the cached
    // value to Loading right away.
    val deactivatedFlow = flatMapLatest {
        transform(it).also { flow -> currentFlow = flow }
    }.stateIn(coroutineScope, SharingStarted.WhileSubscribed(2000, 0), ResourceState.Loading as R)
    return object : DelegatingStateFlow<R>(deactivatedFlow) {
        override fun release() {
            currentFlow?.release()
        }
    }
}
