package ch.admin.swisstopo.app.shared.database

import ch.admin.swisstopo.app.shared.helpers.DateDelegate
import ch.admin.swisstopo.app.shared.helpers.UserColor
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Wgs84Coordinate

import com.snapchat.djinni.NativeObjectManager

import io.ralmetra.garrovan.garrovan.FallbackElevationProvider

import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Interface to the location database. Instances come from locationDatabase and are backed by a
 * native object through CppProxy.
 */
abstract class LocationDatabase {

    /**
     * The factory may return null, so callers must check the result before use.
     */
    companion object {
        /**
         * Create and return a C++ instance of the location database.
         */
        @JvmStatic
        external fun locationDatabase(
            path: String,
            dateDelegate: DateDelegate,
            elevationProvider: FallbackElevationProvider
        ): LocationDatabase?
    }

    /**
     * Get a list of all known favorite locations.
     */
    abstract fun getAllFavoriteLocations(): ArrayList<Location>

    /**
     * Search the known favorite locations.
     */
    abstract fun searchFavoriteLocations(searchText: String): ArrayList<Location>

    /**
     * Return a single local favorite location identified by its ID.
     */
    abstract fun getFavoriteLocalLocation(id: Long): Location?

    /**
     * Return a single swisstopo favorite location identified by its ID.
     */
    abstract fun getFavoriteSwisstopoLocation(swisstopoId: Long): Location?

    /**
     * Add a new location as a local favorite. Returns the ID of the new favorite.
     */
    abstract fun addFavoriteLocationFromCoordinate(
        coordinate: Wgs84Coordinate,
        title: String,
        altitude: Double?
    ): Long

    /**
     * Add a new location as a favorite. Returns the ID of the new favorite.
     */
    abstract fun addFavoriteLocation(location: Location): Long

    /**
     * Update the label of an existing favorite.
     */
    abstract fun updateFavoriteLocationLabel(id: Long, title: String?, subtitle: String?)

    /**
     * Remove a favorite from the database.
     */
    abstract fun removeFavoriteLocation(id: Long)

    /**
     * Imports the waypoints or marks from the passed in fileContents (KML or GPX content).
     */
    abstract fun importWaypoints(fileContents: String): Long

    /**
     * Parses the passed in GPX file contents and imports its waypoints.
     */
    abstract fun importGpx(gpx: String): Long

    /**
     * Parses the passed in KML file contents and imports its placemarks.
     */
    abstract fun importKml(kml: String): Long

    /**
     * Parses the passed in LOC file contents. Returns the imported location.
     */
    abstract fun importLoc(loc: String): Location

    /** Exports a list of locations as GPX or KML file and returns the content as string. */
    abstract fun exportLocations(locations: ArrayList<Location>, fileType: FileType): String

    /** Exports a list of locations as a KML line and returns the content as string. */
    abstract fun exportKmlLine(locations: ArrayList<Location>): String

    /**
     * Updates the color of the location identified by its `id`.
     */
    abstract fun setFavoriteColor(id: Long, color: UserColor?)

    /** Returns the location's color. */
    abstract fun getFavoriteColor(id: Long): UserColor?

    /** Set default color. */
    abstract fun setDefaultColor(color: UserColor): Unit

    /** Checks if the location's color is a standard color. */
    abstract fun isStandardColor(id: Long): Boolean

    /** Forwards every call to the native object behind [nativeRef]. */
    class CppProxy : LocationDatabase {
        /**
         * Checked by assert before every native call. The check only runs when JVM assertions are
         * enabled, so it never guards release calls.
         */
        private val destroyed: AtomicBoolean = AtomicBoolean(false)
        /**
         * Handle to the native object; the constructor guarantees it is never zero.
         */
        private val nativeRef: Long

        /**
         * Private, so no Kotlin code outside this class can create a proxy; instances start from
         * an existing native handle.
         */
        private constructor(nativeRef: Long) {
            // A zero handle has no native object behind it. This throws IllegalStateException
            // before anything is stored or registered.
            if (nativeRef == 0L) error("nativeRef is zero")
            this.nativeRef = nativeRef
            // Registration ties the native object's lifetime to this proxy. NativeObjectManager
            // releases it once the proxy becomes unreachable, so nativeRef must not be used after
            // that.
            NativeObjectManager.register(this, nativeRef)
        }

        /**
         * Static so the native object can be freed from its handle alone, without this proxy
         * instance.
         */
        companion object {
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }

        override fun addFavoriteLocation(location: Location): Long {
            // Every override repeats this pattern: assert, then forward to the matching native
            // method with nativeRef first.
            assert(!destroyed.get())
            return native_addFavoriteLocation(nativeRef, location)
        }

        override fun addFavoriteLocationFromCoordinate(
            coordinate: Wgs84Coordinate,
            title: String,
            altitude: Double?
        ): Long {
            assert(!destroyed.get())
            return native_addFavoriteLocationFromCoordinate(nativeRef, coordinate, title, altitude)
        }

