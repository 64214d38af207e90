/*
 * Converts the app's tours, routes, waypoints and platform locations into the shared Begleiter
 * model types. toBegleiterTour is the entry point for tours: it maps the tour type, ascent,
 * descent, filtered waypoints and route points through the other converters here. Location
 * conversion stands apart, and its background flag defaults to SwisstopoApplication.enabled, read
 * anew at each call.
 */
package app.extensions

import android.location.Location
import ch.admin.swisstopo.SwisstopoApplication
import app.mapping.totalAscent
import app.mapping.totalDescent
import ch.admin.swisstopo.app.shared.database.Route
import ch.admin.swisstopo.app.shared.database.TourDetail
import ch.admin.swisstopo.app.shared.database.TourType
import ch.admin.swisstopo.app.shared.database.Waypoint
import ch.ubique.begleiter.shared.begleiter.BegleiterLocation
import ch.ubique.begleiter.shared.begleiter.BegleiterLv95Coordinate
import ch.ubique.begleiter.shared.begleiter.BegleiterPoint
import ch.ubique.begleiter.shared.begleiter.BegleiterTour
import ch.ubique.begleiter.shared.begleiter.BegleiterTourType
import ch.ubique.begleiter.shared.begleiter.BegleiterWaypoint
import ch.ubique.begleiter.shared.begleiter.BegleiterWgs84Coordinate

/**
 * The Float accuracy, speed and bearing values are widened to Double, and the bearing becomes the
 * course.
 */
fun Location.toBegleiterLocation(isBackground: Boolean = SwisstopoApplication.enabled) =
    BegleiterLocation(
        coordinate = BegleiterWgs84Coordinate(latitude, longitude),
        timestamp = time,
        altitude = altitude,
        horizontalAccuracy = accuracy.toDouble(),
        verticalAccuracy = verticalAccuracyMeters.toDouble(),
        speed = speed.toDouble(),
        course = bearing.toDouble(),
        isBackground = isBackground
    )

/**
 * Keeps every non-control waypoint plus the first and last waypoint even when they are control
 * points. For example, [C1, W, C2, C3] yields C1, W, C3. Matching is by id, so a control point
 * sharing the first or last id also stays.
 */
fun TourDetail.toBegleiterWaypoints(): ArrayList<BegleiterWaypoint> =
    ArrayList(waypoints.filter { waypoint ->
        !waypoint.isControlPoint || waypoint.id == waypoints.firstOrNull()?.id || waypoint.id == waypoints.lastOrNull()?.id
    }.map { waypoint ->
        waypoint.toBegleiterWaypoint()
    })

/**
 * Each point keeps its LV95 east/north and elevation, and the output has the same order and size
 * as the route.
 */
fun Route.toBegleiterPoints(): ArrayList<BegleiterPoint> =
    ArrayList(points.map { point -> BegleiterPoint(BegleiterLv95Coordinate(point.coordinate.east, point.coordinate.north), point.elevation) })

/**
 * A missing route becomes an empty list, and a WINTER_HIKE tour makes this throw through
 * toBegleiterTourType.
 */
fun TourDetail.toBegleiterTour(): BegleiterTour = BegleiterTour(
    identifier = id,
    title = title,
    type = type.toBegleiterTourType(),
    distance = distance,
    duration = duration,
    ascent = totalAscent(),
    descent = totalDescent(),
    speed = speed,
    elevationProfileValues = elevationProfileValues,
    nonControlPoints = toBegleiterWaypoints(),
    route = route?.toBegleiterPoints() ?: arrayListOf(),
    startTime = startTime
)

fun TourType.toBegleiterTourType(): BegleiterTourType = when (this) {
    TourType.HIKE -> BegleiterTourType.HIKE
    TourType.BICYCLE -> BegleiterTourType.BICYCLE
    TourType.MOUNTAINBIKE -> BegleiterTourType.MOUNTAINBIKE
    TourType.RECORDED_TOUR -> BegleiterTourType.RECORDED_TOUR
    TourType.SKI_TOURING -> BegleiterTourType.SKI_TOURING
    TourType.SNOWSHOE -> BegleiterTourType.SNOWSHOE
    // WINTER_HIKE has no Begleiter counterpart, so converting it throws IllegalArgumentException.
    TourType.WINTER_HIKE -> throw IllegalArgumentException("Begleiter doesn't support winter hiking yet")
}

/**
 * Only the distance into the tour is carried over.
 */
fun Waypoint.toBegleiterWaypoint(): BegleiterWaypoint = BegleiterWaypoint(
    metersIntoTour = metersIntoTour,
)
