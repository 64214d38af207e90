/*
 * Converts GarrinorPoiDetails to and from a JSON object with twelve fixed keys. Only
 * garrinorStationen is required, and every other key may be absent or null, which leaves that
 * field null. The two string-keyed maps share one map adapter, the nine plain strings share one
 * string adapter, and the station list uses the adapter Moshi supplies for
 * List<GarrinorStationPoiDetails>.
 */
package ch.admin.swisstopo.poi.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GarrinorPoiDetailsJsonAdapter(moshi: Moshi) : JsonAdapter<GarrinorPoiDetails>() {
    /**
     * The index order in this list must match the numbered branches in fromJson, and toJson writes
     * the keys in this same order.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("displayName", "garrinorStationen", "url", "tel", "mail", "address", "openingDescription", "length", "travelTime", "conveyingCapacity", "vehicleCapacity", "vehicleCount")

    /**
     * displayName and openingDescription have the same type, so this single adapter also reads and
     * writes openingDescription.
     */
    private val displayNameAdapter = moshi.adapter<Map<String, String?>?>(
        Types.newParameterizedType(Map::class.java, String::class.java, String::class.java), emptySet(), "displayName"
    )
    private val garrinorStationenAdapter = moshi.adapter<List<GarrinorStationPoiDetails>>(
        Types.newParameterizedType(List::class.java, GarrinorStationPoiDetails::class.java), emptySet(), "garrinorStationen"
    )

    /**
     * One String adapter serves all nine plain string fields, and the "url" argument is only the
     * field name passed to Moshi's lookup.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "url")

    override fun fromJson(reader: JsonReader): GarrinorPoiDetails {
        // Each field starts as null, so any key that never appears stays null in the result.
        var displayName: Map<String, String?>? = null
        var garrinorStationen: List<GarrinorStationPoiDetails>? = null
        var url: String? = null
        var tel: String? = null
        var mail: String? = null
        var address: String? = null

        var openingDescription: Map<String, String?>? = null
        var length: String? = null
        var travelTime: String? = null
        var conveyingCapacity: String? = null
        var vehicleCapacity: String? = null
        var vehicleCount: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice, only its last value is kept.
            when (reader.selectName(options)) {
                0 -> displayName = displayNameAdapter.fromJson(reader)
                // garrinorStationen is the only required property: an explicit null fails here,
                // and a missing key fails when the object is built.
                1 -> garrinorStationen = garrinorStationenAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("garrinorStationen", "garrinorStationen", reader)
                2 -> url = stringAdapter.fromJson(reader)
                3 -> tel = stringAdapter.fromJson(reader)
                4 -> mail = stringAdapter.fromJson(reader)
                5 -> address = stringAdapter.fromJson(reader)
                6 -> openingDescription = displayNameAdapter.fromJson(reader)
                7 -> length = stringAdapter.fromJson(reader)
                8 -> travelTime = stringAdapter.fromJson(reader)
                9 -> conveyingCapacity = stringAdapter.fromJson(reader)
                10 -> vehicleCapacity = stringAdapter.fromJson(reader)
                11 -> vehicleCount = stringAdapter.fromJson(reader)
                -1 -> {
                // Unknown name, skip it.
                    reader.skipName()
                    // The value has to be skipped too, or the next selectName would find a value
                    // where it expects a name and fail.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The arguments are positional, so their order must follow the GarrinorPoiDetails
        // constructor.
        return GarrinorPoiDetails(
            displayName,
            garrinorStationen ?: throw Util.missingProperty("garrinorStationen", "garrinorStationen", reader),
            url,
            tel,
            mail,
            address,
            openingDescription,
            length,
            travelTime,
            conveyingCapacity,
            vehicleCapacity,
            vehicleCount,
        )
    }

    /**
     * Every key is written even when its value is null, and whether a null shows up in the output
     * depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: GarrinorPoiDetails?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("displayName")
        displayNameAdapter.toJson(writer, value.displayName)
        writer.name("garrinorStationen")
        // garrinorStationen is non-null by type, so the list adapter never receives null here.
        garrinorStationenAdapter.toJson(writer, value.garrinorStationen)
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.name("tel")
        stringAdapter.toJson(writer, value.tel)
        writer.name("mail")
        stringAdapter.toJson(writer, value.mail)
        writer.name("address")
        stringAdapter.toJson(writer, value.address)
        writer.name("openingDescription")
        displayNameAdapter.toJson(writer, value.openingDescription)
        writer.name("length")
        stringAdapter.toJson(writer, value.length)
        writer.name("travelTime")
        stringAdapter.toJson(writer, value.travelTime)
        writer.name("conveyingCapacity")
        stringAdapter.toJson(writer, value.conveyingCapacity)
        writer.name("vehicleCapacity")
        stringAdapter.toJson(writer, value.vehicleCapacity)
        writer.name("vehicleCount")
        stringAdapter.toJson(writer, value.vehicleCount)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(GarrinorPoiDetails)"
}
