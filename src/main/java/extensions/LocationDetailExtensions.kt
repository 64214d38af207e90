package extensions

import android.location.Location
import android.os.SystemClock
import android.view.View
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull

/** Minimum time between two accepted clicks of one view. */
private const val SINGLE_CLICK_INTERVAL_MS = 500L

/**
 * Like setOnClickListener, but a click that follows the last accepted click of this view within
 * [SINGLE_CLICK_INTERVAL_MS] is dropped, so a double tap opens a sheet or screen only once.
 */
fun View.setOnSingleClickListener(listener: (View) -> Unit) {
    var lastClick = 0L
    setOnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick >= SINGLE_CLICK_INTERVAL_MS) {
            lastClick = now
            listener(view)
        }
    }
}

/**
 * Drops missing fixes and fixes without a position (latitude and longitude both 0, what a
 * location without a fix reports).
 */
fun Flow<Location?>.filterValidLocations(): Flow<Location> =
    filterNotNull().filter { it.latitude != 0.0 || it.longitude != 0.0 }
