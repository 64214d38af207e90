/*
 * Declares the tour storage API that app code calls and sends each call to a native implementation
 * through JNI. The abstract class covers tours and their tileset links, speeds, colors, waypoints
 * and routepoints, resume position, GPX and KML export, and several import paths. The companion
 * holds static native entry points, including the tourDatabase factory that takes a path, date and
 * localization delegates, an elevation provider, a default name for new tours and migration
 * callbacks. CppProxy wraps a native handle: each override asserts the proxy is not destroyed,
 * then passes the handle and its arguments unchanged to a private external function with the same
 * name plus a native_ prefix. No Kotlin logic sits between the two, so results, nulls and
 * exceptions come straight from native code.
 */
package ch.admin.swisstopo.app.shared.database

import ch.admin.swisstopo.app.shared.Layer.MapTopic
import ch.admin.swisstopo.app.shared.helpers.DateDelegate
import ch.admin.swisstopo.app.shared.helpers.LocalizationDelegate
import ch.admin.swisstopo.app.shared.helpers.UserColor
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import ch.admin.swisstopo.app.shared.tracker.TrackerLocation
import ch.admin.swisstopo.app.shared.tracker.TrackerSummary

import com.snapchat.djinni.NativeObjectManager

import io.ralmetra.garrovan.garrovan.FallbackElevationProvider

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Callers code against this abstract type, so a Kotlin subclass, such as a test double, can stand
 * in for the native proxy without changing call sites.
 */
abstract class TourDatabase {

    /**
     * Takes both IDs. getTourForTilesetId and getOfflineTilesetId each take one of them and return
     * the other side, so together they form a lookup in both directions.
     */
    abstract fun linkTourWithTileset(tourId: Long, tilesetId: Long)

    /**
     * The return type is non-null, so a tileset with no linked tour cannot come back as null; what
     * happens in that case is decided natively.
     */
    abstract fun getTourForTilesetId(tilesetId: Long): TourDetail

    abstract fun getOfflineTilesetId(tourId: Long): Long

    abstract fun resetLastTourSpeed()

    /**
     * max and average are nullable independently, so a caller can store one value and pass null
     * for the other.
     */
    abstract fun setTrackedSpeed(tourId: Long, max: Double?, average: Double?)

    /**
     * Returns a plain Double with no null case, unlike the nullable per-tour getters further down.
     */
    abstract fun lastTourSpeed(type: TourType): Double

    /**
     * Takes a single tileset ID, while cleanAllTilesets takes none and so acts on every tileset in
     * this database.
     */
    abstract fun cleanTileset(tilesetId: Long)

    abstract fun cleanAllTilesets()

    abstract fun getTourColor(id: Long): UserColor

    /**
     * Accepts null, but getTourColor always returns a non-null UserColor, so a caller cannot tell
     * from the getter alone what was stored; isStandardColor is a separate query taking the same
     * ID.
     */
    abstract fun setTourColor(id: Long, color: UserColor?)

    abstract fun isStandardColor(id: Long): Boolean

    abstract fun getDefaultColor(): UserColor

    /**
     * Paired with getDefaultColor; both work on one value for the whole database, not on a tour
     * ID.
     */
    abstract fun setDefaultColor(color: UserColor)

    /**
     * Counts are Long values keyed by TourType in an unordered HashMap, so the order of entries is
     * not meaningful.
     */
    abstract fun getTourCountsByType(): HashMap<TourType, Long>

    abstract fun setTourType(tourId: Long, type: TourType)

    /**
     * Float keys are compared with Float.equals, which compares bit patterns, so 0.0f and -0.0f
     * are distinct keys and NaN matches NaN. A HashMap keeps no order, so any sequence must come
     * from the keys themselves.
     */
    abstract fun setElevationProfileValues(tourId: Long, values: HashMap<Float, Float>)

    /**
     * The argument order here is meters, then tourId, the reverse of the other setters; Kotlin
     * does not convert Long to Double implicitly, so a swapped call fails to compile rather than
     * storing wrong data.
     */
    abstract fun setLastMetersIntoTour(meters: Double?, tourId: Long)

    /**
     * Same argument order as setLastMetersIntoTour; the nullable timestamp is read back by
     * getLastMetersIntoTourUpdate.
     */
    abstract fun setLastMetersIntoTourUpdate(timestamp: Long?, tourId: Long)

