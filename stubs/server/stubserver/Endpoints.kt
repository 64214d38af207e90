// Stands in for the web APIs the app calls: every endpoint the app's Retrofit interfaces and
// downloads name, each answer computed from the request and the data in stubs/server/data, in the
// JSON shapes the app's Moshi adapters read.
package stubserver

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.text.Normalizer
import java.util.Locale
import java.util.UUID

/** The parts of a request the endpoints read. */
internal class Req(val raw: RecordedRequest) {
    val url = raw.requestUrl!!
    val path: String = url.encodedPath.trimEnd('/').ifEmpty { "/" }
    val segments: List<String> = url.pathSegments.filter { it.isNotEmpty() }
    val method: String = raw.method ?: "GET"
    val host: String = (raw.getHeader(":authority") ?: raw.getHeader("Host") ?: "").substringBefore(':').lowercase()
    val body: String by lazy { raw.body.readUtf8() }

    fun q(name: String): String? = url.queryParameter(name)
    fun qs(name: String): List<String> = url.queryParameterValues(name).filterNotNull()
        .flatMap { it.split(',') }.map { it.trim() }.filter { it.isNotEmpty() }

    fun need(name: String): String = q(name) ?: throw BadRequest("missing query parameter $name")
    fun double(name: String): Double? = q(name)?.let { it.toDoubleOrNull() ?: throw BadRequest("$name is not a number: $it") }
    fun needDouble(name: String): Double = double(name) ?: throw BadRequest("missing query parameter $name")

    /** The language of the answer: the app's Accept-Language (or Language, ISO 639-2) header. */
    val language: String
        get() {
            val header = raw.getHeader("Language") ?: raw.getHeader("Accept-Language") ?: "de"
            val code = header.substringBefore(',').substringBefore('-').substringBefore(';').trim().lowercase()
            return when (code) {
                "deu", "ger", "de" -> "de"
                "fra", "fre", "fr" -> "fr"
                "ita", "it" -> "it"
                "eng", "en" -> "en"
                else -> "de"
            }
        }
}

internal fun json(value: Any?, code: Int = 200): MockResponse = MockResponse().setResponseCode(code)
    .setHeader("Content-Type", "application/json; charset=utf-8").setBody(Json.write(value))

internal fun notFound(what: String): MockResponse =
    json(mapOf("errorCode" to "not_found", "retryAllowed" to false, "message" to what, "errorId" to 404), 404)

internal class Endpoints(private val data: Data) {
    private val transit = Transit(data)
    private val files = Files(data)

    fun answer(r: Req): MockResponse {
        val p = r.path
        return when {
            // api.example
            p == "/v1/config" -> config(r)
            p == "/v2/layer/lastUpdates" -> lastUpdates()
            p == "/v1/layer/legend" -> legend(r)
            p == "/v1/feedback/revisionsdienst" && r.method == "POST" -> feedback(r)
            // search-prod.* and app-prod-ws.*
            p == "/v1/search" -> search(r)
            p.startsWith("/v1/item/") -> item(r.segments.last())
            p == "/v1/location/altitude" -> json(mapOf("altitude" to altitude(r.needDouble("e"), r.needDouble("n"))))
            p == "/v1/location/closest" -> closest(r)
            p == "/v1/location" -> closeBy(r)
            p == "/v1/map/poi" -> poiDetails(r)
            p == "/v1/search/poi" -> searchPoi(r)
            p == "/v1/poi/getForTypes" -> arPois(r)
            // share-link templates (any GET on the tours API host), before the sharing paths below
            r.host == "api.tours.example" && r.method == "GET" -> shareLinks(r)
            // tours
            p == "/v1/sharing/upload" && r.method == "POST" -> upload(r)
            p.startsWith("/v1/sharing/") -> download(r.segments.last())
            // analytics (insights.example)
            p == "/v1/event" && r.method == "POST" -> event(r)
            // public transport, cable cars and the realtime websocket
            else -> transit.answer(r) ?: files.answer(r) ?: notFound("no endpoint ${r.method} ${r.path} on ${r.host}")
        }
    }

    // ---- config and layers -------------------------------------------------------------------

    /** The messages meant for the asking platform and app version. */
    private fun config(r: Req): MockResponse {
        val platform = r.q("platform") ?: "android"
        val version = r.q("appversion")?.let(::version)
        val messages = data.messages.filter { m ->
            @Suppress("UNCHECKED_CAST")
            val platforms = m["platforms"] as List<String>? ?: listOf(platform)
            platform in platforms && (version == null ||
                (version >= version(m["minAppVersion"] as String? ?: "0") &&
                    version <= version(m["maxAppVersion"] as String? ?: "999")))
        }.map { m -> m.filterKeys { it in MESSAGE_FIELDS } }
        return json(mapOf("messages" to messages))
    }

