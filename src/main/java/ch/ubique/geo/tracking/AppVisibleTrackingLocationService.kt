/*
 * Handles the control intents for the tracking service that is bound when the power mode is LOW;
 * it posts no notification and holds no wake lock. ACTION_START only sets the state to IDLE and
 * reports RUNNING to StatusHolder, and tracking itself starts through the binder. A missing action
 * is logged, and an unknown one throws.
 */
package ch.ubique.geo.tracking

import android.content.Intent
import android.util.Log
import tracker.ServiceStatus
import tracker.StatusHolder
import tracker.TrackingState

/**
 * A Service that keeps track of the current location of the user.
 */
public class AppVisibleTrackingLocationService : BaseTrackingService() {
    public companion object {

        private val TAG = AppVisibleTrackingLocationService::class.java.canonicalName
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        Log.d(TAG, "onStartCommand(${intent?.action})")

        when (intent?.action) {
            ACTION_START -> activateAppVisibleTracking()
            ACTION_PAUSE -> pauseTracking()
            ACTION_RESUME -> resumeTracking()
            // stopTracking needs a delegate, so it throws IllegalStateException if the binder's
            // start was never called.
            ACTION_STOP -> stopTracking("")
            null -> Log.w(TAG, "missing service intent or action")

            else -> throw RuntimeException("Unknown service action: ${intent.action}")
        }

        return super.onStartCommand(intent, flags, startId)
    }

    private fun activateAppVisibleTracking() {
        stateData.value = TrackingState.IDLE
        ServiceStatus.RUNNING.let { StatusHolder.setServiceStatus(it) }
    }
}
