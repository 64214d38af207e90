/*
 * Foreground variant of the tracking service, used when the power mode is not LOW; it keeps a
 * partial wake lock and a status notification. startForegroundService sends
 * ACTION_START_FOREGROUND_SERVICE, which posts the foreground notification, sets IDLE and begins
 * observing the state LiveData. From then on, each state change redraws the notification with a
 * matching action and resets the no-movement timer. The wake lock is acquired on start and resume
 * and released on pause, stop and destroy.
 */
package ch.ubique.geo.tracking

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import support.ForegroundServiceIntents
import support.releaseIfHeld
import support.withText
import tracker.NotificationIcons
import tracker.NotificationStrings
import tracker.ServiceStatus
import tracker.StatusHolder
import tracker.TrackerConfig
import tracker.TrackerDelegate
import tracker.TrackingState

/**
 * A Service that keeps track of the current location of the device.
 *
 * The service is able to update its location even when the device or the application go to sleep.
 */
public class TrackingLocationService : BaseTrackingService() {

    public companion object {

        private const val TAG = "TrackingLocationService"
        /**
         * All notifications here use this channel; it is created only in buildNotification, which
         * runs on foreground start.
         */
        private const val NOTIFICATION_CHANNEL_ID = "ch.ubique.geo.tracking.TrackingLocationService"

        /**
         * Start the tracking service in the foreground and put the service in IDLE state waiting for location updates.
         */
        public fun startForegroundService(context: Context) {
            val startTracking = Intent(context, TrackingLocationService::class.java)
                .setAction(ACTION_START_FOREGROUND_SERVICE)
            ContextCompat.startForegroundService(context, startTracking)
        }
        /**
         * Redraws the notification, then drops any no-movement timer and pending flag, so after a
         * state change the timer starts again from the next location while RUNNING.
         */
        internal fun handleStateChange(service: TrackingLocationService, trackingState: TrackingState) {
            service.onStateChanged(trackingState)

            service.timerTask?.cancel()
            service.timerTask = null
            service.pendingStateUpdate = false
        }
    }

    /**
     * Created in onCreate; every method that uses it relies on onCreate having run first.
     */
    private lateinit var wakeLock: PowerManager.WakeLock

    /**
     * Added with observeForever in startForegroundTracking and removed in stopSelfAndFinish;
     * LiveData delivers the current value when the observer is added.
     */
    private val stateObserver = Observer<TrackingState> { trackingState ->
        handleStateChange(this, trackingState)
    }

    override fun pauseTracking() {
        Log.d(TAG, "pause tracking")
        super.pauseTracking()
        // Released after the base pause, so the state and the delegate are updated first.
        wakeLock.releaseIfHeld()
    }

    override fun resumeTracking() {
        Log.d(TAG, "resume tracking")
        // The 24 h timeout (86,400,000 ms) bounds the lock if no release follows.
        wakeLock.acquire(24 * 60 * 60 * 1000L /*1 day*/)
        super.resumeTracking()
    }

    /**
     * Posts a no-movement message under the same id as the state notification, which replaces it;
     * its action sends ACTION_PAUSE back to this service. configOrNull leaves out the content
     * intent instead of throwing when no config is set.
     */
    override fun onTimerFired() {
        val notificationBuilder =
            NotificationCompat.Builder(this@TrackingLocationService, NOTIFICATION_CHANNEL_ID).apply {
                setSmallIcon(NotificationIcons.smallIcon)
                configOrNull?.let {
                    setContentIntent(
                        PendingIntent.getActivity(
                            this@TrackingLocationService, 0,
                            it.launchIntent, PendingIntent.FLAG_IMMUTABLE
                        )
                    )
                }
            }

        val stopTrackingIntent = Intent(this, TrackingLocationService::class.java).apply {
            action = ACTION_PAUSE
        }

        val pending = ForegroundServiceIntents.createForegroundPendingIntent(this, stopTrackingIntent)

        notificationBuilder.apply {
            setContentTitle(getString(NotificationStrings.noMovementTitle))
            withText(getString(NotificationStrings.noMovementText))
            addAction(NotificationIcons.pauseIcon, getString(NotificationStrings.pauseAction), pending)
        }
        val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(applicationContext)
        notificationManager.notify(2485, notificationBuilder.build())
    }

    /**
     * Returns LocalBinder, which adds nothing to ServiceBinder.
     */
    override fun onBind(intent: Intent): IBinder = LocalBinder()

    override fun onCreate() {
        Log.d(TAG, "onCreate()")
        super.onCreate()
        // The partial wake lock keeps the CPU running while the screen is off and is acquired only
        // when tracking starts or resumes.
        val powerManager: PowerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            TrackingLocationService::class.java.canonicalName
        )
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy()")
        // Released before the base onDestroy reports NOT_RUNNING and cancels the timer.
        wakeLock.releaseIfHeld()
        super.onDestroy()
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        Log.d(TAG, "onStartCommand(${intent?.action})")

        // This variant starts and stops on the foreground actions; ACTION_START and ACTION_STOP
        // fall through to the else branch and throw here.
        when (intent?.action) {
            ACTION_START_FOREGROUND_SERVICE -> startForegroundTracking()
            ACTION_PAUSE -> pauseTracking()
            ACTION_RESUME -> resumeTracking()
            ACTION_STOP_FOREGROUND_SERVICE -> stopTracking("")
            null -> Log.w(TAG, "missing service intent or action")

            else -> throw RuntimeException("Unknown service action: ${intent.action}")
        }

