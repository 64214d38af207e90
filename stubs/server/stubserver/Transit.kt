// Stands in for the web APIs the app calls: the public-transport API (departures, trips,
// connections, route polylines, durations, footpaths), the realtime vehicle websocket and the
// cable-car status, all computed from the small timetable in stubs/server/data/timetable.json
// (every run gains 3 minutes of delay at each stop after its first).
package stubserver

import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

internal class Stop(val id: String, val name: String, val lat: Double, val lon: Double)

internal class Line(val index: Int, raw: Map<String, Any?>, stopsById: Map<String, Stop>) {
    val name = raw["name"] as String
    val infoName = raw["infoName"] as String
    val company = raw["company"] as String
    val companyName = raw["companyName"] as String
    val icon = (raw["icon"] as Number).toInt()
    val routeType = (raw["routeType"] as Number).toInt()
    val color = raw["color"] as String
    val textColor = raw["textColor"] as String
    val platform = raw["platform"] as String?
    val platformType = raw["platformType"] as String?
    val stops: List<Pair<Stop, Int>> = (raw["stops"] as List<*>).map { s ->
        val (id, minutes) = s as List<*>
        (stopsById[id] ?: error("unknown stop $id")) to (minutes as Number).toInt()
    }
    val first = minutes(raw["first"] as String)
    val every = (raw["every"] as Number).toInt()
    val last = minutes(raw["last"] as String)

    private fun minutes(hhmm: String) = hhmm.substringBefore(':').toInt() * 60 + hhmm.substringAfter(':').toInt()
}

/** One run of a line on one day, in one direction (0 as listed, 1 back). */
internal class Trip(val line: Line, val dir: Int, val date: LocalDate, val start: Int, zone: ZoneId) {
    val id = "${line.index}.$dir.${date.format(DateTimeFormatter.BASIC_ISO_DATE)}.$start"
    val vehicleId = "v$id"
    private val total = line.stops.last().second

    /** Stops with their times (epoch ms). */
    val stops: List<Pair<Stop, Long>> = run {
        val midnight = date.atStartOfDay(zone).toInstant().toEpochMilli()
        val ordered = if (dir == 0) line.stops else line.stops.reversed().map { it.first to total - it.second }
        ordered.map { (stop, offset) -> stop to midnight + (start + offset) * MINUTE }
    }
    val destination: Stop get() = stops.last().first
    fun indexOf(stop: Stop) = stops.indexOfFirst { it.first.id == stop.id }

    /** Fraction of the trip's length at each stop (by straight-line distance). */
    val relative: List<Double> = run {
        val legs = stops.zipWithNext { a, b -> Geo.distance(a.first.lat, a.first.lon, b.first.lat, b.first.lon) }
        val length = legs.sum().takeIf { it > 0 } ?: 1.0
        legs.runningFold(0.0) { acc, d -> acc + d }.map { it / length }
    }

    /** Position and progress at a time, by linear interpolation between stops. */
    fun positionAt(t: Long): Triple<Double, Double, Double> {
        if (t <= stops.first().second) return Triple(stops.first().first.lat, stops.first().first.lon, 0.0)
        if (t >= stops.last().second) return Triple(stops.last().first.lat, stops.last().first.lon, 1.0)
        val i = stops.indexOfLast { it.second <= t }
        val (a, ta) = stops[i]
        val (b, tb) = stops[i + 1]
        val f = (t - ta).toDouble() / (tb - ta)
        return Triple(a.lat + (b.lat - a.lat) * f, a.lon + (b.lon - a.lon) * f, relative[i] + (relative[i + 1] - relative[i]) * f)
    }

    companion object {
        const val MINUTE = 60_000L
    }
}

internal class Timetable(raw: Map<String, Any?>) {
    val zone: ZoneId = ZoneId.of(raw["timeZone"] as String? ?: "Europe/Zurich")
    val pageSize = (raw["pageSize"] as Number?)?.toInt() ?: 10
    val stops: List<Stop> = (raw["stops"] as List<*>).map { s ->
        val m = s as Map<*, *>
        Stop(m["id"] as String, m["name"] as String, (m["lat"] as Number).toDouble(), (m["lon"] as Number).toDouble())
    }
    private val stopsById = stops.associateBy { it.id }
    val lines: List<Line> = (raw["lines"] as List<*>).mapIndexed { i, l -> Line(i, l as Map<String, Any?>, stopsById) }

