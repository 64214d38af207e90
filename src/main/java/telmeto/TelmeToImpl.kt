/*
 * Records telemetry events into local storage and adds device tags to each one. For sampled
 * intervals it also backdates events, so that periods since the last send, bounded by the
 * active-user window, get an entry. Process lifecycle callbacks track app usage, app opens and a
 * stored upload error on start, and add foreground time and enqueue a batch upload on stop. Shared
 * preferences hold per-key last-send timestamps and running counters. These counters are changed
 * both on the lifecycle thread and in IO coroutines under a lock on the prefs object. A per-key
 * job map keeps at most one tracking job per event key.
 */
package telmeto

import android.content.Context
import android.os.Build
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.WorkManager
import app.backdating.BackdatingCalculator
import ch.ubique.android.telmeto.models.Event
import ch.ubique.android.telmeto.worker.EventBatchUploadWorker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.insights.TelmeToPrefs
import app.insights.EventStorage
import tracking.EventField
import tracking.SampleInterval
import util.toZonedDateTime
import java.time.Instant
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlin.time.Duration.Companion.minutes

internal class TelmeToImpl(
    context: Context,
    val options: TelmeToOptions,
    isEnabled: Boolean,
) {
    /**
     * The SupervisorJob keeps one failed tracking coroutine from cancelling the others in this
     * scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private val workManager = WorkManager.getInstance(context)
    private val prefs = TelmeToPrefs(context)
    private val eventRepository = EventStorage.getInstance(context)
    /**
     * Maps an event key to its running tracking job; trackEvent drops calls for a key whose job is
     * still active instead of queueing them.
     */
    private val pendingJobs = ConcurrentHashMap<String, Job>()

    private var enabled = isEnabled

    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            onAppStart()
        }

        override fun onStop(owner: LifecycleOwner) {
            onAppStop()
        }
    }

    init {
        updateLifecycleObserver()
        // Storage initialisation runs on the IO scope, so the constructor does not block on it.
        scope.launch { eventRepository.init() }
    }

    private fun addDeviceInfo(event: Event): Event {
        val tags = mapOf(
            "os" to "Android",
            "osVersion" to osVersion,
            "appVersion" to options.appVersion,
            "deviceType" to "${Build.MANUFACTURER} ${Build.MODEL}"
        )
        // In `plus` the right-hand map wins, so these device tags replace any caller tags with the
        // same names.
        return event.copy(tags = event.tags + tags)
    }

    /**
     * Returns the later of the last send for this key and midnight UTC activeUserTimePeriod days
     * ago. With the default of 30 and nothing sent yet (0), the result is midnight 30 days back; a
     * send two days ago would win instead.
     */
    private fun getEventTime(eventKey: String): ZonedDateTime {
        val lastSentTimestamp = prefs.getLastEventSendTimestamp(eventKey)
        val earliestRecentEventTime = Instant.ofEpochMilli(
            lastSentTimestamp.coerceAtLeast(
                ZonedDateTime.now(ZoneOffset.UTC)
                    .minus(options.activeUserTimePeriod.toLong(), ChronoUnit.DAYS)
                    .truncatedTo(ChronoUnit.DAYS).toInstant().toEpochMilli()
            )
        )

        return earliestRecentEventTime.toZonedDateTime(ZoneOffset.UTC)
    }

    private fun updateLifecycleObserver() {
        ProcessLifecycleOwner.get().lifecycle.apply {
            if (enabled) addObserver(lifecycleObserver)
            else removeObserver(lifecycleObserver)
        }
    }

    private fun onAppStart() {
        val now = System.currentTimeMillis()
        // lastAppStop is read before anything is written, so the gap below measures the background
        // time that just ended.
        val lastAppStop = prefs.lastAppStop
        prefs.lastAppStart = now

        // The usage counters are read now, before this open is counted, and then accumulated
        // weekly.
        trackEvent(
            Event.appUsage(
                prefs.appOpenCount,
                prefs.foregroundDuration
            ),
            interval = SampleInterval.WEEKLY,
            skipInitialBackdate = false,
            accumulate = true,
        )

        // Only count a new app open if the app was in the background long enough
        if (now - lastAppStop > activeSessionLimitMs) {
            trackEvent(
                Event.appOpen()
            )

            // Locked because the accumulated backdating job subtracts from the same counter on an
            // IO thread.
            synchronized(prefs) { prefs.appOpenCount += 1 }
        }

        val lastErrorCode = prefs.lastErrorCode
        val lastErrorTimestamp = prefs.lastErrorTimestamp

        if (lastErrorCode != null && lastErrorTimestamp != null) {
            trackEvent(
                Event.uploadError(
                    lastErrorCode,
                    lastErrorTimestamp
                )
            )

            // Cleared right after tracking is requested, so the same stored error is reported at
            // most once.
            prefs.lastErrorCode = null
            prefs.lastErrorTimestamp = null
        }
    }

    private fun onAppStop() {
        val now = System.currentTimeMillis()
        prefs.lastAppStop = now
        // Clamped to zero so a start time later than now cannot reduce the accumulated foreground
        // time.
        val duration = max(0L, now - prefs.lastAppStart)
        synchronized(prefs) { prefs.foregroundDuration += duration }

        val workRequest = EventBatchUploadWorker.buildWorkRequest(options.appId, options.baseUrl, false)
        workManager.enqueue(workRequest)
    }

    fun setEnabled(isEnabled: Boolean) {
        val wasEnabled = enabled
        enabled = isEnabled
        updateLifecycleObserver()
        // An upload is enqueued only on the change from enabled to disabled; disabling again while
        // already disabled enqueues nothing.
        if (wasEnabled and !isEnabled) {
            val workRequest = EventBatchUploadWorker.buildWorkRequest(options.appId, options.baseUrl, false)
            workManager.enqueue(workRequest)
        }
    }

    fun trackEvent(
        event: Event,
        interval: SampleInterval = SampleInterval.INSTANT,
        skipInitialBackdate: Boolean = false,
        accumulate: Boolean = false,
    ) {
        // Checked before the enabled flag, so a bad interval throws IllegalArgumentException even
        // while tracking is disabled.
        require(options.activeUserTimePeriod > interval.interval) {
            "Using a sample rate with higher interval than the active user time period can lead to backdating issues"
        }

        if (!enabled) return
        val markedActive = pendingJobs[event.key]?.isActive ?: false
        if (markedActive) return

        pendingJobs[event.key] = scope.launch {
            val finalEvent = addDeviceInfo(event)
            // INSTANT events are stored once, as they are, whatever the accumulate flag; the other
            // intervals go through backdating.
            when {
                interval == SampleInterval.INSTANT -> eventRepository.addEvent(finalEvent)
                accumulate -> trackEventWithBackdatingAccumulated(finalEvent, interval, skipInitialBackdate)
                else -> trackEventWithBackdating(finalEvent, interval, skipInitialBackdate)
            }
            // Removing the key lets the next call for it start a new job.
            pendingJobs.remove(event.key)
        }
    }

    internal fun trackCustomEvent(
        key: String,
        sampleRate: SampleInterval,
        fields: List<EventField<*>>,
        tags: Map<String, String>,
        skipInitialBackdate: Boolean
    ) {
        // Only string and int fields are carried over; other field kinds are dropped, and double
        // and boolean maps stay empty. Accumulation is never used.
        trackEvent(
            Event(
                key = key,
                tags = tags,
                stringFields = fields.filterIsInstance<EventField.StringField>()
                    .associate { it.name to it.value },
                intFields = fields.filterIsInstance<EventField.IntField>()
                    .associate { it.name to it.value },
                doubleFields = mapOf(),
                booleanFields = mapOf()
            ),
            sampleRate,
            skipInitialBackdate
        )
    }

    private suspend fun trackEventWithBackdating(
        event: Event,
        interval: SampleInterval,
        skipInitialBackdate: Boolean
    ) {
        val eventTime = getEventTime(event.key)
        // A stored timestamp of 0 marks a key that has never been sent.
        val isFirstEvent = prefs.getLastEventSendTimestamp(event.key) == 0L

        val timestamps = BackdatingCalculator.getBackdatedTimestamps(
            event.timestamp.toZonedDateTime(),
            interval,
            eventTime,
            isFirstEvent,
        )

        // On a first send with skipInitialBackdate, nothing is stored but the last timestamp is
        // still saved below, so later calls backdate only from this point.
        if (!(isFirstEvent && skipInitialBackdate)) {
            eventRepository.addEvents(
                timestamps.map { timestamp -> event.copy(timestamp = timestamp) }
            )
        }

        // When the calculator returns no timestamps, the saved send time stays as it was.
        timestamps.lastOrNull()?.also { lastTimestamp ->
            prefs.setLastEventSendTimestamp(event.key, lastTimestamp)
        }
    }

    private suspend fun trackEventWithBackdatingAccumulated(
        event: Event,
        interval: SampleInterval,
        skipInitialBackdate: Boolean
    ) {
        val eventTime = getEventTime(event.key)

        val timestamps = BackdatingCalculator.getBackdatedTimestamps(
            event.timestamp.toZonedDateTime(),
            interval,
            eventTime,
        )

        // Only the first event carries the accumulated values, backdated ones are zeroed
        val events = timestamps.mapIndexed { i, timestamp ->
            when (i) {
                0 -> event.copy(timestamp = timestamp)
                else -> event.copy(
                    timestamp = timestamp,
                    intFields = mapOf("foregroundDuration" to 0L, "appOpenCount" to 0L)
                )
            }
        }

        // Reported totals are deducted only when events were produced; otherwise they keep accumulating.
        if (events.isNotEmpty()) {
            // Only the reported amounts are subtracted, so opens added while this job ran stay.
            // For example, a count of 7 minus a reported 5 leaves 2.
            synchronized(prefs) {
                prefs.appOpenCount -= event.intFields["appOpenCount"]?.toInt() ?: 0
                prefs.foregroundDuration -= event.intFields["foregroundDuration"] ?: 0L
            }

            val isFirstEvent = prefs.getLastEventSendTimestamp(event.key) == 0L

            if (!(isFirstEvent && skipInitialBackdate)) {
                eventRepository.addEvents(events)
            }

            // The last backdated event sets the next starting point for this key.
            events.last().also { event ->
                prefs.setLastEventSendTimestamp(event.key, event.timestamp)
            }
        }
    }

    companion object {
        private val osVersion = "Android-" + Build.VERSION.SDK_INT
        /**
         * 15 minutes, which is 900000 ms.
         */
        private val activeSessionLimitMs = 15.minutes.inWholeMilliseconds
    }
}
