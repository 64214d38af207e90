// Stand-in for the feature layers of the native overlay controller of libswisstopo_app_shared: the
// features of the thematic layers and of the vector base map (stations, POIs), read from
// standin_map_features.json next to this file (a few per layer, near Bern and the Bernese Oberland).
// A map tap is hit-tested against the features of the shown layers (and the map-error reports while
// the revision layer shows), and the nearest one is handed to the app's selection callback for its
// kind, as the engine does; a tap on no feature calls nothing.
package ch.admin.swisstopo.app.shared.map

import ch.admin.swisstopo.app.shared.Layer.GeologieAreaInfo
import ch.admin.swisstopo.app.shared.Layer.GeologieGenesis
import ch.admin.swisstopo.app.shared.Layer.GeologiePoiInfo
import ch.admin.swisstopo.app.shared.helpers.LocalizedString
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.GenericMapItem
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.GenericMapSelectionCallbacks
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.PublicTransportOverlayCallbacks
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.PublicTransportStation
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.SelectedType
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateConversionHelperInterface
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import io.ralmetra.mapscore.shared.map.coordinates.RectCoord
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import kotlin.math.hypot

class StandinMapFeatures(
    private val publicTransport: PublicTransportOverlayCallbacks,
    private val generic: GenericMapSelectionCallbacks,
    private val vector: SwisstopoVectorOverlayCallbacks,
) {
    private class Feature(val json: JSONObject, val at: Coord) {
        val layers = json.getJSONArray("layers").let { a -> (0 until a.length()).map { a.getString(it) }.toSet() }
        val radius = json.optDouble("radius", 0.0)
    }

    private val features: List<Feature> by lazy {
        val all = JSONArray(File(DIR, "standin_map_features.json").readText())
        (0 until all.length()).map { all.getJSONObject(it) }.map { o -> Feature(o, lv95(o.getDouble("lat"), o.getDouble("lon"))) }
    }

    private fun lv95(lat: Double, lon: Double) = CoordinateConversionHelperInterface.independentInstance().convert(CoordinateSystemIdentifiers.EPSG2056(),
        Coord(CoordinateSystemIdentifiers.EPSG4326(), lon, lat, 0.0))

    /**
     * Hands the feature of a [shown] layer nearest to [tap] (LV95), within [toleranceMeters] of it
     * or of its area, to its callback; [poiBase] gets the POIs of the base map, [revisions] the map-error
     * reports. False: no feature there.
     */
    fun select(tap: Coord, toleranceMeters: Double, shown: Set<String>, poiBase: PoiBaseLayerCallback?,
               revisions: RevisionsdienstOverlayCallbacks? = null): Boolean {
        val hit = features.filter { f -> f.layers.any { it in shown } }
            .map { it to hypot(it.at.x - tap.x, it.at.y - tap.y) - it.radius }
            .filter { it.second <= toleranceMeters }
            .minByOrNull { it.second }?.first ?: return false
        val o = hit.json
        val lv95 = Lv95Coordinate(hit.at.x, hit.at.y)
        when (o.getString("kind")) {
            "station" -> publicTransport.didClick(PublicTransportStation(o.getLong("id"), o.getString("name"), o.getString("type"),
                o.getString("vehicleType"), lv95, o.getDouble("elevation").toFloat()))
            "generic" -> generic.didSelectGenericMapItem(GenericMapItem(SelectedType.valueOf(o.getString("type")), o.getString("title"),
                o.get("data").let { it as? String ?: it.toString() }))
            "uasZone" -> vector.didSelectUasActivityZone(UasActivityZone(o.getLong("id"), ls(o, "title"), str(o, "startDateTime"),
                str(o, "endDateTime"), str(o, "validity"), str(o, "lowerLimit"), str(o, "upperLimit"), str(o, "heightAboveGround"),
                o.getString("descriptionText"), str(o, "existingDetectionSystems"), str(o, "coordination")))
            "region" -> vector.didSelectRegion(RegionInfo(o.getLong("id"), RegionInfoGeneral(str(o, "zoneName"), str(o, "additionalInformation"),
                str(o, "protectionPeriod"), str(o, "decisionBasis"), str(o, "decisionYear"), str(o, "canton"), str(o, "cantonUrl"),
                ls(o, "protectionStatus"), ls(o, "dispositions")), null), RegionLayerType.valueOf(o.getString("regionType")))
            "geologyPoi" -> vector.didSelectGeologiePoi(GeologiePoiInfo(o.getLong("id"), null, arrayListOf(), ls(o, "type")!!,
                ls(o, "description")!!, ls(o, "title")!!, lv95))
            "geologyArea" -> vector.didSelectGeologieArea(GeologieAreaInfo(o.getLong("id"), ls(o, "name")!!, null,
                ls(o, "genesis")?.let { GeologieGenesis(it, null) }, null))
            "winterRoutes" -> {
                val routes = o.getJSONArray("routes").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }.map { r ->
                    WinterRoute(r.getString("routeId"), WinterRouteType.valueOf(r.getString("routeType")), ls(r, "name"),
                        r.optDouble("ascentAltitude").takeIf { !it.isNaN() }?.toFloat(), r.optDouble("descentAltitude").takeIf { !it.isNaN() }?.toFloat(),
                        str(r, "ascentTimeLabel"), str(r, "descentTimeLabel"), ls(r, "difficulty"), null, str(r, "source"), null)
                }
                vector.didSelectCalvoZo(arrayListOf(WinterRouteGroup(o.getString("targetName"), o.optDouble("targetAltitude").takeIf { !it.isNaN() },
                    ArrayList(routes))), arrayListOf(), HashSet(routes.map { it.routeId }))
            }
            "revision" -> revisions?.didSelectMeldung(o.getJSONObject("item").toString(), o.getLong("status"))
            "lodging" -> vector.didSelectWinterUnterkunft(WinterUnterkunft(ls(o, "name"), ls(o, "url")))
            "poi" -> poiBase?.didSelectPoi(PoiBaseLayerData(o.getJSONArray("layers").getString(0), o.getString("id"), str(o, "apiId"),
                str(o, "landmarkId"), o.optLong("osmId").takeIf { o.has("osmId") }, str(o, "osmType"), false, o.optLong("stationId").takeIf { o.has("stationId") },
                Coord(CoordinateSystemIdentifiers.EPSG4326(), o.getDouble("lon"), o.getDouble("lat"), 0.0), str(o, "poiClass"), str(o, "poiSubclass"),
                o.getString("poiReferenceClass"), str(o, "name"), null, o.optDouble("elevation").takeIf { !it.isNaN() }?.toFloat(), null, null,
                o.optInt("weatherId").takeIf { o.has("weatherId") }, stations(hit), null, null, null, null, null, null, str(o, "htmlDescription")))
        }
        return true
    }

    /** A POI's closest stations in the data file (id and place), with the straight distance and a box around the POI and the station. */
    private fun stations(poi: Feature): ArrayList<ClosestStationData> {
        val a = poi.json.optJSONArray("closestStations") ?: return arrayListOf()
        return ArrayList((0 until a.length()).map { a.getJSONObject(it) }.map { s ->
            val at = lv95(s.getDouble("lat"), s.getDouble("lon"))
            ClosestStationData(s.getLong("id"), hypot(at.x - poi.at.x, at.y - poi.at.y), RectCoord(
                Coord(CoordinateSystemIdentifiers.EPSG2056(), minOf(at.x, poi.at.x), maxOf(at.y, poi.at.y), 0.0),
                Coord(CoordinateSystemIdentifiers.EPSG2056(), maxOf(at.x, poi.at.x), minOf(at.y, poi.at.y), 0.0)), null)
        })
    }

    private fun str(o: JSONObject, key: String): String? = if (o.has(key)) o.getString(key) else null

    /** A text of the data file, the same in each language. */
    private fun ls(o: JSONObject, key: String): LocalizedString? = str(o, key)?.let { LocalizedString(it, it, it, it) }

    companion object {
        /** This folder, from the project's root (the working directory of the runs). */
        val DIR = File("stubs/shadows/ch/admin/swisstopo/app/shared/map")
    }
}
