/*
 * Converts a routing section into the app's tour model. toTourDetail decodes the section's
 * polyline, converts each point from WGS84 (EPSG:4326) to LV95 (EPSG:2056), and gives each point
 * an elevation looked up in the elevation profile by the planar distance covered so far. While
 * doing so it sums ascent and descent, counting only changes that pass both thresholds. It then
 * builds a start and an end waypoint through toWaypoint. toElevationSegments places intermediate
 * stops on the section's polyline track, and interpolate blends two points linearly.
 */
package app.extensions

import ch.admin.swisstopo.app.shared.database.Route
import ch.admin.swisstopo.app.shared.database.Routepoint
import ch.admin.swisstopo.app.shared.database.Stage
import ch.admin.swisstopo.app.shared.database.TourDetail
import ch.admin.swisstopo.app.shared.database.TourType
import ch.admin.swisstopo.app.shared.database.Waypoint
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import ch.ubique.priratec.sdk.core.model.IntermediateSection
import ch.ubique.priratec.sdk.core.model.Location
import ch.ubique.priratec.sdk.core.model.Section
import app.geo.polyline.PolylineDecoder
import geo.GeoPoint
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateConversionHelperInterface
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import app.tour.sections.CheckpointState
import app.tour.sections.PolylineTrack
import java.util.UUID
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * An elevation change must exceed this value, in the units of the elevation profile, before it
 * counts as ascent or descent.
 */
const val ELEVATION_THRESHOLD = 1.0f

/**
 * The straight-line distance in LV95 meters that a point must lie from the last accepted reference
 * point before its elevation change counts.
 */
const val DISTANCE_THRESHOLD = 25.0f

/**
 * Places every intermediate section's stop on the polyline of this section.
 * The first entry is dropped.
 */
fun Section.toElevationSegments(): List<CheckpointState> {
    val segments: List<IntermediateSection>? = route?.sections

    val polyline = this.polyline
    // The track is bounded by the relative positions of the section's start and end, and either
    // bound may be null.
    val polylineTrack = polyline?.let { PolylineTrack(it, from.relativePositionOnPolyline?.toFloat(), to.relativePositionOnPolyline?.toFloat()) }
    if (polylineTrack == null || polylineTrack.isEmpty() || segments.isNullOrEmpty()) {
        return emptyList()
    }
    // mapNotNull first skips stops without a relative position or without a point on the track, so
    // drop(1) removes the first surviving stop, which is not necessarily the first section.
    return segments.mapNotNull { segment ->
        val point = segment.to.relativePositionOnPolyline?.let { progress -> polylineTrack.getLatLongAt(progress.toFloat()) }
        point?.let {
            CheckpointState(segment.to).copy(latitude = it.latitude, longitude = it.longitude)
        }
    }.drop(1)
}

/**
 * A fraction of 0 yields this point and 1 yields other, while values outside 0..1 extrapolate. For
 * example, latitudes 46 and 47 at 0.25 give 46.25.
 */
fun GeoPoint.interpolate(other: GeoPoint, fraction: Float): GeoPoint = GeoPoint(
    latitude = latitude * (1 - fraction) + other.latitude * fraction,
    longitude = longitude * (1 - fraction) + other.longitude * fraction
)

