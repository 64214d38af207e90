/*
 * Runs a suspend block only while a MutableStateFlow has subscribers. A collector on the
 * subscription count turns it into distinct true/false changes. On true it calls
 * StateFlowBlockRunner.maybeRun, and on false it calls cancelWithDelay(cancellationTimeout). The
 * block receives this instance as its receiver, so it can push values with setValue or call
 * restart.
 */
package app.retrofit.cron

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

internal class RetrofitStateFlowImpl<T>(
    context: CoroutineContext,
    private val cancellationTimeout: Long,
    private val underlyingStateFlow: MutableStateFlow<T>,
    block: suspend RetrofitStateFlowImpl<T>.(runOnActive: Boolean) -> Unit,
) : DelegatingStateFlow<T>(underlyingStateFlow) {

    private val collectorJob: StateFlowBlockRunner<T>
    var subscribed = false
        private set

    init {
        // Parenting the SupervisorJob to the context's Job means cancelling that Job cancels this
        // scope. A failing child does not cancel its siblings.
        val coroutineScope = CoroutineScope(context + SupervisorJob(context[Job]))
        collectorJob = StateFlowBlockRunner(this, coroutineScope, block)
        // Starts or cancels the block depending on whether anyone is subscribed
        val upstream = underlyingStateFlow.subscriptionCount.asDistinctMappedToBoolean()
        coroutineScope.launch(Dispatchers.subscriptionDispatcher()) {
            upstream.collect(ValueCollector())
        }
    }

    /**
     * Stops the runner at once, unlike the delayed cancel used when subscribers leave.
     */
    override fun release() {
        collectorJob.stop()
    }

    fun setValue(value: T) {
        underlyingStateFlow.value = value
    }

    fun restart() {
        collectorJob.restart(true)
    }

    private inner class ValueCollector : FlowCollector<Boolean> {
        override suspend fun emit(value: Boolean) {
            subscribed = value
            if (value) {
                collectorJob.maybeRun()
            } else {
                collectorJob.cancelWithDelay(cancellationTimeout)
            }
        }
    }

    private class MappedCollector(private val collector: FlowCollector<Boolean>) :
        FlowCollector<Int> {
        override suspend fun emit(value: Int) {
            collector.emit(value > 0)
        }
    }

    private class MappedStateFlow(private val upstream: Flow<Int>) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            upstream.collect(MappedCollector(collector))
        }
    }

    /**
     * Counts 0, 1, 2, 0 map to false, true, true, false. distinctUntilChanged reduces these to
     * false, true, false, so the collector sees only transitions.
     */
    private fun Flow<Int>.asDistinctMappedToBoolean() =
        MappedStateFlow(this).distinctUntilChanged()
}
