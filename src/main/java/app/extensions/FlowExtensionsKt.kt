package app.extensions

import android.location.Location
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNot

/**
 * Filters out missing locations and the ones with an accuracy worse than 40 meters.
 */
internal fun Flow<Location?>.filterForRouting(): Flow<Location?> {
    // Locations without accuracy data pass, and exactly 40 m still passes.
    return filterNot { location ->
        location == null || (location.hasAccuracy() && location.accuracy > 40)
    }
}