    /**
     * Nullable result, so callers must handle the case where the native side reports no tour ID.
     */
    abstract fun getLastModifiedTourId(): Long?

    abstract fun getLastMetersIntoTour(tourId: Long): Double?

    abstract fun getLastMetersIntoTourUpdate(tourId: Long): Long?

    abstract fun setSpeed(tourId: Long, speed: Double)

    abstract fun setDistance(tourId: Long, distance: Double)

    abstract fun setDuration(tourId: Long, duration: Double)

    abstract fun setStartTime(tourId: Long, startTime: Long)

    /**
     * Returns the new tour as a TourDetail directly, so callers get its ID from the result and
     * need no second lookup.
     */
    abstract fun createTour(currentTopic: MapTopic): TourDetail

    /**
     * Unlike addWaypoint, this takes an explicit index and returns the created Waypoint, so
     * callers that need the new waypoint or its position use this method.
     */
    abstract fun insertWaypoint(
        tourId: Long,
        coordinate: Lv95Coordinate,
        title: String?,
        index: Long
    ): Waypoint

    /**
     * Identifies the waypoint by its own ID, and not by the index used to insert it.
     */
    abstract fun removeWaypoint(tourId: Long, waypointId: Long)

    abstract fun addWaypoint(tourId: Long, coordinate: Lv95Coordinate, title: String?)

    /**
     * Returns a Routepoint instead of the argument; callers should use the returned value, because
     * the stored point may differ from the one passed in.
     */
    abstract fun insertRoutepoint(tourId: Long, point: Routepoint, index: Long): Routepoint

    abstract fun updateWaypoint(tourId: Long, waypoint: Waypoint)

    abstract fun setNotes(tourId: Long, notes: String)

    abstract fun setTitle(tourId: Long, title: String)

    /**
     * Export returns the whole document as one String, both here and in getKml.
     */
    abstract fun getGpx(tourId: Long): String

    abstract fun getKml(tourId: Long): String

    abstract fun getTour(id: Long): TourDetail

    /**
     * sortBy may be null; standardOrder in the companion gives a TourSortOrder for each
     * TourSortType.
     */
    abstract fun getTours(sortBy: TourSorting?): ArrayList<TourOverview>

    abstract fun searchTours(searchText: String): ArrayList<TourOverview>

    abstract fun deleteTour(id: Long)

    /**
     * The points arrive as an ArrayList, and the name says they are appended to the tour's
     * existing routepoints.
     */
    abstract fun appendRoutepoints(tourId: Long, points: ArrayList<Routepoint>)

    abstract fun createRoute(tourId: Long)

    /**
     * Each format has a pair of import methods, one that also takes a fileName and one without it;
     * both return the imported tour as a TourDetail.
     */
    abstract fun importNamedKml(kml: String, fileName: String): TourDetail

    abstract fun importKml(kml: String): TourDetail

    abstract fun importNamedGpx(gpx: String, fileName: String): TourDetail

    abstract fun importGpx(gpx: String): TourDetail

    abstract fun importNamedXol(xol: String, fileName: String): TourDetail

    abstract fun importXol(xol: String): TourDetail

    /**
     * The only mutator here that returns a Boolean, so callers can check the result of the save.
     */
    abstract fun saveTour(tour: TourDetail): Boolean

    /**
     * Takes raw contents plus a fileName and sourceUrl, and leaves the choice of format to the
     * native side; containsTour in the companion takes an explicit FileType.
     */
    abstract fun importTour(contents: String, fileName: String, sourceUrl: String): TourDetail

    /**
     * segments is a list of lists, so one recorded tour can hold several separate runs of
     * TrackerLocation points.
     */
    abstract fun importRecordedTour(
        summary: TrackerSummary,
        segments: ArrayList<ArrayList<TrackerLocation>>,
        title: String
    ): TourDetail

