/*
 * Groups static native helpers for tours: filtering a waypoint list, naming a waypoint from its
 * index, and computing a padded bounding box for a Route. As in the other helpers, CppProxy only
 * validates and registers a native reference.
 */
package ch.admin.swisstopo.app.shared.helpers

import ch.admin.swisstopo.app.shared.database.Route
import ch.admin.swisstopo.app.shared.database.Waypoint
import com.snapchat.djinni.NativeObjectManager
import io.ralmetra.mapscore.shared.map.coordinates.RectCoord
import java.util.concurrent.atomic.AtomicBoolean

abstract class TourHelper internal constructor() {
    class CppProxy private constructor(private val nativeRef: Long) : TourHelper() {
        private val destroyed = AtomicBoolean(false)

        init {
            if (nativeRef == 0L) throw IllegalStateException("nativeRef is zero")
            NativeObjectManager.register(this, nativeRef)
        }

        companion object {
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }
    }

    companion object {
        @JvmStatic
        external fun filterNonControlPoints(wayPoints: ArrayList<Waypoint>): ArrayList<Waypoint>

        /**
         * The index is a Long, so callers holding an Int position must widen it first.
         */
        @JvmStatic
        external fun waypointName(index: Long): String

        /**
         * paddingPercent is handed over as a Float, and the returned RectCoord is built by native
         * code.
         */
        @JvmStatic
        external fun boundingBox(route: Route, paddingPercent: Float): RectCoord
    }
}
