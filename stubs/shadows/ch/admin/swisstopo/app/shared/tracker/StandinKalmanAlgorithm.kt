// Stand-in for the native KalmanAlgorithm of libswisstopo_app_shared: a one-state Kalman filter on
// latitude/longitude whose measurement noise is the fix's horizontal accuracy and whose process
// noise grows with the time since the last fix (3 m/s).
package ch.admin.swisstopo.app.shared.tracker

import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Wgs84Coordinate
import kotlin.math.max

class StandinKalmanAlgorithm(initial: TrackerLocation) : KalmanAlgorithm() {
    private var lat = 0.0
    private var lon = 0.0
    private var variance = 0.0
    private var timestamp = 0L

    init { reset(initial) }

    @Synchronized
    override fun reset(newStartLocation: TrackerLocation) {
        lat = newStartLocation.coordinate.latitude
        lon = newStartLocation.coordinate.longitude
        variance = accuracy(newStartLocation).let { it * it }
        timestamp = newStartLocation.timestamp
    }

    private fun accuracy(l: TrackerLocation) = max(MIN_ACCURACY, l.horizontalAccuracy)

    @Synchronized
    override fun kalmanLocation(nextLocation: TrackerLocation): TrackerLocation {
        val dt = max(0L, nextLocation.timestamp - timestamp) / 1000.0
        variance += dt * PROCESS_NOISE * PROCESS_NOISE
        timestamp = nextLocation.timestamp
        val acc = accuracy(nextLocation)
        val gain = variance / (variance + acc * acc)
        lat += gain * (nextLocation.coordinate.latitude - lat)
        lon += gain * (nextLocation.coordinate.longitude - lon)
        variance *= (1 - gain)
        return nextLocation.copy(coordinate = Wgs84Coordinate(lat, lon))
    }

    private companion object {
        const val MIN_ACCURACY = 1.0
        const val PROCESS_NOISE = 3.0
    }
}
