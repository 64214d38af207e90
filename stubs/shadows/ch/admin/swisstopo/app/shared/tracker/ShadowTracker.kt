// Robolectric shadows serving the native factories Tracker.gpsTracker, Tracker.hasIncompleteTrackData
// and KalmanAlgorithm.kalmanFilter (libswisstopo_app_shared).
package ch.admin.swisstopo.app.shared.tracker

import io.ralmetra.garrovan.garrovan.FallbackElevationProvider
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(Tracker::class)
class ShadowTracker {
    companion object {
        @JvmStatic @Implementation
        fun gpsTracker(locationDelegate: TrackerLocationDelegate, currentTrackDatabasePath: String, elevationProvider: FallbackElevationProvider): Tracker =
            StandinTracker(locationDelegate, currentTrackDatabasePath, elevationProvider)

        @JvmStatic @Implementation
        fun hasIncompleteTrackData(currentTrackDatabasePath: String): Boolean = StandinTracker.hasIncompleteTrackData(currentTrackDatabasePath)
    }
}

@Implements(KalmanAlgorithm::class)
class ShadowKalmanAlgorithm {
    companion object {
        @JvmStatic @Implementation
        fun kalmanFilter(initialLocation: TrackerLocation): KalmanAlgorithm = StandinKalmanAlgorithm(initialLocation)
    }
}
