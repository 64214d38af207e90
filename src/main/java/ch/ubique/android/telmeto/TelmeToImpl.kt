/*
 * Records analytics events in a local event store and schedules their batch upload. trackEvent
 * allows one running job per event name and adds device tags on an IO scope. It then stores the
 * event directly, or backdates it from the last occurrence kept in preferences. While tracking is
 * enabled, a process lifecycle observer schedules an upload each time the app goes to the
 * background. On foreground, the observer may add a foreground event and replays a stored event
 * once. Turning tracking off also schedules one last upload.
 */
package ch.ubique.android.telmeto

import android.content.Context
import android.os.Build

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import androidx.work.WorkManager

import backdating.EventBackdater

import ch.ubique.android.telmeto.models.Event
import ch.ubique.android.telmeto.worker.EventBatchUploadWorker

import config.AppInsightsOptions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import storage.AppInsightsPreferences
import storage.EventStore

import tracking.Field
import tracking.SampleRate

import util.toLocalDateTime

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.ConcurrentHashMap

import kotlin.math.max
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class TelmeToImpl(context: Context, val options: AppInsightsOptions, private var isEnabled: Boolean) {

    /**
     * SupervisorJob stops one failed tracking job from cancelling the scope, which would stop all
     * later tracking.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private val workManager = WorkManager.getInstance(context)

    private val preferences = AppInsightsPreferences(context)

    private val eventStore = EventStore.getInstance(context)

    /**
     * Maps each event name to its running tracking job. It is concurrent because the caller's
     * thread reads it while IO threads remove entries.
     */
    private var pendingJobs: MutableMap<String, Job> = ConcurrentHashMap()

    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onStop(owner: LifecycleOwner) {
            // app entered background
            onAppBackground()
        }

        override fun onStart(owner: LifecycleOwner) {
            // app entered foreground
            onAppForeground()
        }
    }

    /**
     * Registers the observer only if the instance is created enabled, and starts store
     * initialization in the background.
     */
    init {
        updateLifecycleObserver()
        scope.launch {
            eventStore.initialize()
        }
    }

    private fun addDeviceInfo(event: Event): Event {
        val deviceInfo = mapOf(
            "os" to "Android",
            "osVersion" to osVersion,
            "appVersion" to options.appVersion,
            "deviceType" to "${Build.MANUFACTURER} ${Build.MODEL}"
        )
        // The device keys are added after the event's own tags, so they replace any existing tag
        // with the same key.
        return event.copy(tags = event.tags + deviceInfo)
    }

    private fun onAppForeground() {
        // With the 900,000 ms timeout, a return 20 minutes after going to the background gives
        // 1,200,000 ms and tracks a foreground event. A return after 10 minutes tracks nothing.
        val elapsed = System.currentTimeMillis() - preferences.lastBackgroundTimestamp
        if (elapsed > inactivityTimeout) {
            trackEvent(Event.createForegroundEvent())
        }

        // a stored event is tracked once and then cleared
        val lastEventName = preferences.lastEventName
        val lastEventVersion = preferences.lastEventVersion
        // Both values must be present. They are cleared right after tracking, so the stored event
        // is replayed only once.
        if (lastEventName != null && lastEventVersion != null) {
            trackEvent(Event.createStoredEvent(lastEventName, lastEventVersion))
            preferences.lastEventName = null
            preferences.lastEventVersion = null
        }
    }

    private fun onAppBackground() {
        preferences.lastBackgroundTimestamp = System.currentTimeMillis()
        val workRequest = EventBatchUploadWorker.createWorkRequest(options.baseUrl, options.apiKey, false)
        workManager.enqueue(workRequest)
    }

    fun setEnabled(enabled: Boolean) {
        val wasEnabled = this.isEnabled
        this.isEnabled = enabled
        updateLifecycleObserver()
        // Only a change from enabled to disabled triggers the upload. Disabling again while
        // already off does nothing.
        if (wasEnabled && !enabled) {
            // recording was disabled, let's send the last events in batch
            val workRequest = EventBatchUploadWorker.createWorkRequest(options.baseUrl, options.apiKey, false)
            workManager.enqueue(workRequest)
        }
    }

    fun trackEvent(event: Event, sampleRate: SampleRate = SampleRate.INSTANT, skipInitialBackdate: Boolean = false) {
        // This check runs before the enabled check, so a sample rate that is too coarse throws
        // even while tracking is off.
        require(options.activeUserTimePeriod > sampleRate.intervalInDays) {
            "Using a sample rate with higher interval than the active user time period can lead to backdating issues"
        }
        if (!isEnabled) return
        // A second call for the same name while its job is running is dropped, not queued.
        if (pendingJobs[event.name]?.isActive == true) {
            // a job for this event is still running, don't add another one
            return
        }
        pendingJobs[event.name] = scope.launch {
            val eventWithDeviceInfo = addDeviceInfo(event)
            if (sampleRate == SampleRate.INSTANT) {
                eventStore.insert(eventWithDeviceInfo)
            } else {
                trackEventWithBackdating(eventWithDeviceInfo, sampleRate, skipInitialBackdate)
            }
            // Removing the entry when the job finishes lets the next call for this name launch
            // again.
            pendingJobs.remove(event.name)
        }
    }

    fun trackEventWithFields(
        key: String,
        sampleRate: SampleRate,
        fields: List<Field<*>>,
        tags: Map<String, String>,
        skipInitialBackdate: Boolean
    ) {
        // Only string and int fields are kept, and other Field kinds are filtered out. If a key
        // repeats, its last value wins.
        val stringFields = fields.filterIsInstance<Field.StringField>().associate { it.key to it.value }
        val intFields = fields.filterIsInstance<Field.IntField>().associate { it.key to it.value }

        val event = Event(
            name = key,
            tags = tags,
            sField = stringFields,
            iField = intFields,
            bField = emptyMap(),
            dField = emptyMap()
        )
        trackEvent(event, sampleRate, skipInitialBackdate)
    }

    private suspend fun trackEventWithBackdating(event: Event, sampleRate: SampleRate, skipInitialBackdate: Boolean) {
        val lastOccurrence = preferences.getLastOccurrence(event.name)
        // Midnight in the system time zone, activeUserTimePeriod days before today, in epoch
        // milliseconds.
        val oldestAcceptableInstant = LocalDate.now().minusDays(options.activeUserTimePeriod.toLong())
            .atStartOfDay(ZoneId.systemDefault())
            .toInstant()
            .toEpochMilli()
        // The later bound wins. With a 30-day period, an occurrence 40 days ago is replaced by the
        // start of the day 30 days back, while one from yesterday is kept. A lastOccurrence of 0
        // always yields the period bound.
        val oldestPossibleInstant = Instant.ofEpochMilli(max(lastOccurrence, oldestAcceptableInstant))
        val oldestPossibleDate = oldestPossibleInstant.toLocalDateTime()

        // 0 marks an event name that has no recorded occurrence.
        if (lastOccurrence == 0L) {
            // first occurrence of this event
            val backdatedEvent = EventBackdater.getInitialEvent(event, sampleRate, oldestPossibleDate)
            if (backdatedEvent != null) {
                // skipInitialBackdate only skips storing the event. The timestamp is still
                // recorded, so the next call takes the backdating branch.
                if (!skipInitialBackdate) {
                    eventStore.insert(backdatedEvent)
                }
                preferences.setLastOccurrence(event.name, backdatedEvent.timestamp)
            }
        } else {
            // the event occurred before, backdate it from the last occurrence
            val backdatedEvents = EventBackdater.getBackdatedEvents(event, sampleRate, oldestPossibleDate)
            eventStore.insertAll(backdatedEvents)

            // The first returned event's timestamp becomes the new last occurrence. An empty list
            // leaves the stored value unchanged.
            backdatedEvents.firstOrNull()?.let {
                preferences.setLastOccurrence(it.name, it.timestamp)
            }
        }
    }

    private fun updateLifecycleObserver() {
        // observe app foreground/background only while enabled
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        // Adding or removing the observer is called on every setEnabled, even when the value does
        // not change.
        if (isEnabled) {
            lifecycle.addObserver(lifecycleObserver)
        } else {
            lifecycle.removeObserver(lifecycleObserver)
        }
    }

    companion object {
        private val osVersion = "Android-${Build.VERSION.SDK_INT}"
        /**
         * 15 minutes is 900,000 ms. It is compared against the time since the app last went to the
         * background.
         */
        val inactivityTimeout = 15.toDuration(DurationUnit.MINUTES).inWholeMilliseconds
    }
}