    companion object {
        /**
         * Factory for the native-backed database, and the only place the delegates, elevation
         * provider and migration callbacks are passed in; the methods below use whatever the
         * native side stored from them.
         */
        @JvmStatic
        external fun tourDatabase(
            path: String,
            dateDelegate: DateDelegate,
            localizationDelegate: LocalizationDelegate,
            elevationProvider: FallbackElevationProvider,
            newTourName: String,
            migrationCallbacks: TourMigrationCallbacks
        ): TourDatabase

        /**
         * Static, so speed settings can be read for a TourType without an open database.
         */
        @JvmStatic
        external fun getTourSpeedSettings(type: TourType): TourSpeedSettings

        @JvmStatic
        external fun standardOrder(type: TourSortType): TourSortOrder

        /**
         * Also static: checks raw file content for the given FileType without going through a
         * database instance.
         */
        @JvmStatic
        external fun containsTour(fileContent: String, fileTyp: FileType): Boolean
    }

    // Proxy to the native implementation; the native object is released via NativeObjectManager.
    class CppProxy private constructor(
        private val nativeRef: Long
    ) : TourDatabase() {
        /**
         * Each override reads this flag before it uses nativeRef.
         */
        private val destroyed = AtomicBoolean(false)

        /**
         * The constructor is private, so Kotlin code outside CppProxy cannot create one; instances
         * come from native code through JNI.
         */
        init {
            // A zero handle means there is no native object, so it is rejected before registration
            // rather than later passed into every native_ call.
            if (nativeRef == 0L) throw IllegalStateException("nativeRef is zero")
            // Registration comes after the zero check, so only a valid handle is tied to this
            // proxy's lifetime.
            NativeObjectManager.register(this, nativeRef)
        }

        companion object {
            /**
             * Static, so it takes the raw handle and needs no proxy instance; the proxy may
             * already be unreachable when the handle is released.
             */
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }

        override fun linkTourWithTileset(tourId: Long, tilesetId: Long) {
            // Kotlin's assert throws AssertionError only when JVM assertions are enabled;
            // otherwise the check does nothing, and the call goes ahead with whatever nativeRef
            // holds.
            assert(!destroyed.get())
            native_linkTourWithTileset(this.nativeRef, tourId, tilesetId)
        }

        override fun getTourForTilesetId(tilesetId: Long): TourDetail {
            assert(!destroyed.get())
            return native_getTourForTilesetId(this.nativeRef, tilesetId)
        }

        override fun getOfflineTilesetId(tourId: Long): Long {
            assert(!destroyed.get())
            return native_getOfflineTilesetId(this.nativeRef, tourId)
        }

        override fun resetLastTourSpeed() {
            assert(!destroyed.get())
            native_resetLastTourSpeed(this.nativeRef)
        }

        override fun setTrackedSpeed(tourId: Long, max: Double?, average: Double?) {
            assert(!destroyed.get())
            // Null values are forwarded as null, so the choice between clearing a stored speed and
            // keeping it is made natively.
            native_setTrackedSpeed(this.nativeRef, tourId, max, average)
        }

        override fun lastTourSpeed(type: TourType): Double {
            assert(!destroyed.get())
            return native_lastTourSpeed(this.nativeRef, type)
        }

        override fun cleanTileset(tilesetId: Long) {
            assert(!destroyed.get())
            native_cleanTileset(this.nativeRef, tilesetId)
        }

        override fun cleanAllTilesets() {
            assert(!destroyed.get())
            native_cleanAllTilesets(this.nativeRef)
        }

        override fun getTourColor(id: Long): UserColor {
            assert(!destroyed.get())
            return native_getTourColor(this.nativeRef, id)
        }

        /**
         * A null color is forwarded unchanged; see setTourColor in the abstract class for how this
         * differs from the getter.
         */
        override fun setTourColor(id: Long, color: UserColor?) {
            assert(!destroyed.get())
            native_setTourColor(this.nativeRef, id, color)
        }

        override fun isStandardColor(id: Long): Boolean {
            assert(!destroyed.get())
            return native_isStandardColor(this.nativeRef, id)
        }

        override fun getDefaultColor(): UserColor {
            assert(!destroyed.get())
            return native_getDefaultColor(this.nativeRef)
        }

        override fun setDefaultColor(color: UserColor) {
            assert(!destroyed.get())
            native_setDefaultColor(this.nativeRef, color)
        }

        override fun getTourCountsByType(): HashMap<TourType, Long> {
            assert(!destroyed.get())
            return native_getTourCountsByType(this.nativeRef)
        }

        override fun setTourType(tourId: Long, type: TourType) {
            assert(!destroyed.get())
            native_setTourType(this.nativeRef, tourId, type)
        }

        override fun setElevationProfileValues(tourId: Long, values: HashMap<Float, Float>) {
            assert(!destroyed.get())
            native_setElevationProfileValues(this.nativeRef, tourId, values)
        }

        override fun setLastMetersIntoTour(meters: Double?, tourId: Long) {
            assert(!destroyed.get())
            // The argument order matches the abstract method, with meters before tourId, and
            // native_setLastMetersIntoTour must use the same order.
            native_setLastMetersIntoTour(this.nativeRef, meters, tourId)
        }

        override fun setLastMetersIntoTourUpdate(timestamp: Long?, tourId: Long) {
            assert(!destroyed.get())
            native_setLastMetersIntoTourUpdate(this.nativeRef, timestamp, tourId)
        }

        override fun getLastModifiedTourId(): Long? {
            assert(!destroyed.get())
            return native_getLastModifiedTourId(this.nativeRef)
        }

        override fun getLastMetersIntoTour(tourId: Long): Double? {
            assert(!destroyed.get())
            return native_getLastMetersIntoTour(this.nativeRef, tourId)
        }

        override fun getLastMetersIntoTourUpdate(tourId: Long): Long? {
            assert(!destroyed.get())
            return native_getLastMetersIntoTourUpdate(this.nativeRef, tourId)
        }

        override fun setSpeed(tourId: Long, speed: Double) {
            assert(!destroyed.get())
            native_setSpeed(this.nativeRef, tourId, speed)
        }

        override fun setDistance(tourId: Long, distance: Double) {
            assert(!destroyed.get())
            native_setDistance(this.nativeRef, tourId, distance)
        }

        override fun setDuration(tourId: Long, duration: Double) {
            assert(!destroyed.get())
            native_setDuration(this.nativeRef, tourId, duration)
        }

        override fun setStartTime(tourId: Long, startTime: Long) {
            assert(!destroyed.get())
            native_setStartTime(this.nativeRef, tourId, startTime)
        }

        override fun createTour(currentTopic: MapTopic): TourDetail {
            assert(!destroyed.get())
            return native_createTour(this.nativeRef, currentTopic)
        }

        /**
         * Passes the index through unchanged; any range check on it happens natively.
         */
        override fun insertWaypoint(
            tourId: Long,
            coordinate: Lv95Coordinate,
            title: String?,
            index: Long
        ): Waypoint {
            assert(!destroyed.get())
            return native_insertWaypoint(this.nativeRef, tourId, coordinate, title, index)
        }

        override fun removeWaypoint(tourId: Long, waypointId: Long) {
            assert(!destroyed.get())
            native_removeWaypoint(this.nativeRef, tourId, waypointId)
        }

        override fun addWaypoint(tourId: Long, coordinate: Lv95Coordinate, title: String?) {
            assert(!destroyed.get())
            native_addWaypoint(this.nativeRef, tourId, coordinate, title)
        }

        override fun insertRoutepoint(tourId: Long, point: Routepoint, index: Long): Routepoint {
            assert(!destroyed.get())
            return native_insertRoutepoint(this.nativeRef, tourId, point, index)
        }

        override fun updateWaypoint(tourId: Long, waypoint: Waypoint) {
            assert(!destroyed.get())
            native_updateWaypoint(this.nativeRef, tourId, waypoint)
        }

        override fun setNotes(tourId: Long, notes: String) {
            assert(!destroyed.get())
            native_setNotes(this.nativeRef, tourId, notes)
        }

        override fun setTitle(tourId: Long, title: String) {
            assert(!destroyed.get())
            native_setTitle(this.nativeRef, tourId, title)
        }

        override fun getGpx(tourId: Long): String {
            assert(!destroyed.get())
            return native_getGpx(this.nativeRef, tourId)
        }

        override fun getKml(tourId: Long): String {
            assert(!destroyed.get())
            return native_getKml(this.nativeRef, tourId)
        }

        override fun getTour(id: Long): TourDetail {
            assert(!destroyed.get())
            return native_getTour(this.nativeRef, id)
        }

        override fun getTours(sortBy: TourSorting?): ArrayList<TourOverview> {
            assert(!destroyed.get())
            return native_getTours(this.nativeRef, sortBy)
        }

        override fun searchTours(searchText: String): ArrayList<TourOverview> {
            assert(!destroyed.get())
            return native_searchTours(this.nativeRef, searchText)
        }

        override fun deleteTour(id: Long) {
            assert(!destroyed.get())
            native_deleteTour(this.nativeRef, id)
        }

        override fun appendRoutepoints(tourId: Long, points: ArrayList<Routepoint>) {
            assert(!destroyed.get())
            native_appendRoutepoints(this.nativeRef, tourId, points)
        }

        override fun createRoute(tourId: Long) {
            assert(!destroyed.get())
            native_createRoute(this.nativeRef, tourId)
        }

        override fun importNamedKml(kml: String, fileName: String): TourDetail {
            assert(!destroyed.get())
            return native_importNamedKml(this.nativeRef, kml, fileName)
        }

        override fun importKml(kml: String): TourDetail {
            assert(!destroyed.get())
            return native_importKml(this.nativeRef, kml)
        }

        override fun importNamedGpx(gpx: String, fileName: String): TourDetail {
            assert(!destroyed.get())
            return native_importNamedGpx(this.nativeRef, gpx, fileName)
        }

        override fun importGpx(gpx: String): TourDetail {
            assert(!destroyed.get())
            return native_importGpx(this.nativeRef, gpx)
        }

        override fun importNamedXol(xol: String, fileName: String): TourDetail {
            assert(!destroyed.get())
            return native_importNamedXol(this.nativeRef, xol, fileName)
        }

        override fun importXol(xol: String): TourDetail {
            assert(!destroyed.get())
            return native_importXol(this.nativeRef, xol)
        }

        override fun saveTour(tour: TourDetail): Boolean {
            assert(!destroyed.get())
            return native_saveTour(this.nativeRef, tour)
        }

        override fun importTour(
            contents: String,
            fileName: String,
            sourceUrl: String
        ): TourDetail {
            assert(!destroyed.get())
            return native_importTour(this.nativeRef, contents, fileName, sourceUrl)
        }

        override fun importRecordedTour(
            summary: TrackerSummary,
            segments: ArrayList<ArrayList<TrackerLocation>>,
            title: String
        ): TourDetail {
            assert(!destroyed.get())
            // The nested segment lists go to native code as they are, with no copy or conversion
            // in Kotlin.
            return native_importRecordedTour(
                this.nativeRef,
                summary,
                segments,
                title
            )
        }

        /**
         * JNI binds each external function by class name, method name and parameter types, so
         * renaming one of these or changing its parameters breaks the link to native code and
         * throws UnsatisfiedLinkError when it is first called.
         */
        private external fun native_linkTourWithTileset(
            _nativeRef: Long,
            tourId: Long,
            tilesetId: Long
        )

        /**
         * The handle is passed as the first argument, so the native side receives it directly
         * instead of reading it from the Kotlin object.
         */
        private external fun native_getTourForTilesetId(_nativeRef: Long, tilesetId: Long): TourDetail

        private external fun native_getOfflineTilesetId(_nativeRef: Long, tourId: Long): Long

        private external fun native_resetLastTourSpeed(_nativeRef: Long)

        /**
         * The nullable Double parameters travel as boxed java.lang.Double objects, so null can
         * cross into native code.
         */
        private external fun native_setTrackedSpeed(
            _nativeRef: Long,
            tourId: Long,
            max: Double?,
            average: Double?
        )

        private external fun native_lastTourSpeed(_nativeRef: Long, type: TourType): Double

        private external fun native_cleanTileset(_nativeRef: Long, tilesetId: Long)

        private external fun native_cleanAllTilesets(_nativeRef: Long)

        private external fun native_getTourColor(_nativeRef: Long, id: Long): UserColor

        private external fun native_setTourColor(_nativeRef: Long, id: Long, color: UserColor?)

        private external fun native_isStandardColor(_nativeRef: Long, id: Long): Boolean

        private external fun native_getDefaultColor(_nativeRef: Long): UserColor

        private external fun native_setDefaultColor(_nativeRef: Long, color: UserColor)

        /**
         * Native code builds and returns the HashMap, so its contents are fixed when the call
         * returns.
         */
        private external fun native_getTourCountsByType(_nativeRef: Long): HashMap<TourType, Long>

        private external fun native_setTourType(_nativeRef: Long, tourId: Long, type: TourType)

        private external fun native_setElevationProfileValues(
            _nativeRef: Long,
            tourId: Long,
            values: HashMap<Float, Float>
        )

        private external fun native_setLastMetersIntoTour(
            _nativeRef: Long,
            meters: Double?,
            tourId: Long
        )

        private external fun native_setLastMetersIntoTourUpdate(
            _nativeRef: Long,
            timestamp: Long?,
            tourId: Long
        )

        /**
         * The boxed Long return type is what lets native code return null here.
         */
        private external fun native_getLastModifiedTourId(_nativeRef: Long): Long?

        private external fun native_getLastMetersIntoTour(_nativeRef: Long, tourId: Long): Double?

        private external fun native_getLastMetersIntoTourUpdate(_nativeRef: Long, tourId: Long): Long?

        private external fun native_setSpeed(_nativeRef: Long, tourId: Long, speed: Double)

        private external fun native_setDistance(_nativeRef: Long, tourId: Long, distance: Double)

        private external fun native_setDuration(_nativeRef: Long, tourId: Long, duration: Double)

        private external fun native_setStartTime(_nativeRef: Long, tourId: Long, startTime: Long)

        private external fun native_createTour(_nativeRef: Long, currentTopic: MapTopic): TourDetail

        /**
         * The parameter order must match insertWaypoint exactly, because the arguments are passed
         * by position.
         */
        private external fun native_insertWaypoint(
            _nativeRef: Long,
            tourId: Long,
            coordinate: Lv95Coordinate,
            title: String?,
            index: Long
        ): Waypoint

        private external fun native_removeWaypoint(_nativeRef: Long, tourId: Long, waypointId: Long)

        private external fun native_addWaypoint(
            _nativeRef: Long,
            tourId: Long,
            coordinate: Lv95Coordinate,
            title: String?
        )

        private external fun native_insertRoutepoint(
            _nativeRef: Long,
            tourId: Long,
            point: Routepoint,
            index: Long
        ): Routepoint

        private external fun native_updateWaypoint(
            _nativeRef: Long,
            tourId: Long,
            waypoint: Waypoint
        )

        private external fun native_setNotes(_nativeRef: Long, tourId: Long, notes: String)

        private external fun native_setTitle(_nativeRef: Long, tourId: Long, title: String)

        private external fun native_getGpx(_nativeRef: Long, tourId: Long): String

        private external fun native_getKml(_nativeRef: Long, tourId: Long): String

        private external fun native_getTour(_nativeRef: Long, id: Long): TourDetail

        /**
         * A null sortBy is forwarded as a null reference.
         */
        private external fun native_getTours(_nativeRef: Long, sortBy: TourSorting?): ArrayList<TourOverview>

        private external fun native_searchTours(_nativeRef: Long, searchText: String): ArrayList<TourOverview>

        private external fun native_deleteTour(_nativeRef: Long, id: Long)

        private external fun native_appendRoutepoints(
            _nativeRef: Long,
            tourId: Long,
            points: ArrayList<Routepoint>
        )

        private external fun native_createRoute(_nativeRef: Long, tourId: Long)

        private external fun native_importNamedKml(
            _nativeRef: Long,
            kml: String,
            fileName: String
        ): TourDetail

        private external fun native_importKml(_nativeRef: Long, kml: String): TourDetail

        private external fun native_importNamedGpx(
            _nativeRef: Long,
            gpx: String,
            fileName: String
        ): TourDetail

        private external fun native_importGpx(_nativeRef: Long, gpx: String): TourDetail

        private external fun native_importNamedXol(
            _nativeRef: Long,
            xol: String,
            fileName: String
        ): TourDetail

        private external fun native_importXol(_nativeRef: Long, xol: String): TourDetail

        /**
         * The Boolean is returned from native code unchanged; saveTour adds no handling of its
         * own.
         */
        private external fun native_saveTour(_nativeRef: Long, tour: TourDetail): Boolean

        private external fun native_importTour(
            _nativeRef: Long,
            contents: String,
            fileName: String,
            sourceUrl: String
        ): TourDetail

        /**
         * Last bridged function; like the others it takes the handle first and then the arguments
         * of importRecordedTour in the same order.
         */
        private external fun native_importRecordedTour(
            _nativeRef: Long,
            summary: TrackerSummary,
            segments: ArrayList<ArrayList<TrackerLocation>>,
            title: String
        ): TourDetail

    }
}