    /** A stop by id, by name (or its start), or the nearest to a "lat,lon" pair. */
    fun stop(idOrName: String): Stop? = stopsById[idOrName]
        ?: stops.find { it.name.equals(idOrName, true) }
        ?: stops.find { it.name.startsWith(idOrName, true) }
        ?: idOrName.split(',').mapNotNull { it.trim().toDoubleOrNull() }.takeIf { it.size == 2 }?.let { nearestStop(it[0], it[1]) }

    fun nearestStop(lat: Double, lon: Double): Stop = stops.minBy { Geo.distance(lat, lon, it.lat, it.lon) }

    fun tripsOn(date: LocalDate): List<Trip> = lines.flatMap { line ->
        (0..1).flatMap { dir ->
            (line.first..line.last step line.every).map { start -> Trip(line, dir, date, start, zone) }
        }
    }

    /** The trips of the days around a time (the day before for runs past midnight, the day after for paging). */
    fun tripsAround(t: Long): List<Trip> {
        val day = Instant.ofEpochMilli(t).atZone(zone).toLocalDate()
        return (-1L..1L).flatMap { tripsOn(day.plusDays(it)) }
    }

    fun trip(id: String): Trip? {
        val parts = id.removePrefix("v").split('.')
        if (parts.size != 4) return null
        val line = lines.getOrNull(parts[0].toIntOrNull() ?: return null) ?: return null
        val date = runCatching { LocalDate.parse(parts[2], DateTimeFormatter.BASIC_ISO_DATE) }.getOrNull() ?: return null
        return Trip(line, parts[1].toIntOrNull() ?: return null, date, parts[3].toIntOrNull() ?: return null, zone)
    }
}

/** A ride on one trip from stop index [from] to stop index [to]. */
internal class Leg(val trip: Trip, val from: Int, val to: Int) {
    val dep get() = trip.stops[from].second
    val arr get() = trip.stops[to].second
}

