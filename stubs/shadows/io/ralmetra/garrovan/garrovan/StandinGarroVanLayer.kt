// Stand-in for the native smart-drawing layer of libgarrovan (GarroVanLayerInterface): keeps the
// tour's waypoints, adds one where the map is tapped (a touch listener put first on the map), joins
// them with straight legs measured in LV95 metres, keeps undo/redo steps of the waypoint list and
// reports every change to the callbacks as a final update. A new tour type or speed (km/h, as the app
// passes it) keeps the tour's waypoints and route and times them again. It draws nothing.
package io.ralmetra.garrovan.garrovan

import ch.admin.swisstopo.app.shared.database.PathStats
import io.ralmetra.mapscore.shared.graphics.common.Vec2F
import io.ralmetra.mapscore.shared.map.LayerInterface
import io.ralmetra.mapscore.shared.map.MapInterface
import io.ralmetra.mapscore.shared.map.controls.TouchInterface
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateConversionHelperInterface
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import io.ralmetra.mapscore.shared.map.layers.SimpleLayer
import kotlin.math.hypot

class StandinGarroVanLayer(private val callbacks: GarroVanLayerCallbackInterface?) : GarroVanLayerInterface() {
    private val layer = SimpleLayer()
    private var tour: GarroVanTour? = null
    private var type = GarroVanTourType.HIKE
    private var speed = 4.0
    private var interactive = true
    private var nextId = 1L
    private var waypoints = ArrayList<GarroVanTourWaypoint>()
    private val undoSteps = ArrayList<ArrayList<GarroVanTourWaypoint>>()
    private val redoSteps = ArrayList<ArrayList<GarroVanTourWaypoint>>()
    private var map: MapInterface? = null

    private val touch = object : TouchInterface() {
        override fun onTouchDown(posScreen: Vec2F) = false
        override fun onClickUnconfirmed(posScreen: Vec2F) = false
        override fun onClickConfirmed(posScreen: Vec2F): Boolean {
            if (!interactive) return false
            val coord = map?.camera?.coordFromScreenPosition(posScreen) ?: return false
            appendWaypoint(GarroVanTourWaypoint(nextId++, null, coord, null, null, null, null, null, true, false))
            return true
        }
        override fun onDoubleClick(posScreen: Vec2F) = false
        override fun onLongPress(posScreen: Vec2F) = false
        override fun onMove(deltaScreen: Vec2F, confirmed: Boolean, doubleClick: Boolean) = false
        override fun onMoveComplete() = false
        override fun onOneFingerDoubleClickMoveComplete() = false
        override fun onScroll(posScreen: Vec2F, scrollDelta: Float) = false
        override fun onTwoFingerClick(posScreen1: Vec2F, posScreen2: Vec2F) = false
        override fun onTwoFingerMove(posScreenOld: ArrayList<Vec2F>, posScreenNew: ArrayList<Vec2F>) = false
        override fun onTwoFingerMoveComplete() = false
        override fun clearTouch() {}
    }

    /** Put on [map]: taps on the map reach this layer before the map's other listeners. */
    fun attach(map: MapInterface) { this.map = map; map.touchHandler.insertListener(touch, 0) }

    fun detach() { map?.touchHandler?.removeListener(touch); map = null }

    private fun lv95(c: Coord): Coord =
        if (c.systemIdentifier == CoordinateSystemIdentifiers.EPSG2056()) c
        else CoordinateConversionHelperInterface.independentInstance().convert(CoordinateSystemIdentifiers.EPSG2056(), c)

    private fun change(newWaypoints: ArrayList<GarroVanTourWaypoint>) {
        undoSteps.add(waypoints)
        redoSteps.clear()
        waypoints = newWaypoints
        publish()
    }

    /** Straight legs between the waypoints, timed at the tour's speed. */
    private fun publish() {
        val points = waypoints.map { it.copy(coordinate = lv95(it.coordinate)) }
        var meters = 0.0
        val placed = ArrayList<GarroVanTourWaypoint>()
        points.forEachIndexed { i, w ->
            val leg = if (i == 0) 0.0 else hypot(w.coordinate.x - points[i - 1].coordinate.x, w.coordinate.y - points[i - 1].coordinate.y)
            meters += leg
            placed.add(w.copy(metersIntoTour = meters, statisticsBefore = GarroVanTourStatisticsBefore(leg, seconds(leg), 0.0, 0.0)))
        }
        val route = placed.map { GarroVanRoutingResultPoint(it.identifier, it.coordinate, (it.elevation ?: 0.0).toFloat(), GarroVanSurfaceType.UNKNOWN) }
        val base = tour
        tour = GarroVanTour(base?.identifier ?: 0L, base?.name ?: "", meters, seconds(meters), speed, type,
            base?.elevationProfileValues ?: HashMap(), placed, ArrayList(route))
        callbacks?.setAllowUndo(undoSteps.isNotEmpty())
        callbacks?.setAllowRedo(redoSteps.isNotEmpty())
        callbacks?.didUpdate(tour, true)
    }

