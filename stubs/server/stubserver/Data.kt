// Stands in for the web APIs the app calls: the stand-in server's data, read from the small files
// in stubs/server/data, and the stores that keep what the app writes (tours, feedback, events).
package stubserver

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** A named place: search hits, close-by places, POIs and AR POIs all come from these. */
internal class Place(val raw: Map<String, Any?>) {
    val id: String = raw["id"] as String
    val name: String = raw["name"] as String
    val type: String = raw["type"] as String
    val lat: Double = (raw["lat"] as Number).toDouble()
    val lon: Double = (raw["lon"] as Number).toDouble()
    val alt: Double = (raw["alt"] as Number).toDouble()
    val score: Double = (raw["score"] as Number?)?.toDouble() ?: 0.5
    val poiClass: String? = raw["poiClass"] as String?
    val poiSubclass: String? = raw["poiSubclass"] as String?
    val landmarkId: String? = raw["landmarkId"] as String?
    val apiId: String? = raw["apiId"] as String?
    val weatherId: Int? = (raw["weatherId"] as Number?)?.toInt()
    val stationId: Long? = (raw["stationId"] as Number?)?.toLong()

    @Suppress("UNCHECKED_CAST")
    val display: Map<String, String> = raw["display"] as Map<String, String>
    val lv95: Pair<Double, Double> = Geo.toLv95(lat, lon)

    fun str(key: String): String? = raw[key] as String?

    /** Whether any of the asked types names this place (its type, POI class or subclass). */
    fun hasType(types: Collection<String>): Boolean = types.any { t ->
        t.equals(type, true) || t.equals(poiClass, true) || t.equals(poiSubclass, true)
    }
}

/** An elevation grid in LV95: bilinear between the grid points, the nearest edge outside. */
internal class ElevationGrid(file: File) {
    private val easts: List<Double>
    private val norths: List<Double>
    private val values: List<List<Double>>

    init {
        val lines = file.readLines().filter { it.isNotBlank() }
        easts = lines.first().split(',').drop(1).map { it.trim().toDouble() }
        val rows = lines.drop(1).map { line -> line.split(',').map { it.trim().toDouble() } }
        norths = rows.map { it.first() }
        values = rows.map { it.drop(1) }
    }

    fun at(east: Double, north: Double): Double {
        fun position(axis: List<Double>, v: Double): Pair<Int, Double> {
            val step = axis[1] - axis[0]
            val f = ((v - axis[0]) / step).coerceIn(0.0, axis.size - 1.0)
            val i = f.toInt().coerceAtMost(axis.size - 2)
            return i to (f - i)
        }
        val (i, fx) = position(easts, east)
        val (j, fy) = position(norths, north)
        val top = values[j][i] * (1 - fx) + values[j][i + 1] * fx
        val bottom = values[j + 1][i] * (1 - fx) + values[j + 1][i + 1] * fx
        return top * (1 - fy) + bottom * fy
    }
}

internal class Data(val dir: File) {
    val places: List<Place> by lazy { Json.objects(File(dir, "places.json")).map { Place(it) } }
    val elevation: ElevationGrid by lazy { ElevationGrid(File(dir, "elevation.csv")) }
    val messages: List<Map<String, Any?>> by lazy { Json.objects(File(dir, "messages.json")) }
    val layers: List<Map<String, Any?>> by lazy { Json.objects(File(dir, "layers.json")) }
    val timetable: Timetable by lazy { Timetable(Json.obj(File(dir, "timetable.json").readText())) }
    val cableCars: List<Map<String, Any?>> by lazy { Json.objects(File(dir, "cablecars.json")) }
    val files: File get() = File(dir, "files")

    /** Shared tours by key, as uploaded. */
    val tours = ConcurrentHashMap<String, String>()

    /** What the feedback and event endpoints were given, in order. */
    val feedback = CopyOnWriteArrayList<String>()
    val events = CopyOnWriteArrayList<String>()
}