    private fun version(v: String): Long =
        v.split('.').map { it.toLongOrNull() ?: 0 }.plus(listOf(0L, 0L, 0L)).take(3)
            .fold(0L) { acc, part -> acc * 10000 + part }

    private fun layerUpdates(layer: Map<String, Any?>): Map<String, Any?> {
        val now = System.currentTimeMillis()
        val entries = (layer["updatedDays"] as List<*>).map { (it as Number).toLong() }.map { days ->
            mapOf(
                "lastUpdate" to now - days * DAY,
                "lastChecked" to now,
                "boundingBox" to mapOf(
                    "min" to mapOf("east" to 2485000.0, "north" to 1075000.0),
                    "max" to mapOf("east" to 2834000.0, "north" to 1296000.0),
                ),
            )
        }
        return mapOf(
            "layerBodId" to layer["layerBodId"],
            "layerId" to layer["layerId"],
            "outdated" to (entries.maxOf { it["lastUpdate"] as Long }),
            "lastUpdateEntries" to entries,
        )
    }

    private fun lastUpdates() = json(data.layers.map(::layerUpdates))

    /**
     * The legend of each asked layer as HTML, with the last update of lastUpdateLayerId; an aviation
     * layer's legend is asked for by its lastUpdateLayerId alone.
     */
    private fun legend(r: Req): MockResponse {
        val ids = r.qs("layerBodId").ifEmpty { listOfNotNull(r.q("lastUpdateLayerId")) }
        if (ids.isEmpty()) throw BadRequest("missing query parameter layerBodId")
        val layers = ids.mapNotNull { id -> data.layers.find { it["layerBodId"] == id || it["layerId"] == id } }
        if (layers.isEmpty()) return notFound("no legend for ${ids.joinToString()}")
        val updated = r.q("lastUpdateLayerId")?.let { id -> data.layers.find { it["layerBodId"] == id || it["layerId"] == id } }
        val html = buildString {
            append("<html><body>")
            for (layer in layers) {
                append("<h3>").append(escape(layer["title"] as String)).append("</h3><table>")
                for (item in layer["legend"] as List<*>) {
                    val (color, label) = (item as List<*>).map { it as String }
                    append("<tr><td style=\"background:").append(color).append(";width:24px\"></td><td>")
                        .append(escape(label)).append("</td></tr>")
                }
                append("</table>")
            }
            if (updated != null) {
                val last = layerUpdates(updated)["outdated"] as Long
                append("<p>Last update: ").append(java.text.SimpleDateFormat("dd.MM.yyyy", Locale.ROOT).format(java.util.Date(last)))
                    .append("</p>")
            }
            append("</body></html>")
        }
        return json(mapOf("legendHtml" to html))
    }

    // ---- search ------------------------------------------------------------------------------

    private fun norm(s: String): String =
        Normalizer.normalize(s, Normalizer.Form.NFD).replace(Regex("\\p{M}"), "").lowercase(Locale.ROOT)

    /** Places whose names hold every word of the query, nearest first to lat/lon if given. */
    private fun search(r: Req): MockResponse {
        val words = norm(r.need("query")).split(Regex("\\s+")).filter { it.isNotEmpty() }
        val lat = r.double("lat")
        val lon = r.double("lon")
        val hits = data.places.filter { place -> words.all { norm(place.name).contains(it) } }
        val ordered = if (lat != null && lon != null) {
            hits.sortedBy { Geo.distance(lat, lon, it.lat, it.lon) }
        } else {
            hits.sortedWith(compareByDescending<Place> { p -> words.sumOf { w -> if (norm(p.name).startsWith(w)) 1.0 else 0.0 } + p.score })
        }
        return json(mapOf("results" to ordered.map { entry(it, r.language, lat, lon) }))
    }

    private fun item(id: String): MockResponse {
        val place = data.places.find { it.id == id || it.landmarkId == id || it.apiId == id } ?: return notFound("no item $id")
        return json(entry(place, "de", null, null))
    }

