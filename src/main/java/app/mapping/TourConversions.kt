/*
 * Translates tour data in both directions between the app's database models and the GarroVan tour
 * models. It also adds summaries and resource lookups for tour types. toGarroVanTour builds a
 * GarroVanTour from a TourDetail through the waypoint, stage and routepoint mappers, and applyTour
 * writes a GarroVanTour back onto a TourDetail copy through the reverse mappers. The round trip is
 * not exact: some tour types fold together, generated waypoints are dropped, elevations narrow to
 * Float and routepoint timestamps are lost. coordinateAtProgress picks a route point for a
 * fraction of the tour distance.
 */
package app.mapping

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.database.Route
import ch.admin.swisstopo.app.shared.database.Routepoint
import ch.admin.swisstopo.app.shared.database.Stage
import ch.admin.swisstopo.app.shared.database.TourDetail
import ch.admin.swisstopo.app.shared.database.TourType
import ch.admin.swisstopo.app.shared.database.Waypoint
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import io.ralmetra.garrovan.garrovan.GarroVanRoutingResultPoint
import io.ralmetra.garrovan.garrovan.GarroVanSurfaceType
import io.ralmetra.garrovan.garrovan.GarroVanTour
import io.ralmetra.garrovan.garrovan.GarroVanTourStatisticsBefore
import io.ralmetra.garrovan.garrovan.GarroVanTourType
import io.ralmetra.garrovan.garrovan.GarroVanTourWaypoint
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * This mapping is lossy. WITHOUT_DURATION, E_BICYCLE and E_MOUNTAINBIKE fold into other types, and
 * toGarroVanTourType never returns them, so an E_BICYCLE tour comes back as BICYCLE.
 */
fun GarroVanTourType.toTourType(): TourType {
    return when (this) {
        GarroVanTourType.WITHOUT_DURATION -> TourType.HIKE
        GarroVanTourType.HIKE -> TourType.HIKE
        GarroVanTourType.WINTER_HIKE -> TourType.WINTER_HIKE
        GarroVanTourType.BICYCLE -> TourType.BICYCLE
        GarroVanTourType.E_BICYCLE -> TourType.BICYCLE
        GarroVanTourType.MOUNTAINBIKE -> TourType.MOUNTAINBIKE
        GarroVanTourType.E_MOUNTAINBIKE -> TourType.MOUNTAINBIKE
        GarroVanTourType.SNOWSHOE -> TourType.SNOWSHOE
        GarroVanTourType.SKI_TOURING -> TourType.SKI_TOURING
        GarroVanTourType.RECORDED_TOUR -> TourType.RECORDED_TOUR
    }
}

fun TourType.toGarroVanTourType(): GarroVanTourType {
    return when (this) {
        TourType.WINTER_HIKE -> GarroVanTourType.WINTER_HIKE
        TourType.HIKE -> GarroVanTourType.HIKE
        TourType.BICYCLE -> GarroVanTourType.BICYCLE
        TourType.MOUNTAINBIKE -> GarroVanTourType.MOUNTAINBIKE
        TourType.SNOWSHOE -> GarroVanTourType.SNOWSHOE
        TourType.SKI_TOURING -> GarroVanTourType.SKI_TOURING
        TourType.RECORDED_TOUR -> GarroVanTourType.RECORDED_TOUR
    }
}

/**
 * Coordinates go out tagged as EPSG:2056 (LV95), with elevation as the z value and 0.0 when it is
 * unknown, while the separate elevation field keeps the null. isGeneratedPoint is always false
 * here; toWaypoints drops points flagged true, so flagged points never come back through that
 * path.
 */
fun Waypoint.toGarroVanTourWaypoint(): GarroVanTourWaypoint {
    return GarroVanTourWaypoint(
        identifier = this.id,
        title = this.title,
        coordinate = Coord(
            CoordinateSystemIdentifiers.EPSG2056(),
            this.coordinate.east,
            this.coordinate.north,
            this.elevation ?: 0.0,
        ),
        elevation = this.elevation,
        restTime = this.restTime,
        routepointId = this.routepointId,
        metersIntoTour = this.metersIntoTour,
        statisticsBefore = this.stageBefore?.toStatisticsBefore(),
        isControlPoint = this.isControlPoint,
        isGeneratedPoint = false,
    )
}

/**
 * Only x and y are read back. The coordinate's z is ignored and elevation comes from the elevation
 * field, so a 0.0 z written for a missing elevation doesn't become a real value. isGeneratedPoint
 * has no counterpart in Waypoint and is dropped.
 */
fun GarroVanTourWaypoint.toWaypoint(): Waypoint {
    return Waypoint(
        id = this.identifier,
        title = this.title,
        coordinate = ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate(
            east = this.coordinate.x,
            north = this.coordinate.y,
        ),
        elevation = this.elevation,
        restTime = this.restTime,
        routepointId = this.routepointId,
        metersIntoTour = this.metersIntoTour,
        stageBefore = this.statisticsBefore?.toStage(),
        isControlPoint = this.isControlPoint,
    )
}

