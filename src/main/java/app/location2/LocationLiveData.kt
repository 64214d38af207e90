/*
 * Exposes fixes from the shared FusedLocationSource as LiveData, registering itself as a listener
 * while active and not paused. The priority level decides the interval and priority it reports to
 * the source, and a new fix replaces the value only when it lies more than distanceFilter metres
 * from the held one.
 */
package app.location2

import android.content.Context
import android.location.Location
import androidx.lifecycle.LiveData
import app.location.LocationCallback
import app.location.LocationProvider
import app.location.LocationUpdateListener

class LocationLiveData(
    context: Context,
    private val distanceFilter: Double = 0.0
) : LiveData<Location>(), LocationUpdateListener {
    private var locationSource: LocationProvider? = null
    /**
     * Starts HIGH, and setPriority makes the source recompute its request.
     */
    private var priorityLevel = LocationPriority.HIGH

    private var paused = false

    /**
     * Interval in milliseconds, read by FusedLocationSource.updateRequest when it takes the
     * minimum over listeners.
     */
    override val time: Long get() = when (priorityLevel) {
        LocationPriority.HIGH -> 5000L
        LocationPriority.LOW -> 15000L
    }

    override val priority: Int get() = when (priorityLevel) {
        LocationPriority.HIGH -> 100
        LocationPriority.LOW -> 102
    }

    override fun onNewLocation(newLocation: Location) {
        val lastLocation = value
        // Example with distanceFilter 10.0: a fix 8 m from the held value is dropped and one 12 m
        // away is set, while the default 0.0 passes any movement.
        if (lastLocation == null || newLocation.distanceTo(lastLocation) > distanceFilter) {
            setValue(newLocation)
        }
    }

    override fun onActive() {
        locationSource?.apply {
            // Requested on every activation, even while paused, and errors are ignored.
            requestLastLocation(object : LocationCallback {
                override fun onLocation(lastKnownLocation: Location) {
                    // The last-known fix is applied when no value is held yet or the held one is
                    // older, so a fresh LiveData gets a quick first position.
                    val current = value
                    if (current == null || current.time < lastKnownLocation.time) {
                            setValue(
                                lastKnownLocation
                            )
                    }
                }

                override fun onError(e: Exception?) {}
            })
        }
        // While paused, only the last-known fix can arrive.
        if (!paused) {
            locationSource?.addListener(this)
        }
    }

    /**
     * Removes itself whether paused or not.
     */
    override fun onInactive() {
        locationSource?.removeListener(this)
    }

    fun flush() {
        locationSource?.refresh()
    }

    fun setPriority(value: LocationPriority) {
        if (priorityLevel != value) {
            priorityLevel = value
            locationSource?.reset()
        }
    }

    fun resume() {
        locationSource?.addListener(this)
        paused = false
    }

    fun pause() {
        locationSource?.removeListener(this)
        paused = true
    }

    init {
        locationSource = FusedLocationSource.obtain(context)
    }
}