fun Section.toTourDetail(): TourDetail {
    // The section's distance in meters, the unit of a tour's distance.
    val length = (distance ?: 0).toDouble()

    // Distances and elevations are paired by index, and zip stops at the shorter list.
    val elevationList = elevationProfile?.run {
        distance.map { it.toFloat() }.zip(elevation.map { it.toFloat() })
    }
    val elevationMap = elevationList?.let {
        // For duplicate distances, toMap keeps the elevation of the later entry.
        HashMap(it.toMap())
    } ?: HashMap()

    val routepoints = mutableListOf<Routepoint>()
    val coordinateConverter = CoordinateConversionHelperInterface.independentInstance()
    val geoPolines = polyline?.let { PolylineDecoder.decode(it) }
    var previousCoord: Coord? = null
    var previousEleveation: Float? = null
    var ascent = 0.0
    var descent = 0.0
    // prevPoint and previousEleveation hold the last accepted reference point, while previousCoord
    // tracks every preceding point.
    var prevPoint: Coord? = null
    var overallLength = 0.0
    geoPolines?.forEachIndexed { index, it: GeoPoint ->
        val coordinate = Coord(
            CoordinateSystemIdentifiers.EPSG4326(),
            it.longitude,
            it.latitude,
            0.0
        ).let { point ->
            coordinateConverter.convert(
                CoordinateSystemIdentifiers.EPSG2056(),
                point
            )
        }
        // This is the planar distance in LV95 meters from the preceding point, and 0 for the first
        // point.
        val currentLength = previousCoord?.let {
            sqrt((coordinate.x - it.x).pow(2) + (coordinate.y - it.y).pow(2))
        } ?: 0.0
        // If no profile entry lies at or before this distance, the elevation falls back to the
        // last profile entry, and to 0 when there is no profile.
        overallLength += currentLength
        // Elevation of the last profile entry that lies at or before the distance covered so far
        val elevation = elevationList?.lastOrNull { it.first <= overallLength }?.second
            ?: elevationList?.lastOrNull()?.second
            ?: 0.0f
        val last = prevPoint
        val lastElevation = previousEleveation
        // Ascent and descent only count changes above ELEVATION_THRESHOLD over more than DISTANCE_THRESHOLD meters
        if (lastElevation != null && last != null) {
            val currentEvelevationDiff = elevation - lastElevation
            // For example, with a reference at 500 and a point 30 m away at 501.5, the ascent
            // grows by 1.5 and the reference moves to this point. At 20 m away nothing counts and
            // the reference stays, so small steps accumulate against it until both thresholds are
            // passed.
            if (abs(currentEvelevationDiff) > ELEVATION_THRESHOLD &&
                sqrt(
                    (coordinate.x - last.x).pow(2.0) + (coordinate.y - last.y).pow(2.0)
                ) > DISTANCE_THRESHOLD
            ) {
                if (currentEvelevationDiff >= 0) {
                    ascent += currentEvelevationDiff
                } else {
                    // The difference is negative here, so subtracting it keeps descent positive.
                    descent -= currentEvelevationDiff
                }
                previousEleveation = elevation
                prevPoint = coordinate
            }
        } else {
            // The first point only sets the reference.
            previousEleveation = elevation
            prevPoint = coordinate
        }
        // Routepoint ids are the polyline indices 0 to n-1.
        routepoints.add(
            Routepoint(
                index.toLong(),
                coordinate.let { Lv95Coordinate(it.x, it.y) },
                elevation.toDouble(),
                null
            )
        )
        previousCoord = coordinate
    }
    val route = Route(ArrayList(routepoints))

    // The start and end elevations, and the end waypoint's meters into the tour, come from the
    // profile and default to 0 without one.
    val elevationStart = elevationProfile?.elevation?.firstOrNull() ?: 0.0
    val elevationEnd = elevationProfile?.elevation?.lastOrNull() ?: 0.0
    val lengthMeters = elevationProfile?.distance?.lastOrNull() ?: 0.0
    // This step needs at least one decoded point, because first() and last() throw on an empty
    // list.
    val waypoints = arrayListOf(
        from.location.toWaypoint(
            0.0,
            routepoints.first().id,
            elevationStart,
            null
        ),
        to.location.toWaypoint(
            lengthMeters,
            routepoints.last().id,
            elevationEnd,
            Stage(lengthMeters, length, ascent, descent)
        )
    )
    return TourDetail(
        id = -1L,
        title = "",
        distance = length,
        duration = 1.0,
        speed = 0.0,
        type = TourType.HIKE,
        startTime = null,
        elevationProfileValues = elevationMap,
        waypoints = waypoints,
        route = route,
        offlineTilesetId = null,
        notes = "",
        trackedMaxSpeed = null,
        trackedAverageSpeed = null,
        sourceUrl = null,
        elevationGain = ascent,
        elevationLoss = descent
    )
}

fun Location.toWaypoint(
    metersIntoTour: Double,
    routepointId: Long,
    elevation: Double? = null,
    stageBefore: Stage? = null
): Waypoint {
    val coordinateConverter = CoordinateConversionHelperInterface.independentInstance()
    val coord = Coord(
        CoordinateSystemIdentifiers.EPSG4326(),
        longitude,
        latitude,
        0.0
    ).let { coordinateConverter.convert(CoordinateSystemIdentifiers.EPSG2056(), it) }
    val location = this
    // The same stationId always yields the same id, while a location without one gets a new random
    // id on each call.
    return Waypoint(
        id = location.stationId?.hashCode()?.toLong() ?: UUID.randomUUID().leastSignificantBits,
        title = location.name,
        coordinate = Lv95Coordinate(coord.x, coord.y),
        elevation = elevation,
        restTime = null,
        routepointId = routepointId,
        metersIntoTour = metersIntoTour,
        stageBefore = stageBefore,
        isControlPoint = false
    )
}