/**
 * Copies the four stage totals field by field; toStage below performs the same copy in reverse.
 */
fun Stage.toStatisticsBefore(): GarroVanTourStatisticsBefore {
    return GarroVanTourStatisticsBefore(
        distance = this.distance,
        duration = this.duration,
        ascent = this.ascent,
        descent = this.descent,
    )
}

fun GarroVanTourStatisticsBefore.toStage(): Stage {
    return Stage(
        distance = this.distance,
        duration = this.duration,
        ascent = this.ascent,
        descent = this.descent,
    )
}

/**
 * Routepoint carries no surface data, so every point is sent with UNKNOWN. Elevation stays a
 * Double in the coordinate's z but is narrowed to Float in the elevation field.
 */
fun Routepoint.toRoutingResultPoint(): GarroVanRoutingResultPoint {
    return GarroVanRoutingResultPoint(
        identifier = this.id,
        coord = Coord(
            CoordinateSystemIdentifiers.EPSG2056(),
            this.coordinate.east,
            this.coordinate.north,
            this.elevation,
        ),
        elevation = this.elevation.toFloat(),
        surfaceTypeToNext = GarroVanSurfaceType.UNKNOWN,
    )
}

/**
 * Elevation is read from the Float field, so a round trip through toRoutingResultPoint loses
 * Double precision, and the timestamp always comes back null.
 */
fun GarroVanRoutingResultPoint.toRoutepoint(): Routepoint {
    return Routepoint(
        id = this.identifier,
        coordinate = ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate(
            east = this.coord.x,
            north = this.coord.y,
        ),
        elevation = this.elevation.toDouble(),
        timestamp = null,
    )
}

/**
 * Copies the mapped points, in order, into an ArrayList, the type that toRoute takes as its
 * receiver.
 */
fun Route.toRoutingResultPoints(): ArrayList<GarroVanRoutingResultPoint> {
    return this.points
        .map { routepoint -> routepoint.toRoutingResultPoint() }
        .let { ArrayList(it) }
}

fun ArrayList<GarroVanRoutingResultPoint>.toRoute(): Route {
    return Route(
        this.map { routingResultPoint -> routingResultPoint.toRoutepoint() }
            .let { ArrayList(it) },
    )
}

/**
 * Returns a new TourDetail through the data-class copy and leaves the receiver unchanged. Only
 * fields the tour result can change are taken from tour, so id and title stay as they were, and
 * generated waypoints are dropped by toWaypoints.
 */
fun TourDetail.applyTour(tour: GarroVanTour) =
    copy(
        distance = tour.distance,
        duration = tour.duration,
        speed = tour.speed,
        type = tour.type.toTourType(),
        elevationProfileValues = tour.elevationProfileValues,
        waypoints = tour.waypoints.toWaypoints(),
        route = tour.route.toRoute(),
    )

/**
 * A TourDetail without a route is sent with an empty point list rather than null.
 */
fun TourDetail.toGarroVanTour(): GarroVanTour {
    return GarroVanTour(
        identifier = this.id,
        name = this.title,
        distance = this.distance,
        duration = this.duration,
        speed = this.speed,
        type = this.type.toGarroVanTourType(),
        elevationProfileValues = this.elevationProfileValues,
        waypoints = this.waypoints.toGarroVanTourWaypoints(),
        route = this.route?.toRoutingResultPoints() ?: arrayListOf(),
    )
}

fun ArrayList<Waypoint>.toGarroVanTourWaypoints(): ArrayList<GarroVanTourWaypoint> {
    return this.map { waypoint -> waypoint.toGarroVanTourWaypoint() }
        .let(::ArrayList)
}

fun ArrayList<GarroVanTourWaypoint>.toWaypoints(): ArrayList<Waypoint> {
    return this.filterNot { garroVanTourWaypoint -> garroVanTourWaypoint.isGeneratedPoint }
        .map { garroVanTourWaypoint -> garroVanTourWaypoint.toWaypoint() }
        .let(::ArrayList)
}

/**
 * Adds up each waypoint's stage ascent and counts a waypoint without stageBefore as 0. For stages
 * of 120.4, none and 80.3, the total is 200.7.
 */
fun TourDetail.totalAscent(): Double = waypoints.sumOf { it.stageBefore?.ascent ?: 0.0 }

fun TourDetail.totalDescent(): Double = waypoints.sumOf { it.stageBefore?.descent ?: 0.0 }

/** Total ascent and descent of a tour in whole metres. */
data class AscentDescent(val ascent: Int, val descent: Int)

