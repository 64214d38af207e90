// Stand-in for the older tour companion binding of libswisstopo_app_shared
// (ch.admin.swisstopo.app.shared.begleiter.Begleiter, created from the tour database): reads the
// active tour from the TourDatabase and follows it with the libbegleiter stand-in
// (ch.ubique StandinBegleiter), handing progress to the tour overlay and to the callbacks.
package ch.admin.swisstopo.app.shared.begleiter

import ch.admin.swisstopo.app.shared.database.TourDatabase
import ch.admin.swisstopo.app.shared.database.TourType
import ch.admin.swisstopo.app.shared.map.TourOverlayHandler
import ch.ubique.begleiter.shared.begleiter.BegleiterEstimate
import ch.ubique.begleiter.shared.begleiter.BegleiterLv95Coordinate
import ch.ubique.begleiter.shared.begleiter.BegleiterPoint
import ch.ubique.begleiter.shared.begleiter.BegleiterTour
import ch.ubique.begleiter.shared.begleiter.BegleiterTourType
import ch.ubique.begleiter.shared.begleiter.BegleiterUiCallbacks
import ch.ubique.begleiter.shared.begleiter.BegleiterWaypoint
import ch.ubique.begleiter.shared.begleiter.BegleiterWaypointListInfo
import ch.ubique.begleiter.shared.begleiter.BegleiterWgs84Coordinate
import ch.ubique.begleiter.shared.begleiter.StandinBegleiter
import ch.ubique.begleiter.shared.begleiter.BegleiterLocation as UbiqueLocation
import ch.ubique.begleiter.shared.begleiter.BegleiterProgress as UbiqueProgress

class StandinAdminBegleiter(private val tours: TourDatabase) : Begleiter() {
    private val inner = StandinBegleiter(null)
    private var overlay: TourOverlayHandler? = null
    private val callbacks = LinkedHashSet<BegleiterCallbacks>()

    init {
        inner.addUiCallbacks(object : BegleiterUiCallbacks() {
            override fun updateTourOverlay(progress: UbiqueProgress) { overlay?.updateBegleiterProgress(progress) }
            override fun updateProgress(progress: Double?) { callbacks.toList().forEach { it.updateProgress(progress) } }
            override fun updateEstimate(estimate: BegleiterEstimate, isDisabled: Boolean, isFinished: Boolean) {
                callbacks.toList().forEach { it.updateEstimate(estimate, isFinished, !isDisabled) }
            }
            override fun updateWaypointList(info: BegleiterWaypointListInfo) { callbacks.toList().forEach { it.updateWaypointList(info) } }
        })
    }

    private fun convert(p: UbiqueProgress) = BegleiterProgress(p.routepointIndex, p.relativeProgress, p.metersIntoTour)

    private fun convert(l: BegleiterLocation) = UbiqueLocation(BegleiterWgs84Coordinate(l.coordinate.latitude, l.coordinate.longitude), l.timestamp,
        l.altitude, l.horizontalAccuracy, l.verticalAccuracy, l.speed, l.course, l.isBackground)

    override fun getActiveTourId(): Long? = inner.getActiveTourId()
    override fun getProgress(): BegleiterProgress = convert(inner.getProgress())
    override fun getEstimate(fromProgress: Double, toProgress: Double): BegleiterEstimate = inner.getEstimate(fromProgress, toProgress)
    override fun getWaypointListInfo(): BegleiterWaypointListInfo = inner.getWaypointListInfo()
    override fun getCockpitInfo(): BegleiterEstimate = inner.getCockpitInfo()
    override fun stop() = inner.stop()

    override fun start(activeTourId: Long, location: BegleiterLocation?) {
        val t = tours.getTour(activeTourId)
        val type = when (t.type) {
            TourType.HIKE, TourType.WINTER_HIKE -> BegleiterTourType.HIKE
            TourType.BICYCLE -> BegleiterTourType.BICYCLE
            TourType.MOUNTAINBIKE -> BegleiterTourType.MOUNTAINBIKE
            TourType.RECORDED_TOUR -> BegleiterTourType.RECORDED_TOUR
            TourType.SKI_TOURING -> BegleiterTourType.SKI_TOURING
            TourType.SNOWSHOE -> BegleiterTourType.SNOWSHOE
        }
        val route = t.route?.points?.map { BegleiterPoint(BegleiterLv95Coordinate(it.coordinate.east, it.coordinate.north), it.elevation) }
            ?: t.waypoints.map { BegleiterPoint(BegleiterLv95Coordinate(it.coordinate.east, it.coordinate.north), it.elevation ?: 0.0) }
        val stops = t.waypoints.filterIndexed { i, w -> i == 0 || i == t.waypoints.lastIndex || !w.isControlPoint }.map { BegleiterWaypoint(it.metersIntoTour) }
        inner.start(BegleiterTour(t.id, t.title, type, t.distance, t.duration, t.elevationGain, t.elevationLoss, t.speed, t.elevationProfileValues,
            ArrayList(stops), ArrayList(route), t.startTime), location?.let(::convert))
    }

    override fun addLocation(location: BegleiterLocation) = inner.addLocation(convert(location))
    override fun addTourOverlay(handler: TourOverlayHandler) { overlay = handler }
    override fun setCurrentTime(currentTime: Long) = inner.setCurrentTime(currentTime)
    override fun addCallbacks(callbacks: BegleiterCallbacks) { this.callbacks.add(callbacks) }
    override fun removeCallbacks(callbacks: BegleiterCallbacks) { this.callbacks.remove(callbacks) }
}
