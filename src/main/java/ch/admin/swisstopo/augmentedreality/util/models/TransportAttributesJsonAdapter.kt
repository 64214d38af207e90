/*
 * Converts TransportAttributes to and from a JSON object for Moshi, with one adapter for the type
 * list and one for the station type. Both properties are optional, so fromJson never reports a
 * missing or null key. An empty object {} yields both fields null.
 */
package ch.admin.swisstopo.augmentedreality.util.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class TransportAttributesJsonAdapter(moshi: Moshi) : JsonAdapter<TransportAttributes>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "transportationTypes",
        "stationType",
    )

    /**
     * MutableList::class.java is java.util.List, so this requests Moshi's list adapter with
     * TransportationType elements.
     */
    private val transportationTypesAdapter: JsonAdapter<List<TransportationType>?> = moshi.adapter(
        Types.newParameterizedType(
            MutableList::class.java,
            TransportationType::class.java,
        ),
        emptySet(),
        "transportationTypes",
    )

    private val stationTypeAdapter: JsonAdapter<StationType?> =
        moshi.adapter(StationType::class.java, emptySet(), "stationType")

    override fun toString(): String {
        // Capacity 41 matches the result length: 21 prefix characters, 19 for TransportAttributes
        // and 1 closing parenthesis.
        return StringBuilder(41)
            .append("GeneratedJsonAdapter(")
            .append("TransportAttributes")
            .append(')')
            .toString()
    }

    override fun fromJson(reader: JsonReader): TransportAttributes {
        reader.beginObject()
        var transportationTypes: List<TransportationType>? = null
        var stationType: StationType? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> transportationTypes = transportationTypesAdapter.fromJson(reader)
                1 -> stationType = stationTypeAdapter.fromJson(reader)
                -1 -> {
                    // An unknown name is not consumed by selectName, so the name and its value are
                    // both skipped before the loop continues.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return TransportAttributes(
            transportationTypes = transportationTypes,
            stationType = stationType,
        )
    }

    override fun toJson(writer: JsonWriter, value_: TransportAttributes?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Both keys are always named. Null values are kept or dropped according to the writer's
        // serializeNulls setting.
        writer.name("transportationTypes")
        transportationTypesAdapter.toJson(writer, value_.transportationTypes)
        writer.name("stationType")
        stationTypeAdapter.toJson(writer, value_.stationType)
        writer.endObject()
    }
}