    /** A place as the app's SearchResultEntry. */
    private fun entry(p: Place, language: String, lat: Double?, lon: Double?): Map<String, Any?> = linkedMapOf(
        "id" to p.id,
        "apiId" to p.apiId,
        "landmarkId" to p.landmarkId,
        "title" to p.name,
        "subtitle" to p.display[language],
        "type" to p.type.lowercase(Locale.ROOT),
        "coordinate" to mapOf("latitude" to p.lat, "longitude" to p.lon),
        "score" to p.score,
        "distance" to if (lat != null && lon != null) Geo.distance(lat, lon, p.lat, p.lon) else null,
        "stationId" to p.stationId,
        "weatherId" to p.weatherId,
        "poiClass" to p.poiClass,
        "poiSubclass" to p.poiSubclass,
        "source" to "stand-in",
        "geometry" to mapOf("type" to "Point", "coordinates" to listOf(p.lon, p.lat)),
        "phone" to p.str("tel"),
        "website" to p.str("url"),
        "glacierFactsheetUrl" to p.str("glacierId")?.let { "https://www.mapagency.example/glacier/$it.pdf" },
        "displayType" to p.display,
        "osmType" to p.str("osmType"),
        "osmId" to p.raw["osmId"],
        "elevation" to p.alt,
    ).apply {
        p.str("fireDanger")?.let {
            put("firepit:dangerLevelWarnung", it)
            put("firepit:icon", 1)
            put("firepit:warnungTitle:de", "Feuerverbot beachten")
            put("firepit:warnungTitle:en", "Mind the fire ban")
        }
    }.filterValues { it != null }

    // ---- location ----------------------------------------------------------------------------

    private fun altitude(e: Double, n: Double): Double = Math.round(data.elevation.at(e, n) * 10) / 10.0

    /** lat/lon as sent; the app sometimes sends LV95 east/north in them. */
    private fun latLon(r: Req, latName: String, lonName: String): Pair<Double, Double> {
        val a = r.needDouble(latName)
        val b = r.needDouble(lonName)
        return if (Geo.isLv95(a, b)) Geo.toWgs84(maxOf(a, b), minOf(a, b)) else a to b
    }

    /** The nearest named place within the radius (metres), as the app's Location. */
    private fun closest(r: Req): MockResponse {
        val e = r.needDouble("e")
        val n = r.needDouble("n")
        val radius = r.double("radius") ?: DEFAULT_RADIUS
        val (lat, lon) = Geo.toWgs84(e, n)
        val place = data.places.map { it to Geo.distance(lat, lon, it.lat, it.lon) }
            .filter { it.second <= radius }.minByOrNull { it.second }?.first
            ?: return notFound("no named place within $radius m")
        val (pe, pn) = place.lv95
        return json(mapOf(
            "lv95Coordinate" to mapOf("e" to pe, "n" to pn, "elevation" to place.alt),
            "id" to place.id.filter(Char::isDigit).toLong(),
            "altitude" to place.alt,
            "label" to mapOf("title" to place.name, "subtitle" to place.display[r.language], "type" to place.type.lowercase(Locale.ROOT)),
            "zoomLevel" to if (place.type == "CITY") 12 else 15,
            "box" to listOf(mapOf("e" to pe - 500, "n" to pn - 500), mapOf("e" to pe + 500, "n" to pn + 500)),
        ))
    }

    /** Places of the asked types near lat/lon, nearest first, within maxDistance, at most limit. */
    private fun closeBy(r: Req): MockResponse {
        val (lat, lon) = latLon(r, "lat", "lon")
        val types = r.qs("types")
        val max = r.double("maxDistance")
        val limit = r.q("limit")?.toIntOrNull() ?: 20
        val hits = data.places.filter { types.isEmpty() || it.hasType(types) }
            .map { it to Geo.distance(lat, lon, it.lat, it.lon) }
            .filter { max == null || it.second <= max }
            .sortedBy { it.second }.take(limit)
        return json(mapOf("results" to hits.map { entry(it.first, r.language, lat, lon) }))
    }

    // ---- points of interest ------------------------------------------------------------------

    /** The nearest place of the asked POI class to east/north, as a SearchResultEntry. */
    private fun searchPoi(r: Req): MockResponse {
        val e = r.needDouble("east")
        val n = r.needDouble("north")
        val poiClass = r.q("poiClass")
        val sub = r.q("poiSubClass")
        val place = data.places.filter { p -> p.poiClass != null && (poiClass == null || p.poiClass == poiClass) && (sub == null || p.poiSubclass == sub) }
            .minByOrNull { (it.lv95.first - e) * (it.lv95.first - e) + (it.lv95.second - n) * (it.lv95.second - n) }
            ?: return notFound("no POI of class $poiClass")
        val (lat, lon) = Geo.toWgs84(e, n)
        return json(entry(place, r.language, lat, lon))
    }

