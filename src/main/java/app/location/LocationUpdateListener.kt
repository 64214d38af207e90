package app.location

import android.location.Location

/**
 * Listener used by the [AndroidLocationProvider] to register for location updates
 */
interface LocationUpdateListener {
    val priority: Int

    /**
     * Requested update interval in milliseconds. AndroidLocationProvider uses the smallest value
     * across all listeners.
     */
    val time: Long

    fun onNewLocation(newLocation: Location)
}
