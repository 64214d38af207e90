// Robolectric shadows serving the native statics of GraphHelper, TourHelper, SamplingHelper and
// GpxExportConverter (libswisstopo_app_shared) through StandinHelpers.
package ch.admin.swisstopo.app.shared.helpers

import ch.admin.swisstopo.app.shared.database.Route
import ch.admin.swisstopo.app.shared.database.Waypoint
import io.ralmetra.mapscore.shared.map.coordinates.RectCoord
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(GraphHelper::class)
class ShadowGraphHelper {
    companion object {
        @JvmStatic @Implementation
        fun makeYTicksForElevation(min: Double, max: Double, tickCount: Int, usesFeet: Boolean): GraphTicks =
            StandinHelpers.makeYTicksForElevation(min, max, tickCount, usesFeet)
    }
}

@Implements(TourHelper::class)
class ShadowTourHelper {
    companion object {
        @JvmStatic @Implementation fun filterNonControlPoints(wayPoints: ArrayList<Waypoint>): ArrayList<Waypoint> = StandinHelpers.filterNonControlPoints(wayPoints)
        @JvmStatic @Implementation fun waypointName(index: Long): String = StandinHelpers.waypointName(index)
        @JvmStatic @Implementation fun boundingBox(route: Route, paddingPercent: Float): RectCoord = StandinHelpers.boundingBox(route, paddingPercent)
    }
}

@Implements(SamplingHelper::class)
class ShadowSamplingHelper {
    companion object {
        @JvmStatic @Implementation
        fun sampleLinear(values: HashMap<Float, Float>, numSamples: Int): HashMap<Float, Float> = StandinHelpers.sampleLinear(values, numSamples)
    }
}

@Implements(GpxExportConverter::class)
class ShadowGpxExportConverter {
    companion object {
        @JvmStatic @Implementation fun convertTrackpointsToWaypoints(gpx: String): String = StandinHelpers.convertTrackpointsToWaypoints(gpx)
        @JvmStatic @Implementation fun convertWaypointsToTrackpoints(gpx: String): String = StandinHelpers.convertWaypointsToTrackpoints(gpx)
    }
}
