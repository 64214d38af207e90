/*
 * Shares one fused location client among listeners, keeping a single location request whose
 * priority and interval are the smallest numeric values any registered listener reports. Adding or
 * removing a listener recomputes that request in updateRequest, which re-subscribes the callback
 * only when the request changed or nothing was subscribed yet, and removing the last listener
 * stops updates. Fixes arrive on the main looper, are stored in lastLocation and passed to a
 * snapshot of the listeners. obtain creates the single instance lazily.
 */
package app.location2

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Looper
import app.location.LocationCallback
import app.location.LocationProvider
import app.location.LocationUpdateListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices

@SuppressLint("MissingPermission")
class FusedLocationSource private constructor(context: Context) : LocationProvider {
    private val fusedClient: FusedLocationProviderClient

    private val locationRequest: LocationRequest

    private var lastLocation: Location? = null

    /**
     * A HashSet, so adding the same listener twice registers it once.
     */
    private val listeners = HashSet<LocationUpdateListener>()

    private val locationCallback: com.google.android.gms.location.LocationCallback

    /**
     * Stops updates when the last listener leaves; otherwise it recomputes the request, since the
     * departed listener may have set the minimum priority or interval.
     */
    override fun removeListener(locationUpdateListener: LocationUpdateListener) {
        listeners.remove(locationUpdateListener)
        if (listeners.isEmpty()) {
            fusedClient.removeLocationUpdates(locationCallback)
        } else {
            updateRequest(false)
        }
    }

    /**
     * Passes whether the set was empty beforehand, so the first listener starts updates even when
     * the request already matches.
     */
    override fun addListener(locationUpdateListener: LocationUpdateListener) {
        val wasEmpty = listeners.isEmpty()
        listeners.add(locationUpdateListener)
        updateRequest(wasEmpty)
    }

    /**
     * Re-subscribes with the current request without waiting for the removal to complete, and does
     * nothing without listeners.
     */
    override fun refresh() {
        if (!listeners.isEmpty()) {
            fusedClient.removeLocationUpdates(locationCallback)
            fusedClient.requestLocationUpdates(
                locationRequest,
                locationCallback,
                Looper.getMainLooper()
            )
        }
    }

    override fun requestLastLocation(callback: LocationCallback) {
        // A null location and a failed task both reach onError, and listeners are not notified.
        fusedClient.lastLocation.addOnSuccessListener { location: Location? ->
            if (location == null) {
                callback.onError(NullPointerException("FusedLocationProviderClient.getLastLocation() returned null"))
            } else {
                lastLocation?.let {
                    // Only builds the update lambda; it is never invoked, so lastLocation stays unchanged.
                    { if (it.time < location.time) lastLocation = location }
                }
                callback.onLocation(location)
            }
        }
            .addOnFailureListener { callback.onError(it) }
    }

    override fun reset() {
        // Used after a listener changes its priority or interval, and re-subscribes only when the
        // recomputed minimum differs.
        updateRequest(false)
    }

    private fun notifyListeners(location: Location?) {
        if (location != null) {
            // Iterates a copy so a listener may add or remove itself during onNewLocation.
            for (l in listeners.toList()) {
                l.onNewLocation(location)
            }
        }
    }

    /**
     * Example: listeners reporting (100, 5000) and (102, 15000) give priority 100 and interval
     * 5000; once the first leaves, (102, 15000) differs, so the request is changed and
     * re-subscribed.
     */
    private fun updateRequest(firstListener: Boolean) {
        var updateRequest = false

        var minPriority = Int.MAX_VALUE
        var minInterval = Long.MAX_VALUE
        for (l in listeners) {
            val newPriority = l.priority
            if (newPriority < minPriority) {
                minPriority = newPriority
            }

            val newInterval = l.time
            if (newInterval < minInterval) {
                minInterval = newInterval
            }
        }

        // The sentinels stay when there are no listeners, and the request is then left as it is.
        if (minPriority != Int.MAX_VALUE && minInterval != Long.MAX_VALUE) {
            if (locationRequest.priority != minPriority || locationRequest.interval != minInterval) {
                updateRequest = true
            }
        }

        if (updateRequest) {
            locationRequest
                .setPriority(minPriority)
                .setInterval(minInterval)
        }

        if (!listeners.isEmpty()) {
            if (updateRequest) {
                // The new request is sent only after the removal completes, whether it succeeded
                // or failed.
                fusedClient.removeLocationUpdates(locationCallback)
                    .addOnCompleteListener {
                        fusedClient.requestLocationUpdates(
                            locationRequest,
                            locationCallback,
                            Looper.getMainLooper()
                        )
                    }
            } else if (firstListener) {
                // The request is unchanged but nothing was subscribed yet, as after the last
                // listener left.
                fusedClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper()
                )
            }
        }
    }

    companion object {
        private var instance: FusedLocationSource? = null

        /**
         * Synchronized so concurrent first calls create one instance, and it keeps the application
         * context rather than the caller's.
         */
        @Synchronized
        fun obtain(context: Context): FusedLocationSource? {
            if (instance == null) {
                instance = FusedLocationSource(context.applicationContext)
            }
            return instance
        }
    }

    init {
        // These defaults stand until updateRequest replaces priority and interval, and the fastest
        // interval is never changed.
        locationRequest = LocationRequest.create()
        locationRequest.setPriority(100)
        locationRequest.setInterval(5000)
        locationRequest.setFastestInterval(500)

        locationCallback = object : com.google.android.gms.location.LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                lastLocation = locationResult.lastLocation
                notifyListeners(lastLocation)
            }
        }

        fusedClient = LocationServices.getFusedLocationProviderClient(context)
    }
}