        override fun exportKmlLine(locations: ArrayList<Location>): String {
            assert(!destroyed.get())
            return native_exportKmlLine(nativeRef, locations)
        }

        override fun exportLocations(locations: ArrayList<Location>, fileType: FileType): String {
            assert(!destroyed.get())
            return native_exportLocations(nativeRef, locations, fileType)
        }

        override fun getAllFavoriteLocations(): ArrayList<Location> {
            assert(!destroyed.get())
            return native_getAllFavoriteLocations(nativeRef)
        }

        override fun getFavoriteColor(id: Long): UserColor? {
            assert(!destroyed.get())
            return native_getFavoriteColor(nativeRef, id)
        }

        override fun getFavoriteLocalLocation(id: Long): Location? {
            assert(!destroyed.get())
            return native_getFavoriteLocalLocation(nativeRef, id)
        }

        override fun getFavoriteSwisstopoLocation(swisstopoId: Long): Location? {
            assert(!destroyed.get())
            return native_getFavoriteSwisstopoLocation(nativeRef, swisstopoId)
        }

        /**
         * Returns the Long from native code unchanged; no value is checked here.
         */
        override fun importGpx(gpx: String): Long {
            assert(!destroyed.get())
            return native_importGpx(nativeRef, gpx)
        }

        override fun importKml(kml: String): Long {
            assert(!destroyed.get())
            return native_importKml(nativeRef, kml)
        }

        /**
         * Declared non-null, so the native side must return a Location for every input.
         */
        override fun importLoc(loc: String): Location {
            assert(!destroyed.get())
            return native_importLoc(nativeRef, loc)
        }

        override fun importWaypoints(fileContents: String): Long {
            assert(!destroyed.get())
            return native_importWaypoints(nativeRef, fileContents)
        }

        override fun isStandardColor(id: Long): Boolean {
            assert(!destroyed.get())
            return native_isStandardColor(nativeRef, id)
        }

        override fun removeFavoriteLocation(id: Long) {
            assert(!destroyed.get())
            native_removeFavoriteLocation(nativeRef, id)
        }

        override fun searchFavoriteLocations(searchText: String): ArrayList<Location> {
            assert(!destroyed.get())
            return native_searchFavoriteLocations(nativeRef, searchText)
        }

        /**
         * Unlike setFavoriteColor, a default color must be given and cannot be null.
         */
        override fun setDefaultColor(color: UserColor) {
            assert(!destroyed.get())
            native_setDefaultColor(nativeRef, color)
        }

        /**
         * A null color is passed through to the native side as is.
         */
        override fun setFavoriteColor(id: Long, color: UserColor?) {
            assert(!destroyed.get())
            native_setFavoriteColor(nativeRef, id, color)
        }

        /**
         * Title and subtitle are nullable and forwarded unchanged; their meaning is left to the
         * native side.
         */
        override fun updateFavoriteLocationLabel(id: Long, title: String?, subtitle: String?) {
            assert(!destroyed.get())
            native_updateFavoriteLocationLabel(nativeRef, id, title, subtitle)
        }

        /**
         * Instance externals implemented in native code. The _nativeRef argument selects which
         * native instance runs the call.
         */
        private external fun native_addFavoriteLocation(_nativeRef: Long, location: Location): Long

        private external fun native_addFavoriteLocationFromCoordinate(
            _nativeRef: Long,
            coordinate: Wgs84Coordinate,
            title: String,
            altitude: Double?
        ): Long

        private external fun native_exportKmlLine(_nativeRef: Long, locations: ArrayList<Location>): String

        private external fun native_exportLocations(
            _nativeRef: Long,
            locations: ArrayList<Location>,
            fileType: FileType
        ): String

        private external fun native_getAllFavoriteLocations(_nativeRef: Long): ArrayList<Location>

        private external fun native_getFavoriteColor(_nativeRef: Long, id: Long): UserColor?

        private external fun native_getFavoriteLocalLocation(_nativeRef: Long, id: Long): Location?

        private external fun native_getFavoriteSwisstopoLocation(_nativeRef: Long, swisstopoId: Long): Location?

        private external fun native_importGpx(_nativeRef: Long, gpx: String): Long

        private external fun native_importKml(_nativeRef: Long, kml: String): Long

        private external fun native_importLoc(_nativeRef: Long, loc: String): Location

        private external fun native_importWaypoints(_nativeRef: Long, fileContents: String): Long

        private external fun native_isStandardColor(_nativeRef: Long, id: Long): Boolean

        private external fun native_removeFavoriteLocation(_nativeRef: Long, id: Long)

        private external fun native_searchFavoriteLocations(_nativeRef: Long, searchText: String): ArrayList<Location>

        private external fun native_setDefaultColor(_nativeRef: Long, color: UserColor)

        private external fun native_setFavoriteColor(_nativeRef: Long, id: Long, color: UserColor?)

        private external fun native_updateFavoriteLocationLabel(
            _nativeRef: Long,
            id: Long,
            title: String?,
            subtitle: String?
        )
    }
}