    /** The details of a POI named by landmarkId, apiId or class, as the app's PoiDetails. */
    private fun poiDetails(r: Req): MockResponse {
        val landmarkId = r.q("landmarkId")
        val apiId = r.q("apiId")
        val poiClass = r.q("poiClass")
        val sub = r.q("poiSubClass")
        data.cableCars.find { apiId != null && it["apiId"] == apiId }?.let { return json(cableCar(it, poiClass, sub)) }
        val place = data.places.find { landmarkId != null && it.landmarkId == landmarkId }
            ?: data.places.find { apiId != null && it.apiId == apiId }
            ?: data.places.find { landmarkId == null && apiId == null && poiClass != null && it.poiClass == poiClass && (sub == null || it.poiSubclass == sub) }
            ?: return notFound("no POI for landmarkId=$landmarkId apiId=$apiId")
        val weatherId = r.q("weatherId")?.toIntOrNull() ?: place.weatherId
        @Suppress("UNCHECKED_CAST")
        val description = place.raw["description"] as Map<String, String>?
        val names = mapOf("de" to place.name, "fr" to place.name, "it" to place.name, "en" to place.name)
        val details = linkedMapOf<String, Any?>(
            "mapPoiClass" to (place.poiClass ?: poiClass),
            "mapPoiSubClass" to (place.poiSubclass ?: sub),
            "apiId" to place.apiId?.toLongOrNull(),
            "weatherId" to weatherId,
        )
        if (weatherId != null) details["currentWeather"] = weather(place)
        if (place.landmarkId != null) details["landmark"] = mapOf(
            "landmarkId" to place.landmarkId,
            "description" to description,
            "images" to (1..2).map { i ->
                mapOf(
                    "id" to "${place.landmarkId}-$i",
                    "url" to "/images/${place.landmarkId}-$i.png",
                    "thumbnailUrl" to "/images/${place.landmarkId}-$i-thumb.png",
                    "copyright" to "Stand-in",
                    "license" to "CC BY 4.0",
                    "licenseUrl" to "https://creativecommons.org/licenses/by/4.0/",
                )
            },
            "glacierId" to place.str("glacierId"),
            "glacierFactsheetUrl" to place.str("glacierId")?.let { "https://www.mapagency.example/glacier/$it.pdf" },
        )
        if (place.poiClass == "lodging") details["lodging"] = mapOf(
            "hutGuardian" to "Hut guardian of ${place.name}",
            "displayName" to names,
            "description" to description,
            "url" to place.str("url"),
            "tel" to place.str("tel"),
            "sleeps" to (place.raw["sleeps"] as Number).toInt(),
            "emergencyShelter" to (place.raw["emergencyShelter"] as Number).toInt(),
        )
        else if (place.landmarkId == null) details["information"] = mapOf(
            "displayName" to names,
            "description" to (description ?: place.display),
            "url" to place.str("url"),
            "tel" to place.str("tel"),
            "address" to "${place.name}, Switzerland",
        )
        return json(details)
    }

    /** A cable car of cablecars.json as PoiDetails: its station (the apiId its status has), its seasons and hours, its figures. */
    private fun cableCar(c: Map<String, Any?>, poiClass: String?, sub: String?): Map<String, Any?> {
        val name = c["name"] as String
        val closed = (c["closedMonths"] as List<*>).map { (it as Number).toInt() }
        val open = (1..12).filter { it !in closed }
        // Each run of open months, from a month after a closed one to its last month, as "1.12. – 31.3.:".
        val seasons = open.filter { (it + 10) % 12 + 1 in closed }.map { start ->
            var end = start
            while (end % 12 + 1 in open) end = end % 12 + 1
            "1.$start. – ${java.time.YearMonth.of(2001, end).lengthOfMonth()}.$end.:"
        }
        val daily = "${c["opens"]} – ${c["closes"]}"
        val hours = if (seasons.isEmpty()) daily else seasons.joinToString("\n") { "$it\n$daily" }
        val names = listOf("de", "fr", "it", "en").associateWith { name }
        return mapOf(
            "mapPoiClass" to poiClass,
            "mapPoiSubClass" to sub,
            "garrinor" to mapOf(
                "displayName" to names,
                "garrinorStationen" to listOf(mapOf("apiId" to c["apiId"], "name" to name, "type" to c["type"])),
                "url" to null, "tel" to null, "mail" to null, "address" to null,
                "openingDescription" to names.mapValues { hours },
                "length" to c["length"], "travelTime" to c["travelTime"],
                "conveyingCapacity" to null, "vehicleCapacity" to null, "vehicleCount" to null,
            ),
        )
    }

