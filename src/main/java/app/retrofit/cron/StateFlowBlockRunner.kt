/*
 * Serializes starting, stopping and delayed cancelling of a suspend block that feeds a state flow,
 * with every change to the job fields made on runnerDispatcher. maybeRun starts the block at most
 * once and drops any pending delayed cancel. cancelWithDelay stops the block and resets the value
 * to Loading if nobody subscribes before the timeout. A restart while unsubscribed only sets a
 * flag, so the next maybeRun stops the old job and reruns with ignoreCache true.
 */
package app.retrofit.cron

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class StateFlowBlockRunner<T>(
  private val stateFlow: RetrofitStateFlowImpl<T>,
  private val scope: CoroutineScope,
  private val block: suspend (RetrofitStateFlowImpl<T>, Boolean) -> Unit
) {
  private var runJob: Job? = null
  private var cancelJob: Job? = null
  private val restartPending = AtomicBoolean(false)

  suspend fun cancelWithDelay(timeoutInMs: Long) = withContext(Dispatchers.runnerDispatcher) {
    // A second cancelWithDelay before maybeRun clears cancelJob throws IllegalStateException.
    check(cancelJob == null) { "Cancel call cannot happen without a maybeRun" }
    cancelJob = scope.launch(Dispatchers.runnerDispatcher) {
      delay(timeoutInMs)
      // Subscription is checked only after the delay, so a subscriber arriving during the wait
      // keeps the block running.
      if (!stateFlow.subscribed) {
        stopRunner()
        @Suppress("UNCHECKED_CAST")
        stateFlow.setValue(ResourceState.Loading as T)
      }
    }
  }

  suspend fun maybeRun(ignoreCache: Boolean = false) = withContext(Dispatchers.runnerDispatcher) {
    /**
     * Reset cancellation if needed.
     */
    cancelJob?.cancel()
    cancelJob = null

    /**
     * Restart if needed.
     */
    if (restartPending.get()) {
      stopRunner()
    }

    /**
     * Return if something is already running.
     */
    if (runJob != null) return@withContext

    /**
     * Otherwise, start execution.
     */
    runJob = scope.launch {
      // The infix or evaluates both sides, so the flag is always cleared here even when
      // ignoreCache is already true.
      block(stateFlow, ignoreCache or restartPending.getAndSet(false))
    }
  }

  fun restart(ignoreCache: Boolean = false) {
    scope.launch(Dispatchers.runnerDispatcher) {
      if (!stateFlow.subscribed) {
        restartPending.set(true)
        return@launch
      }

      stopRunner()
      maybeRun(ignoreCache)
    }
  }

  /** Stops the running block without waiting (used when the flow is released). */
  fun stop() {
    scope.launch(Dispatchers.runnerDispatcher) { stopRunner() }
  }

  suspend fun stopRunner() = withContext(Dispatchers.runnerDispatcher) {
    runJob?.cancel()
    runJob = null
  }
}
