/*
 * Location keeps an LV95 position together with optional ids, altitude, label, zoom level and box,
 * and it can travel in a Parcel or as JSON. The companion converts it to and from the database
 * Location type. In that mapping, `id` holds the location service's id and `sharedLibFavDbId`
 * holds the database row id. `create` builds a Location and then fills any unset fields through
 * `applyDefaults`.
 */
package ch.admin.swisstopo.net.model.location

import android.content.Context
import android.os.Parcelable
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.database.LocationLabel
import ch.admin.swisstopo.app.shared.database.Location as LocationOld
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class Location(
    val lv95Coordinate: Lv95Coordinate,
    var id: Long? = null,
    var sharedLibFavDbId: Long? = null,
    val altitude: Double? = null,
    var label: Label? = null,
    var zoomLevel: Int? = null,
    var box: List<Lv95Coordinate>? = null,
) : Parcelable {

    /** Fills unset optional fields with placeholder values. */
    fun applyDefaults(context: Context) {
        // Only null fields are replaced, so a second call changes nothing. The placeholders are
        // the waypoint text as label, -1 for id and zoom level, and an empty box.
        if (label == null) label = Label(
            context.getString(R.string.waypoint)
        )
        if (id == null) id = -1
        if (zoomLevel == null) zoomLevel = -1
        if (box == null) box = listOf()
    }

    /** The coordinate under the name the sheets read. */
    val coordinate: Lv95Coordinate
        get() = lv95Coordinate

    /** The location service's id of the place (null for a plain coordinate). */
    val swisstopoId: Long?
        get() = id

    /**
     * Gives the same value as `id` and `swisstopoId`.
     */
    val remoteId: Long?
        get() = id

    /** Points that belong to the place; the location service sends none. */
    val children: List<Lv95Coordinate>?
        get() = null

    /** Radius of the place's marker in metres; none given by the service. */
    val radius: Int?
        get() = null

    companion object {
        /**
         * If the caller gives no label, the waypoint string is used, because `applyDefaults` runs
         * before the Location is returned.
         */
        fun create(context: Context, coordinate: Lv95Coordinate, label: Label? = null): Location {
            val location = Location(lv95Coordinate = coordinate, label = label)
            location.applyDefaults(context)
            return location
        }

        /**
         * The database fields swap roles here: the database `swisstopoId` becomes `id`, and the
         * database `id` becomes `sharedLibFavDbId`. The zoom level is narrowed from Long to Int
         * with `toInt`.
         */
        fun fromDatabase(from: LocationOld) = from.run {
            Location(
                lv95Coordinate = Lv95Coordinate.fromLegacy(coordinate),
                label = label.let { Label.fromLocationLabel(it) },
                id = swisstopoId,
                sharedLibFavDbId = id,
                altitude = altitude,
                zoomLevel = zoomLevel.toInt(),
                box = box.map { Lv95Coordinate.fromLegacy(it) }
            )
        }

        /**
         * Null fields get database fallbacks: row id 0, zoom 0, and a label with three nulls. A
         * null box becomes four copies of the coordinate, but an empty box, as `applyDefaults`
         * sets it, stays empty.
         */
        fun toDatabase(from: Location) = from.run {
            val coordinateConverted = Lv95Coordinate.toLegacy(lv95Coordinate)

            LocationOld(
                id = sharedLibFavDbId ?: 0,
                coordinate = coordinateConverted,
                label = label?.let { Label.toLocationLabel(it) } ?: LocationLabel(null, null, null),
                swisstopoId = id,
                altitude = altitude,
                zoomLevel = zoomLevel?.toLong() ?: 0,
                box = box?.map { Lv95Coordinate.toLegacy(it) }?.let { ArrayList(it) } ?: arrayListOf(
                    coordinateConverted, coordinateConverted, coordinateConverted, coordinateConverted
                ),
            )
        }
    }
}
