package app.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Cancel the returned Job to stop collecting for good.
 */
fun <T> LifecycleOwner.collectWhenResumed(flow: Flow<T>, block: suspend (T) -> Unit): Job =
    collectWhenState(flow, Lifecycle.State.RESUMED, block)

fun <T> LifecycleOwner.collectWhenStarted(flow: Flow<T>, block: suspend (T) -> Unit): Job =
    collectWhenState(flow, Lifecycle.State.STARTED, block)

// Collects the flow in the owner's lifecycle scope only while the lifecycle is at least in the given state.
fun <T> LifecycleOwner.collectWhenState(
    flow: Flow<T>,
    state: Lifecycle.State,
    block: suspend (T) -> Unit
) = this.lifecycleScope.launch {
    // Upstream is cancelled below state and recollected from the start on return, so cold flows
    // emit again.
    flow.flowWithLifecycle(this@collectWhenState.lifecycle, state).collect { block(it) }
}
