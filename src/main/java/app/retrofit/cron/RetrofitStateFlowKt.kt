/*
 * Keeps a resource fresh by running a Retrofit request in a loop and publishing Loading, Result or
 * Error states into a state flow. loadAndWait publishes one response and then sleeps until its
 * headers say it is stale. retrofitStateFlow drives it: first from cache unless a refresh is
 * forced, then from the network until no wait can be worked out.
 */
package app.retrofit.cron

import headers.ageMillis
import headers.dateAtMillis
import headers.expiresAtMillis
import headers.retryAfterMillis
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import retrofit2.HttpException
import retrofit2.Response

/**
 * Created on first access, so the single thread exists only once something reads
 * Dispatchers.Synchrotron.
 */
private val synchrotron by lazy(::createSynchrotron)

private fun createSynchrotron() = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

val Dispatchers.Synchrotron: ExecutorCoroutineDispatcher get() = synchrotron

/**
 * Loads once, publishes the body and waits until the next refresh is due.
 * Returns whether another refresh should follow.
 */
private suspend fun <T> RetrofitStateFlowImpl<ResourceState<T>>.loadAndWait(
    request: suspend (String?) -> Response<T>,
    cacheControl: String?,
    defaultRefreshInterval: Long?,
    defaultRefreshBackoff: Long,
): Boolean {
    val result = request(cacheControl)
    if (!result.isSuccessful) throw HttpException(result)
    @Suppress("UNCHECKED_CAST")
    setValue(ResourceState.Result(result.body() as T))
    // Expires wins over Date; with neither header, the caller's default interval decides the wait.
    val updatedAt = result.raw().run { (expiresAtMillis ?: dateAtMillis) }
    val refreshBackoff = result.raw().retryAfterMillis
        ?.run { coerceAtLeast(0) }
        ?: defaultRefreshBackoff
    val now = System.currentTimeMillis()
    // For a cached reply, the time since ageMillis is taken off the backoff: if ageMillis lies 4 s
    // before now and the backoff is 10 s, the wait is 6 s.
    val retryInterval = if (cacheControl == "only-if-cached")
        (refreshBackoff - (now - (result.raw().ageMillis ?: now))).coerceAtLeast(0)
    else
        refreshBackoff
    // The wait is never shorter than retryInterval, so an expiry 5 s ahead with a 10 s backoff
    // still waits 10 s; a null result ends the refresh loop.
    val staleAt = if (updatedAt != null) (updatedAt - now).coerceAtLeast(retryInterval) else defaultRefreshInterval
    if (staleAt != null) delay(staleAt)
    return staleAt != null
}

fun <T> retrofitStateFlow(
    context: CoroutineContext = Dispatchers.IO,
    refreshInterval: Long? = null,
    defaultRefreshBackoff: Long = 10.seconds.inWholeMilliseconds,
    cancellationTimeout: Long = 2000L,
    request: suspend (String?) -> Response<T>,
): DelegatingStateFlow<ResourceState<T>> {
    return RetrofitStateFlowImpl(context, cancellationTimeout, MutableStateFlow<ResourceState<T>>(ResourceState.Loading)) { forceRefresh ->
        try {
            setValue(ResourceState.Loading)
            // Without a forced refresh, show cached data first; failures there are ignored
            var refresh = if (forceRefresh) loadAndWait(request, "no-cache", refreshInterval, defaultRefreshBackoff) else run {
                try {
                    // With zero defaults, a cached reply without Expires or Date returns at once
                    // and the network load follows.
                    loadAndWait(request, "only-if-cached", 0, 0)
                } catch (ignored: HttpException) {
                } catch (ignored: IOException) {}

                true
            }
            while (refresh) refresh = loadAndWait(request, null, refreshInterval, defaultRefreshBackoff)
        } catch (ignored: CancellationException) {
        } catch (e: Exception) {
            // The Error state carries a callback that calls restart.
            setValue(ResourceState.Error(e) { restart() })
        }
    }
}
