/*
 * Models an elevation lookup as one of three states: loading, a failure holding the queried
 * location and its exception, or a success holding the altitude.
 */
package app.location2

import ch.admin.swisstopo.net.model.location.Altitude
import ch.admin.swisstopo.net.model.location.Location

sealed class ElevationResult {
    data class Failure(val location: Location, val exception: Exception) : ElevationResult() {
        override fun toString(): String {
            return "ERROR(location=$location, exception=$exception)"
        }
    }

    /**
     * A single shared object, so every loading state is the same instance.
     */
    object Loading : ElevationResult()

    data class Success(val altitude: Altitude) : ElevationResult() {
        override fun toString(): String {
            return "RESULT(altitude=$altitude)"
        }
    }
}
