// Stand-ins for the overlay handlers the native overlay controller of libswisstopo_app_shared hands
// out (POI, favourites, tours, revisions, measuring, offline areas, POI base layer). They keep what
// the app sets, answer from it (the POI base layer's metadata from a data file), and report to the
// app's callbacks; they draw nothing (the map view stand-in draws a plain background).
package ch.admin.swisstopo.app.shared.map

import ch.admin.swisstopo.app.shared.database.LocationDatabase
import ch.admin.swisstopo.app.shared.database.TourDatabase
import ch.admin.swisstopo.app.shared.download.OfflineDownloadInfo
import ch.admin.swisstopo.app.shared.helpers.UserColor
import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.OfflineTile
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.StandinCoordinates
import ch.admin.swisstopo.app.shared.tracker.TrackerOverlayHandler
import ch.admin.swisstopo.app.shared.tracker.TrackerSegment
import ch.ubique.begleiter.shared.begleiter.BegleiterProgress
import io.ralmetra.mapscore.shared.map.coordinates.RectCoord

class StandinPoiOverlayHandler(val coordinate: Lv95Coordinate, val delegate: PoiOverlayDelegate) : PoiOverlayHandler() {
    var isFavorite = false
        private set
    var color: UserColor? = null
        private set

    override fun setIsFavorite(isFavorite: Boolean, color: UserColor) {
        this.isFavorite = isFavorite
        this.color = color
    }
}

class StandinAllPoisOverlayHandler(private val database: LocationDatabase, val delegate: PoiOverlayDelegate) : AllPoisOverlayHandler() {
    var favorites = database.getAllFavoriteLocations()
        private set
    private var shown: Set<Long>? = null

    /** The favourites on the map: all, or those last chosen. */
    val visibleFavorites get() = favorites.filter { shown?.contains(it.id) ?: true }

    override fun reloadFavorites() { favorites = database.getAllFavoriteLocations() }
    override fun setCurrentlyShownFavorites(ids: java.util.HashSet<Long>) { shown = HashSet(ids) }
}

class StandinTourOverlayHandler(val tourId: Long?, val delegate: TourOverlayCallback, var colorHex: String?) : TourOverlayHandler() {
    var scrubberProgress: Double? = null
        private set
    var begleiterProgress: BegleiterProgress? = null
        private set
    var offscreenBounds: RectCoord? = null
        private set

    override fun didDragScrubber(progress: Double?) { scrubberProgress = progress }
    override fun didUpdateColor(hex: String) { colorHex = hex }
    override fun setTourLineWidthForOffscreenRendering(bounds: RectCoord) { offscreenBounds = bounds }
    override fun updateBegleiterProgress(progress: BegleiterProgress?) { begleiterProgress = progress }
}

class StandinAllToursOverlayHandler(private val database: TourDatabase, val delegate: TourOverlayCallback) : AllToursOverlayHandler() {
    var tourIds: List<Long> = emptyList()
        private set
    private var shown: List<Long>? = null
    var hidden = false
        private set
    var lastModifiedTourId: Long? = null
        private set

    val visibleTourIds get() = if (hidden) emptyList() else tourIds.filter { shown?.contains(it) ?: true }

    override fun setCurrentlyShownTours(ids: ArrayList<Long>) { shown = ArrayList(ids) }
    override fun updateLastModifiedTour() { lastModifiedTourId = database.getLastModifiedTourId() }
    override fun setHidden(hidden: Boolean) { this.hidden = hidden }
    override fun loadAllTours() { tourIds = database.getTours(null).map { it.id } }
}

class StandinRevisionsdienstOverlayHandler(val callbacks: RevisionsdienstOverlayCallbacks) : RevisionsdienstOverlayHandler() {
    var selection: List<Lv95Coordinate> = emptyList()
        private set

    // The app's own calls only store the selection; the callbacks answer the user's taps on the layer.
    override fun removeSelection() { selection = emptyList() }

    override fun setSelection(coordinates: ArrayList<Lv95Coordinate>) { selection = ArrayList(coordinates) }
}

class StandinTrackerOverlayHandler(val callbacks: TrackerOverlayCallbacks) : TrackerOverlayHandler() {
    var segments: List<TrackerSegment> = emptyList()
        private set
    var finished = false
        private set

