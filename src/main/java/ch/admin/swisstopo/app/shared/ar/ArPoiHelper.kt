package ch.admin.swisstopo.app.shared.ar

import com.snapchat.djinni.NativeObjectManager
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Both filters return positions in the given pois list, not the POIs themselves.
 */
abstract class ArPoiHelper {
    companion object {
        /**
         * Filters possible Ar POIs by distance to user. Filters on height difference and global visibility
         * POIs assumed to have coordinates with same projection as user
         *
         * @param pois list of points-of-interest supplied by the controller
         * @param coordinate coordinate of user
         *
         * @return list of indices of filtered POIs
         */
        @JvmStatic
        external fun filterPossiblePois(pois: ArrayList<ArPoiFilterModel>, coordinate: ArCoordinate): ArrayList<Long>

        /**
         * Filters POIs that are visible to the user
         * POIs assumed to have coordinates with same projection as user
         *
         * @param pois list of points-of-interest supplied by the controller
         * @param coordinate coordinate of user
         *
         * @return list of indices of filtered POIs
         */
        @JvmStatic
        external fun filterVisiblePois(pois: ArrayList<ArPoiFilterModel>, coordinate: ArCoordinate, isPanorama: Boolean): ArrayList<Long>
    }

    /**
     * The constructor is private, so only native code creates this proxy. A zero nativeRef fails
     * before registration.
     */
    class CppProxy private constructor(nativeRef: Long) : ArPoiHelper() {
        private val destroyed: AtomicBoolean = AtomicBoolean(false)
        private val nativeRef: Long

        init {
            if (nativeRef == 0L) error("nativeRef is zero")
            this.nativeRef = nativeRef
            NativeObjectManager.register(this, nativeRef)
        }

        companion object {
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }
    }
}