    /** Weather computed from the place's altitude and the hour (lapse rate and day cycle). */
    private fun weather(p: Place): Map<String, Any?> {
        val now = System.currentTimeMillis()
        val hour = (now / 3_600_000 + 1) % 24
        val dayCycle = -4 * Math.cos((hour - 3) / 24.0 * 2 * Math.PI)
        val temperature = Math.round((15 - 0.0065 * p.alt + dayCycle) * 10) / 10.0
        return mapOf("time" to now, "iconV2" to if (hour in 7..19) 1 else 101, "temperature" to temperature)
    }

    /** AR POIs of the asked types (PEAK, LAKE, ...), best first. */
    private fun arPois(r: Req): MockResponse {
        val types = r.qs("types").map { it.uppercase(Locale.ROOT) }
        val pois = data.places.filter { it.type in AR_TYPES && (types.isEmpty() || it.type in types) }
            .sortedByDescending { it.score }
            .map { p ->
                @Suppress("UNCHECKED_CAST")
                val transport = p.raw["transport"] as List<String>?
                mapOf(
                    "label" to p.name,
                    "type" to p.type,
                    "typeLabel" to p.display[r.language],
                    "subtitle" to "${p.alt.toInt()} m",
                    "globalScore" to p.score,
                    "localScore" to Math.round(p.score * p.alt / 45.0) / 100.0,
                    "coordinate" to mapOf("e" to p.lv95.first, "n" to p.lv95.second, "elevation" to p.alt),
                    "attributes" to mapOf("transportationTypes" to transport, "stationType" to p.str("stationType")),
                )
            }
        return json(pois)
    }

    // ---- writes ------------------------------------------------------------------------------

    /** Keeps the shared tour and answers its key. */
    private fun upload(r: Req): MockResponse {
        // A tour sent through a JSON converter arrives as a JSON string literal: keep its content.
        val body = r.body.let { b -> if (b.trimStart().startsWith("\"")) runCatching { Json.parse(b) as String }.getOrDefault(b) else b }
        if (body.isBlank()) throw BadRequest("empty tour")
        val key = UUID.nameUUIDFromBytes(body.toByteArray()).toString().replace("-", "").take(12)
        data.tours[key] = body
        return json(mapOf("key" to key))
    }

    /** Per share-link host, the URL template ({ID} = the shared tour's key) of the tour download. */
    private fun shareLinks(r: Req): MockResponse {
        val base = "https://app-prod-ws.tours.example/v1/sharing/{ID}"
        return json((1..5).associate { it.toString() to if (it == 5) base else "$base?host=$it" })
    }

    /** Gives back the tour shared under the key. */
    private fun download(key: String): MockResponse {
        val tour = data.tours[key] ?: return notFound("no shared tour $key")
        val type = if (tour.trimStart().startsWith("{") || tour.trimStart().startsWith("[") || tour.trimStart().startsWith("\"")) "application/json" else "application/gpx+xml"
        return MockResponse().setHeader("Content-Type", "$type; charset=utf-8").setBody(tour)
    }

    /** Keeps a revision report that has its text, permalink and KML; else success false and why (the app shows error.message). */
    private fun feedback(r: Req): MockResponse {
        val body = r.body
        val report = runCatching { Json.parse(body) as? Map<*, *> }.getOrNull()
            ?: return json(mapOf("success" to false, "error" to mapOf("code" to 400, "message" to "body is not a JSON object")))
        val missing = listOf("text", "permalink", "kml").filter { (report[it] as? String).isNullOrBlank() }
        if (missing.isNotEmpty()) {
            return json(mapOf("success" to false, "error" to mapOf("code" to 422, "message" to "missing ${missing.joinToString()}")))
        }
        data.feedback += body
        return json(mapOf("success" to true, "error" to null))
    }

    private fun event(r: Req): MockResponse {
        val batch = runCatching { Json.parse(r.body) as Map<*, *> }.getOrNull()
            ?: throw BadRequest("body is not an event batch")
        if (batch["events"] !is List<*>) throw BadRequest("event batch without events")
        data.events += r.body
        return MockResponse().setResponseCode(200).setHeader("Content-Length", "0")
    }

    private fun escape(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    companion object {
        const val DAY = 86_400_000L
        const val DEFAULT_RADIUS = 5000.0
        val MESSAGE_FIELDS = setOf("id", "level", "title", "content", "url", "urlTitle", "isDismissible")
        val AR_TYPES = setOf("PEAK", "VIEW_POINT", "PUBLIC_TRANSPORT", "STADIUM", "OBSERVATORY", "LOOKOUT_TOWER", "GLACIER", "LAKE", "CITY", "SKI_JUMP")
    }
}