    override fun setSegments(segments: java.util.ArrayList<TrackerSegment>, finished: Boolean) {
        this.segments = ArrayList(segments)
        this.finished = finished
    }

    override fun reset() { segments = emptyList(); finished = false }
    override fun zoomToTrack() {}
}

/** Measures between two points (or from the current location) and tells the callbacks. */
class StandinMessenOverlayHandler(private val callbacks: MessenOverlayCallbacks) : MessenOverlayHandler() {
    private var fromCurrent = false
    private var pointA: Lv95Coordinate? = null
    private var pointB: Lv95Coordinate? = null
    private var current: Lv95Coordinate? = null

    val distance: Float? get() {
        val a = (if (fromCurrent) current else pointA) ?: return null
        val b = pointB ?: return null
        return StandinCoordinates.distance(a, b).toFloat()
    }

    val label: String? get() {
        val a = (if (fromCurrent) current else pointA) ?: return null
        val b = pointB ?: return null
        return callbacks.legLabelText(distance!!, a, b)
    }

    private fun changed() {
        val a = (if (fromCurrent) current else pointA) ?: return
        val b = pointB ?: return
        callbacks.pointsChanged(a, b, fromCurrent)
    }

    override fun setMode(measureFromCurrentLocation: Boolean, pointB: Lv95Coordinate?) {
        fromCurrent = measureFromCurrentLocation
        this.pointB = pointB ?: this.pointB
        changed()
    }

    override fun setLocations(pointA: Lv95Coordinate?, pointB: Lv95Coordinate) {
        this.pointA = pointA
        this.pointB = pointB
        changed()
    }

    override fun setCurrentLocation(location: Lv95Coordinate) {
        current = location
        if (fromCurrent) changed()
    }

    /** A tap on the map while measuring: point B moves there; a single point set so far becomes A. */
    fun tap(at: Lv95Coordinate) {
        if (!fromCurrent && pointA == null) pointA = pointB
        pointB = at
        changed()
    }
}

/** The offline areas shown on the map; the mini image shows the middle square of the map. */
class StandinOfflineOverlayHandler(private val callbacks: OfflineOverlayCallbacks?) : OfflineOverlayHandler() {
    var tourMode = false
        private set
    var downloads: List<OfflineDownloadInfo> = emptyList()
        private set

    override fun currentMiniImageCutout() = MiniOfflineImagePart(0.25f, 0.25f, 0.75f, 0.75f)
    override fun enableTourMode() { tourMode = true }
    override fun setOfflineTilesFromDownloadInfo(downloadInfos: ArrayList<OfflineDownloadInfo>) { downloads = ArrayList(downloadInfos) }

    /** What a tap on an offline area does: the area's download is reported to the app. */
    fun tapOn(tile: OfflineTile) {
        callbacks?.checkOfflineTile(tile)
        downloads.firstOrNull { tile in it.offlineTiles }?.let { callbacks?.didClick(it) }
    }
}

class StandinPoiBaseLayerHandler : PoiBaseLayerHandler() {
    var selectedPoi: PoiBaseLayerData? = null
        private set
    var selectedStation: ClosestStationData? = null
        private set
    var selectedStationStop: String? = null
        private set
    var stationForStops: Long? = null
        private set

    /** The base map's POI metadata (source, labels, report links per POI class), from standin_poi_metadata.json next to this file. */
    override fun getMetadata(): String = java.io.File(StandinMapFeatures.DIR, "standin_poi_metadata.json").readText()

    override fun selectClosestStation(station: ClosestStationData) { selectedStation = station }
    override fun selectPoi(poi: PoiBaseLayerData) { selectedPoi = poi }
    override fun selectStationStop(sloid: String?) { selectedStationStop = sloid }
    override fun selectStationStopsForStation(stationId: Long) { stationForStops = stationId }
    override fun unselectPoi(poiFeatureIdentifier: String) { selectedPoi = null }
    override fun unselectStation(stationId: Long) { if (selectedStation?.stationId == stationId) selectedStation = null }
    override fun unselectStationStop() { selectedStationStop = null; stationForStops = null }
}