        return super.onStartCommand(intent, flags, startId)
    }

    override fun startTracking(
        trackerServiceDelegate: TrackerDelegate,
        trackerServiceConfig: TrackerConfig,
        isResumeIncomplete: Boolean
    ) {
        Log.d(TAG, "start tracking")
        // Acquired before the base call so the lock is already held when locations start arriving.
        wakeLock.acquire(24 * 60 * 60 * 1000L /*1 day*/)
        super.startTracking(trackerServiceDelegate, trackerServiceConfig, isResumeIncomplete)
    }

    override fun stopTracking(descriptionComment: String) {
        Log.d(TAG, "stop tracking")
        super.stopTracking(descriptionComment)
        // Released after the base call, which ends in stopSelfAndFinish removing the observer and
        // the foreground state.
        wakeLock.releaseIfHeld()
    }

    /**
     * IDLE and SEARCHING show the tracking text with no action, PAUSED offers a resume action
     * sending ACTION_RESUME, and RUNNING offers a pause action sending ACTION_PAUSE. Posting under
     * 2485 overwrites any no-movement message.
     */
    override fun onStateChanged(state: TrackingState) {
        val notificationBuilder =
            NotificationCompat.Builder(this@TrackingLocationService, NOTIFICATION_CHANNEL_ID).apply {
                setSmallIcon(NotificationIcons.smallIcon)
                configOrNull?.let {
                    setContentIntent(
                        PendingIntent.getActivity(
                            this@TrackingLocationService, 0,
                            it.launchIntent, PendingIntent.FLAG_IMMUTABLE
                        )
                    )
                }
            }
        when (state) {
            TrackingState.IDLE, TrackingState.SEARCHING -> notificationBuilder.apply {
                setContentTitle(getString(NotificationStrings.trackingTitle))
                withText(getString(NotificationStrings.trackingText))
            }
            TrackingState.PAUSED -> {
                val resumeTrackingIntent = Intent(this, TrackingLocationService::class.java).apply {
                    action = ACTION_RESUME
                }
                val pending = ForegroundServiceIntents.createForegroundPendingIntent(this, resumeTrackingIntent)
                notificationBuilder.apply {
                    setContentTitle(getString(NotificationStrings.pausedTitle))
                    withText(getString(NotificationStrings.pausedText))
                    addAction(NotificationIcons.resumeIcon, getString(NotificationStrings.resumeAction), pending)
                }
            }
            TrackingState.RUNNING -> {
                val stopTrackingIntent = Intent(this, TrackingLocationService::class.java).apply {
                    action = ACTION_PAUSE
                }
                val pending = ForegroundServiceIntents.createForegroundPendingIntent(this, stopTrackingIntent)
                notificationBuilder.apply {
                    setContentTitle(getString(NotificationStrings.trackingTitle))
                    withText(getString(NotificationStrings.trackingText))
                    addAction(NotificationIcons.pauseIcon, getString(NotificationStrings.pauseAction), pending)
                }
            }
        }
        val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(applicationContext)
        notificationManager.notify(2485, notificationBuilder.build())
    }

    /**
     * Creating a channel whose id already exists does not add a second one, so this can run on
     * every foreground start.
     */
    private fun createNotificationChannel() {
        val id = NOTIFICATION_CHANNEL_ID
        val name: CharSequence = getString(NotificationStrings.channelName)
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val mChannel = NotificationChannel(id, name, importance)

        val notificationManager: NotificationManager? =
            getSystemService(NotificationManager::class.java)

        notificationManager?.createNotificationChannel(mChannel)
    }

    /**
     * Creates the channel first so that the notification has a channel to post to.
     */
    private fun buildNotification(): Notification {
        createNotificationChannel()

        val notificationBuilder =
            NotificationCompat.Builder(this@TrackingLocationService, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(getString(NotificationStrings.trackingTitle))
                .setContentText(getString(NotificationStrings.trackingText))
                .setSmallIcon(NotificationIcons.smallIcon)
                .apply {
                    configOrNull?.let {
                        setContentIntent(
                            PendingIntent.getActivity(
                                this@TrackingLocationService, 0,
                                it.launchIntent, PendingIntent.FLAG_IMMUTABLE
                            )
                        )
                    }
                }
        return notificationBuilder.build()
    }

    private fun startForegroundTracking() {
        // On Q and later the foreground notification uses id 8, so state notifications under 2485
        // appear next to it; below Q both share 2485, and state updates replace the foreground
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(8, buildNotification())
        } else {
            startForeground(2485, buildNotification())
        }

        // Set before observing, so the observer's first delivery draws IDLE at once.
        stateData.value = TrackingState.IDLE
        stateData.observeForever(stateObserver)

        ServiceStatus.RUNNING.let { StatusHolder.setServiceStatus(it) }
    }

    override fun stopSelfAndFinish() {
        // The observer is removed first so that later state changes post no notifications;
        // stopForeground(true) also removes the foreground notification.
        stateData.removeObserver(stateObserver)
        stopForeground(true)
        super.stopSelfAndFinish()
    }

    public inner class LocalBinder : ServiceBinder()
}