internal class Transit(private val data: Data) {
    private val tt get() = data.timetable
    private val ticker = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "stubserver-realtime").apply { isDaemon = true } }

    fun answer(r: Req): MockResponse? = when (r.path) {
        "/v1/departures" -> departures(r)
        "/v1/tripDetails" -> tripDetails(r)
        "/v1/connection", "/v1/connections" -> connections(r)
        "/v1/polyline/map" -> routes(r)
        "/v1/durations" -> durations(r)
        "/v1/footpath" -> footpath(r)
        "/vehicles/update" -> realtime(r)
        "/v1/garrinor/status" -> cableCars()
        else -> null
    }

    // ---- JSON shapes of the transit SDK ------------------------------------------------------

    private fun location(stop: Stop) = mapOf(
        "name" to stop.name,
        "splitMainPart" to stop.name.substringBefore(", "),
        "splitSecondaryPart" to stop.name.substringAfter(", ", "").ifEmpty { null },
        "latitude" to stop.lat,
        "longitude" to stop.lon,
        "type" to "STATION",
        "stationId" to stop.id,
    )

    private fun place(name: String, lat: Double, lon: Double) = mapOf(
        "name" to name, "splitMainPart" to name, "splitSecondaryPart" to null,
        "latitude" to lat, "longitude" to lon, "type" to "UNKNOWN", "stationId" to null,
    )

    /** Every run loses 3 minutes at each stop after its first (delays in ms). */
    private fun checkpoint(trip: Trip, i: Int) = mapOf(
        "location" to location(trip.stops[i].first),
        "time" to trip.stops[i].second,
        "delay" to i * 3 * Trip.MINUTE,
        "delayExact" to i * 3 * Trip.MINUTE,
        "canceled" to false,
        "platform" to trip.line.platform,
        "platformId" to null,
        "platformType" to trip.line.platformType,
        "platformChanged" to false,
        "relativePositionOnPolyline" to trip.relative[i],
    )

    private fun polyline(trip: Trip, from: Int, to: Int) =
        Geo.encodePolyline(trip.stops.subList(from, to + 1).map { it.first.lat to it.first.lon })

    private fun route(trip: Trip, from: Int, to: Int) = mapOf(
        "name" to trip.line.name,
        "infoName" to trip.line.infoName,
        "company" to trip.line.company,
        "companyName" to trip.line.companyName,
        "destination" to trip.destination.name,
        "transportTypeIcon" to trip.line.icon,
        "extendedRouteType" to trip.line.routeType,
        "tripId" to trip.id,
        "vehicleId" to trip.vehicleId,
        "color" to trip.line.color,
        "textColor" to trip.line.textColor,
        "attributes" to emptyList<Any>(),
        "hasInfo" to false,
        "hasTrouble" to false,
        "hims" to emptyList<Any>(),
        "sections" to (from until to).map { i ->
            mapOf("from" to checkpoint(trip, i), "to" to checkpoint(trip, i + 1), "type" to "PUBLIC_TRANSPORT", "line" to trip.line.name)
        },
        "occupancy" to null,
    )

    /** A ride as Section (connections) or DepartureSection (departures, trip details). */
    private fun section(leg: Leg, withPolyline: Boolean, departure: Boolean): Map<String, Any?> = linkedMapOf(
        "from" to checkpoint(leg.trip, leg.from),
        "to" to checkpoint(leg.trip, leg.to),
        "route" to route(leg.trip, leg.from, leg.to),
        "distance" to (leg.from until leg.to).sumOf { i ->
            val a = leg.trip.stops[i].first
            val b = leg.trip.stops[i + 1].first
            Geo.distance(a.lat, a.lon, b.lat, b.lon)
        }.toInt(),
        "polyline" to if (withPolyline) polyline(leg.trip, leg.from, leg.to) else null,
        "prePolyline" to if (withPolyline && leg.from > 0) polyline(leg.trip, 0, leg.from) else null,
        "postPolyline" to if (withPolyline && leg.to < leg.trip.stops.size - 1) polyline(leg.trip, leg.to, leg.trip.stops.size - 1) else null,
        "publibikeNetwork" to null,
        "rentalServiceName" to null,
        "mobilityCarAvailableUntil" to null,
        "type" to "PUBLIC_TRANSPORT",
        "hints" to emptyList<Any>(),
    ).apply { if (departure) put("railServiceInfos", emptyList<Any>()) else put("elevationProfile", null) }

    private fun bool(r: Req, name: String): Boolean? = r.q(name)?.toBooleanStrictOrNull()

    // ---- departures and trips ----------------------------------------------------------------

    /** The departures from a stop after the asked time, one page, with the next and previous pages. */
    private fun departures(r: Req): MockResponse {
        val fromName = r.need("from")
        val stop = tt.stop(fromName) ?: return notFound("no stop $fromName")
        val time = r.q("time")?.toLongOrNull() ?: System.currentTimeMillis()
        val withPolyline = bool(r, "includePolylines") ?: false
        val companies = r.qs("filterTU")
        val all = tt.tripsAround(time)
            .filter { companies.isEmpty() || it.line.company in companies || it.line.companyName in companies }
            .mapNotNull { trip -> trip.indexOf(stop).takeIf { it in 0 until trip.stops.size - 1 }?.let { Leg(trip, it, trip.stops.size - 1) } }
            .sortedBy { it.dep }
        val later = all.filter { it.dep >= time }
        var page = later.take(tt.pageSize)
        if (page.isNotEmpty()) page = later.takeWhile { it.dep <= page.last().dep }
        val earlier = all.filter { it.dep < time }.takeLast(tt.pageSize)
        fun request(t: Long) = "departures?from=${stop.id}&time=$t&includePolylines=$withPolyline" +
            if (companies.isEmpty()) "" else "&filterTU=${companies.joinToString(",")}"
        val next = later.drop(page.size).firstOrNull()?.let { request(it.dep) }
        val prev = earlier.firstOrNull()?.let { request(it.dep) }
        return json(mapOf(
            "station" to location(stop),
            "departures" to page.map { section(it, withPolyline, departure = true) },
            "timetableAvailable" to true,
            "structuredOperatingDays" to null,
            "operatingDays" to "daily",
            "nextRequest" to next,
            "prevRequest" to prev,
        ))
    }

    private fun tripDetails(r: Req): MockResponse {
        val id = r.q("tripId") ?: r.q("vehicleId") ?: throw BadRequest("missing tripId or vehicleId")
        val trip = tt.trip(id) ?: return notFound("no trip $id")
        return json(section(Leg(trip, 0, trip.stops.size - 1), withPolyline = true, departure = true))
    }

    // ---- connections -------------------------------------------------------------------------

    private fun end(r: Req, name: String): Stop? {
        r.q(name)?.let { return tt.stop(it) }
        val lat = r.double("${name}Lat") ?: r.double("${name}Latitude") ?: return null
        val lon = r.double("${name}Lon") ?: r.double("${name}Longitude") ?: return null
        return tt.nearestStop(lat, lon)
    }

    /** Journeys from one stop to another: direct rides and rides with one change (2 minutes or more). */
    private fun journeys(from: Stop, to: Stop, around: Long): List<List<Leg>> {
        val trips = tt.tripsAround(around)
        val direct = trips.mapNotNull { t ->
            val i = t.indexOf(from)
            val j = t.indexOf(to)
            if (i >= 0 && j > i) listOf(Leg(t, i, j)) else null
        }
        val changes = trips.flatMap { t1 ->
            val i = t1.indexOf(from)
            if (i < 0 || t1.indexOf(to) >= 0) return@flatMap emptyList()
            (i + 1 until t1.stops.size).mapNotNull { x ->
                val via = t1.stops[x].first
                trips.mapNotNull { t2 ->
                    val j = t2.indexOf(via)
                    val k = t2.indexOf(to)
                    // Only direct rides and rides with exactly one change, of at least two
                    // minutes, are found. A journey planner also offers journeys with two or more
                    // changes.
                    if (t2.line != t1.line && j >= 0 && k > j && t2.stops[j].second >= t1.stops[x].second + 2 * Trip.MINUTE) Leg(t2, j, k) else null
                }.minByOrNull { it.dep }?.let { listOf(Leg(t1, i, x), it) }
            }
        }
        // Of journeys leaving at the same time, the one arriving first.
        return (direct + changes).groupBy { it.first().dep }.values.map { same -> same.minBy { it.last().arr } }
    }

    private fun connections(r: Req): MockResponse {
        val from = end(r, "from") ?: throw BadRequest("missing from")
        val to = end(r, "to") ?: end(r, "destination") ?: throw BadRequest("missing to")
        val time = r.q("time")?.toLongOrNull() ?: r.q("date")?.toLongOrNull() ?: System.currentTimeMillis()
        val departure = bool(r, "departure") ?: bool(r, "isArrival")?.not() ?: true
        val count = r.q("minNumberOfConnections")?.toIntOrNull() ?: 4
        val withPolyline = bool(r, "returnPolylines") ?: bool(r, "withPolyline") ?: true
        val via = end(r, "via")
        if (from.id == to.id) return json(mapOf("connections" to emptyList<Any>(), "nextRequest" to null, "prevRequest" to null))
        // With a via stop: only the journeys that pass it.
        val all = journeys(from, to, time).filter { legs ->
            via == null || legs.any { leg -> (leg.from..leg.to).any { leg.trip.stops[it].first.id == via.id } }
        }
        val picked = if (departure) {
            all.filter { it.first().dep >= time }.sortedBy { it.first().dep }.take(count)
        } else {
            all.filter { it.last().arr <= time }.sortedWith(compareByDescending<List<Leg>> { it.last().arr }.thenByDescending { it.first().dep })
                .take(count).reversed()
        }
        fun request(t: Long, dep: Boolean, n: Int = count) =
            "connection?from=${from.id}&to=${to.id}" + (via?.let { "&via=${it.id}" } ?: "") +
                "&time=$t&departure=$dep&minNumberOfConnections=$n&returnPolylines=$withPolyline"
        val list = picked.map { legs ->
            val dep = legs.first().dep
            val arr = legs.last().arr
            mapOf(
                "from" to checkpoint(legs.first().trip, legs.first().from),
                "to" to checkpoint(legs.last().trip, legs.last().to),
                "duration" to ((arr - dep) / Trip.MINUTE).toInt(),
                "transfers" to legs.size - 1,
                "sections" to legs.map { section(it, withPolyline, departure = false) },
                "railServiceInfos" to emptyList<Any>(),
                "hasInfo" to false,
                "hasTrouble" to false,
                "connectionId" to request(dep, true, 1),
                "isTurnschuh" to false,
                "realArrivalTime" to arr,
                "realDepartureTime" to dep,
                "alternatives" to emptyMap<String, Any>(),
                "selectedAlternative" to null,
            )
        }
        return json(mapOf(
            "connections" to list,
            "nextRequest" to picked.lastOrNull()?.let { request(it.first().dep + Trip.MINUTE, true) },
            "prevRequest" to picked.firstOrNull()?.let { request(it.last().arr - Trip.MINUTE, false) },
        ))
    }

    /** Seconds on foot (1.25 m/s on a path 1.25 times the straight line), by bike, and by transit. */
    private fun durations(r: Req): MockResponse {
        val fLat = r.needDouble("fromLat"); val fLon = r.needDouble("fromLon")
        val tLat = r.needDouble("toLat"); val tLon = r.needDouble("toLon")
        val path = Geo.distance(fLat, fLon, tLat, tLon) * 1.25
        val walking = (path / 1.25).toLong()
        val bike = (path / 4.5).toLong()
        val a = tt.nearestStop(fLat, fLon)
        val b = tt.nearestStop(tLat, tLon)
        val now = System.currentTimeMillis()
        val access = ((Geo.distance(fLat, fLon, a.lat, a.lon) + Geo.distance(tLat, tLon, b.lat, b.lon)) * 1.25 / 1.25).toLong()
        val ride = if (a.id == b.id) null else journeys(a, b, now).filter { it.first().dep >= now }
            .minByOrNull { it.last().arr }?.let { (it.last().arr - now) / 1000 }
        return json(mapOf("publicTransport" to (ride?.plus(access) ?: walking), "walking" to walking, "bike" to bike))
    }

    /** A walk between two points at 1.25 m/s, leaving now, on a path 1.25 times the straight line (two legs by a point beside the middle). */
    private fun footpath(r: Req): MockResponse {
        val fLat = r.needDouble("fromLat"); val fLon = r.needDouble("fromLon")
        val tLat = r.needDouble("toLat"); val tLon = r.needDouble("toLon")
        val distance = Geo.distance(fLat, fLon, tLat, tLon) * 1.25
        // 0.375 of the line away from its middle, square to it: each leg is 0.625 of the line.
        val k = Math.cos(Math.toRadians((fLat + tLat) / 2))
        val side = (fLat + tLat) / 2 + 0.375 * (tLon - fLon) * k to (fLon + tLon) / 2 - 0.375 * (tLat - fLat) / k
        val now = System.currentTimeMillis()
        fun cp(name: String, lat: Double, lon: Double, t: Long, rel: Double) = mapOf(
            "location" to place(name, lat, lon), "time" to t, "delay" to 0, "delayExact" to 0, "canceled" to false,
            "platform" to null, "platformId" to null, "platformType" to null, "platformChanged" to false,
            "relativePositionOnPolyline" to rel,
        )
        val from = tt.stops.find { Geo.distance(fLat, fLon, it.lat, it.lon) < 50 }?.name ?: "%.5f, %.5f".format(fLat, fLon)
        val to = tt.stops.find { Geo.distance(tLat, tLon, it.lat, it.lon) < 50 }?.name ?: "%.5f, %.5f".format(tLat, tLon)
        return json(mapOf(
            "from" to cp(from, fLat, fLon, now, 0.0),
            "to" to cp(to, tLat, tLon, now + (distance / 1.25 * 1000).toLong(), 1.0),
            "route" to null,
            "distance" to distance.toInt(),
            "polyline" to Geo.encodePolyline(listOf(fLat to fLon, side, tLat to tLon)),
            "prePolyline" to null, "postPolyline" to null, "publibikeNetwork" to null, "rentalServiceName" to null,
            "mobilityCarAvailableUntil" to null,
            "type" to "FOOTPATH",
            "hints" to emptyList<Any>(),
            "elevationProfile" to null,
        ))
    }

    // ---- realtime ----------------------------------------------------------------------------

    /** The route of each asked vehicle, for the realtime layer. */
    private fun routes(r: Req): MockResponse {
        val trips = r.qs("vehicleIds").mapNotNull { tt.trip(it) }
        return json(trips.map { t ->
            mapOf(
                "vehicleId" to t.vehicleId,
                "polyline" to polyline(t, 0, t.stops.size - 1),
                "stopsRelativeToPolyline" to t.relative,
                "startRelativeToPolyline" to 0.0,
                "endRelativeToPolyline" to 1.0,
                "destination" to t.destination.name,
                "transportType" to t.line.icon,
                "lineName" to t.line.name,
                "color" to t.line.color,
                "textColor" to t.line.textColor,
                "filterLevel" to 0,
            )
        })
    }

    /**
     * Each vehicle's position is computed from the timetable alone, moved in straight lines
     * between its stops, and its quality is always SCHEDULED. No tracked vehicle feeds it.
     */
    private fun vehicle(t: Trip, now: Long): Map<String, Any?> {
        val (lat, lon, progress) = t.positionAt(now)
        // A run that starts and ends at the same minute is treated as lasting 1 ms here. This
        // keeps relativeVelocity (1 / duration) from dividing by zero.
        val duration = (t.stops.last().second - t.stops.first().second).coerceAtLeast(1)
        return mapOf(
            "vehicleId" to t.vehicleId,
            "latitude" to lat,
            "longitude" to lon,
            "referenceTime" to now,
            "progress" to progress,
            "maxExtrapolation" to 30_000.0,
            "relativeVelocity" to if (progress in 0.0..<1.0 && now >= t.stops.first().second) 1.0 / duration else 0.0,
            "expiryTime" to now + UPDATE_MS * 5,
            "quality" to "SCHEDULED",
            "additionalData" to mapOf("line" to t.line.name, "destination" to t.destination.name),
        )
    }

    /**
     * The websocket of vehicle positions: the asked vehicles (vehicles=a,b) or every running one
     * (all=true), sent at once and then every few seconds, positions along the trips' stops.
     */
    private fun realtime(r: Req): MockResponse {
        val all = r.q("all") == "true"
        val ids = r.qs("vehicles")
        return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            private var task: ScheduledFuture<*>? = null

            override fun onOpen(webSocket: WebSocket, response: Response) {
                task = ticker.scheduleAtFixedRate({
                    val now = System.currentTimeMillis()
                    val trips = if (all) {
                        // With all=true, only runs between their first and last stop times are
                        // sent. The days before and after are included through tripsAround, so
                        // runs past midnight still appear.
                        tt.tripsAround(now).filter { now in it.stops.first().second..it.stops.last().second }
                    } else {
                        // Vehicles asked for by id are sent even when their run has not started or
                        // has ended. positionAt then parks them at the first or last stop, with
                        // progress 0 or 1 and relativeVelocity 0.
                        ids.mapNotNull { tt.trip(it) }
                    }
                    webSocket.send(Json.write(trips.map { vehicle(it, now) }))
                }, 0, UPDATE_MS, TimeUnit.MILLISECONDS)
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                task?.cancel(false)
                webSocket.close(1000, null)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                task?.cancel(false)
            }
        })
    }

    // ---- cable cars --------------------------------------------------------------------------

    /** Each cable car's status now, from its season and opening hours. */
    private fun cableCars(): MockResponse {
        val now = ZonedDateTime.now(tt.zone)
        val minute = now.hour * 60 + now.minute
        fun minutes(hhmm: String) = hhmm.substringBefore(':').toInt() * 60 + hhmm.substringAfter(':').toInt()
        val status = data.cableCars.map { c ->
            val opens = minutes(c["opens"] as String)
            val closes = minutes(c["closes"] as String)
            val prep = (c["preparation"] as Number).toInt()
            val closedMonths = (c["closedMonths"] as List<*>).map { (it as Number).toInt() }
            // The status comes only from the month and the opening hours, so a cable car is never
            // reported closed for weather or faults.
            val (state, since) = when {
                now.monthValue in closedMonths -> "CLOSED" to now.withDayOfMonth(1).toLocalDate().atStartOfDay(tt.zone)
                minute in opens until closes -> "OPEN" to now.toLocalDate().atStartOfDay(tt.zone).plusMinutes(opens.toLong())
                minute in (opens - prep) until opens -> "IN_PREPARATION" to now.toLocalDate().atStartOfDay(tt.zone).plusMinutes((opens - prep).toLong())
                minute >= closes -> "CLOSED" to now.toLocalDate().atStartOfDay(tt.zone).plusMinutes(closes.toLong())
                else -> "CLOSED" to now.toLocalDate().atStartOfDay(tt.zone).minusDays(1).plusMinutes(closes.toLong())
            }
            mapOf("apiId" to c["apiId"], "status" to state, "lastModified" to since.toInstant().toEpochMilli())
        }
        return json(mapOf("status" to status))
    }

    companion object {
        const val UPDATE_MS = 2000L
    }
}