    /** The tour's new type or speed: the same waypoints and route, each stage and the whole timed again. */
    private fun retime() {
        val base = tour ?: return publish()
        val ascent = base.route.zipWithNext { a, b -> maxOf(0f, b.elevation - a.elevation).toDouble() }.sum()
        val timed = base.waypoints.map { w -> w.copy(statisticsBefore = w.statisticsBefore?.let { it.copy(duration = seconds(it.distance, it.ascent)) }) }
        tour = base.copy(duration = seconds(base.distance, ascent), speed = speed, type = type, waypoints = ArrayList(timed))
        callbacks?.didUpdate(tour, true)
    }

    /** Time along [meters] with [ascent] metres of climb at [speed] km/h, as the tour store times tours. */
    private fun seconds(meters: Double, ascent: Double = 0.0) = PathStats.duration(meters, ascent, speed)

    override fun asLayerInterface(): LayerInterface = layer
    override fun setTourType(type: GarroVanTourType, speedFactor: Double, recompute: Boolean) {
        this.type = type; this.speed = speedFactor; if (recompute) retime()
    }
    override fun setScrubberPosition(progress: Double?, moveCamera: Boolean) { callbacks?.setScrubber(progress) }
    override fun setOpacity(editingOpacity: Double, nonEditingOpacity: Double) {}
    override fun setRoutingInterface(garroVanRoutingInterface: GarroVanRoutingInterface) {}
    override fun setGarroVanAlgorithm(algorithm: GarroVanAlgorithm) {}
    override fun setPauseSmartRouting(pauseSmartRouting: Boolean) {}
    override fun appendWaypoint(waypoint: GarroVanTourWaypoint) = change(ArrayList(waypoints + waypoint))
    override fun insertWaypointAtProgress(progress: Double, index: Long) {
        if (waypoints.size < 2) return
        val at = index.toInt().coerceIn(1, waypoints.size - 1)
        val a = lv95(waypoints[at - 1].coordinate)
        val b = lv95(waypoints[at].coordinate)
        val c = Coord(CoordinateSystemIdentifiers.EPSG2056(), (a.x + b.x) / 2, (a.y + b.y) / 2, 0.0)
        change(ArrayList(waypoints).apply { add(at, GarroVanTourWaypoint(nextId++, null, c, null, null, null, null, null, true, false)) })
    }
    override fun deleteWaypoint(identifier: Long) = change(ArrayList(waypoints.filter { it.identifier != identifier }))
    override fun undo() {
        val previous = undoSteps.removeLastOrNull() ?: return
        redoSteps.add(waypoints); waypoints = previous; publish()
    }
    override fun redo() {
        val next = redoSteps.removeLastOrNull() ?: return
        undoSteps.add(waypoints); waypoints = next; publish()
    }
    override fun resetTourToInitialUndoState(notify: Boolean) {
        undoSteps.firstOrNull()?.let { waypoints = it }
        undoSteps.clear(); redoSteps.clear()
        if (notify) publish()
    }
    override fun updateTour(tour: GarroVanTour) = setTour(tour)
    override fun setTour(tour: GarroVanTour) {
        this.tour = tour; type = tour.type; speed = tour.speed
        waypoints = ArrayList(tour.waypoints)
        nextId = (waypoints.maxOfOrNull { it.identifier } ?: 0L) + 1
        undoSteps.clear(); redoSteps.clear()
    }
    override fun reverse() = change(ArrayList(waypoints.reversed()))
    override fun getTour(): GarroVanTour? = tour
    override fun setInteractive(interactive: Boolean) { this.interactive = interactive }
    override fun setColor(colorHex: String) {}
    override fun setTourSpeedFactor(speedFactor: Double) { this.speed = speedFactor; retime() }
}