/**
 * roundToInt rounds to the nearest integer, so 200.7 becomes 201; it throws
 * IllegalArgumentException on NaN.
 */
fun TourDetail.toAscentDescent(): AscentDescent {
    return AscentDescent(
        totalAscent().roundToInt(),
        totalDescent().roundToInt(),
    )
}

/**
 * WINTER_HIKE shares the hiking icon, whereas labelId and infoTextId return null for it.
 */
@DrawableRes
fun TourType.iconId(): Int {
    return when (this) {
        TourType.WINTER_HIKE -> R.drawable.ic_wandern
        TourType.HIKE -> R.drawable.ic_wandern
        TourType.BICYCLE -> R.drawable.ic_velo
        TourType.MOUNTAINBIKE -> R.drawable.ic_bike
        TourType.SKI_TOURING -> R.drawable.ic_skitour
        TourType.SNOWSHOE -> R.drawable.ic_snowshoe
        TourType.RECORDED_TOUR -> R.drawable.ic_tour_gps_deselected
    }
}

@StringRes
fun TourType.labelId(): Int? {
    return when (this) {
        TourType.WINTER_HIKE -> null
        TourType.HIKE -> R.string.tour_type_label_hiking
        TourType.BICYCLE -> R.string.tour_type_label_bicycle
        TourType.MOUNTAINBIKE -> R.string.tour_type_label_mountainbike
        TourType.SKI_TOURING -> R.string.tour_type_label_skitour
        TourType.SNOWSHOE -> R.string.tour_type_label_snowshoe
        TourType.RECORDED_TOUR -> R.string.tour_type_label_recorded
    }
}

@StringRes
fun TourType.infoTextId(): Int? {
    return when (this) {
        TourType.WINTER_HIKE -> null
        TourType.HIKE -> R.string.tour_type_info_hiking
        TourType.BICYCLE -> R.string.tour_type_info_bicycle
        TourType.MOUNTAINBIKE -> R.string.tour_type_info_mountainbike
        TourType.SKI_TOURING -> R.string.tour_type_info_skitouring
        TourType.SNOWSHOE -> R.string.tour_type_info_snowshoe
        TourType.RECORDED_TOUR -> null
    }
}

@DrawableRes
fun TourType.searchResultIconId(): Int {
    return when (this) {
        TourType.WINTER_HIKE -> R.drawable.search_result_tour_hike
        TourType.HIKE -> R.drawable.search_result_tour_hike
        TourType.BICYCLE -> R.drawable.search_result_tour_bicycle
        TourType.MOUNTAINBIKE -> R.drawable.search_result_tour_mountainbike
        TourType.RECORDED_TOUR -> R.drawable.search_result_tour_recorded_tour
        TourType.SKI_TOURING -> R.drawable.search_result_tour_skitouring
        TourType.SNOWSHOE -> R.drawable.search_result_tour_snowshoe
    }
}

/**
 * Only WINTER_HIKE counts as invalid, the one type that labelId gives no label.
 */
fun TourType.isValid(): Boolean {
    return this != TourType.WINTER_HIKE
}

// Walks the route until the accumulated straight-line distance reaches the given fraction of the tour length
fun TourDetail.coordinateAtProgress(progress: Double): Lv95Coordinate? {
    // The result uses the net model Lv95Coordinate (e, n, elevation), not the legacy one that
    // Waypoint and Routepoint hold.
    val route = this.route?.points
    val tourLength = this.distance
    // Returns null when the route is missing or empty: a null route makes the safe call null, and
    // null is not equal to false.
    if (route?.isEmpty() != false) {
        return null
    }
    val distance = tourLength * progress
    var current = 0.0
    // Starting from the first point makes the first step zero long, so a progress of 0 or less
    // returns the first point.
    var previous: Routepoint = route.first()
    route.forEach { point ->
        val dxSquared = (point.coordinate.east - previous.coordinate.east).pow(2)
        val dySquared = (point.coordinate.north - previous.coordinate.north).pow(2)
        // The distance is planar, in east and north only; elevation changes don't add to it.
        val lineDistance = sqrt(dxSquared + dySquared)
        current += lineDistance
        // Returns the first point at or past the target, not a position between points. Example:
        // for points (0,0), (300,400), (600,800) with distance 1000 and progress 0.5, the target
        // is 500, which is reached exactly at (300,400).
        if (current >= distance) {
            return Lv95Coordinate(
                e = point.coordinate.east,
                n = point.coordinate.north,
                elevation = point.elevation,
            )
        } else {
            previous = point
        }
    }
    // Reached when the summed segment lengths stay below the target, for example with a progress
    // above 1 or a stored distance longer than the straight-line path; previous is then the last
    // point.
    return Lv95Coordinate(
        e = previous.coordinate.east,
        n = previous.coordinate.north,
        elevation = previous.elevation,
    )
}
