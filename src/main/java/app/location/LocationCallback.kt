/*
 * Receives one last-location result: a fix, or an error with an optional exception.
 */
package app.location

import android.location.Location

interface LocationCallback {
    fun onLocation(lastKnownLocation: Location)

    fun onError(e: Exception? = null)
}
