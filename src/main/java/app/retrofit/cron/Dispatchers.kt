package app.retrofit.cron

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Both the subscription watcher and the block runner of a retrofit state flow run on the single
 * [Synchrotron] thread, so their state changes never interleave.
 */
internal fun Dispatchers.subscriptionDispatcher(): CoroutineDispatcher = Synchrotron

internal val Dispatchers.runnerDispatcher: CoroutineDispatcher
    get() = Synchrotron
