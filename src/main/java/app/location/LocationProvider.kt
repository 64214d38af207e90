/*
 * Contract for location sources: listener registration, refreshing or resetting updates, and
 * one-shot last-location requests.
 */
package app.location

interface LocationProvider {
    fun addListener(locationUpdateListener: LocationUpdateListener)

    fun removeListener(locationUpdateListener: LocationUpdateListener)

    fun refresh()

    fun requestLastLocation(callback: LocationCallback)
    fun reset()
}
