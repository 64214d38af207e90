/*
 * Converts ArPoi to and from a JSON object for Moshi, using one property adapter per value type,
 * each obtained once when the adapter is built. fromJson collects keys in any order into nullable
 * locals and only then checks that every required key was seen. toJson writes all eight keys in
 * declaration order. The names in options, the branch indices in fromJson and the names written by
 * toJson must stay in step, or values are lost or land in the wrong property.
 */
package ch.admin.swisstopo.augmentedreality.util.models

import ch.admin.swisstopo.net.model.location.Lv95Coordinate

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ArPoiJsonAdapter(moshi: Moshi) : JsonAdapter<ArPoi>() {

    /**
     * selectName returns the position in this list, so label must stay at 0, type at 1 and so on,
     * matching the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "label",
        "type",
        "typeLabel",
        "subtitle",
        "globalScore",
        "localScore",
        "coordinate",
        "attributes",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "label")

    private val poiTypeAdapter: JsonAdapter<PoiType> = moshi.adapter(PoiType::class.java, emptySet(), "type")

    /**
     * This is the same String adapter type as stringAdapter, but here a null result is kept for
     * subtitle instead of rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "subtitle")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(
        Double::class.javaPrimitiveType!!,
        emptySet(), "globalScore",
    )

    private val coordinateAdapter: JsonAdapter<Lv95Coordinate> =
        moshi.adapter(Lv95Coordinate::class.java, emptySet(), "coordinate")

    private val attributesAdapter: JsonAdapter<TransportAttributes> =
        moshi.adapter(TransportAttributes::class.java, emptySet(), "attributes")

    override fun toString(): String {
        // Capacity 27 is the exact result length: 21 characters for the prefix, 5 for ArPoi and 1
        // for the closing parenthesis.
        return StringBuilder(27)
            .append("GeneratedJsonAdapter(")
            .append("ArPoi")
            .append(')')
            .toString()
    }

    override fun fromJson(reader: JsonReader): ArPoi {
        reader.beginObject()
        // Every local starts as null, so after the loop a null means the key never appeared. A
        // repeated key simply overwrites the earlier value.
        var label: String? = null
        var type: PoiType? = null
        var typeLabel: String? = null
        var subtitle: String? = null
        var globalScore: Double? = null
        var localScore: Double? = null
        var coordinate: Lv95Coordinate? = null
        var attributes: TransportAttributes? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key that is present with a JSON null fails here via unexpectedNull, which is a
                // separate error from the missing-key check after the loop.
                0 -> label = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "label",
                    "label",
                    reader,
                )
                1 -> type = poiTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "type",
                    "type",
                    reader,
                )
                2 -> typeLabel = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "typeLabel",
                    "typeLabel",
                    reader,
                )
                // subtitle is the only property that accepts an explicit null. An absent subtitle
                // also stays null.
                3 -> subtitle = nullableStringAdapter.fromJson(reader)
                4 -> globalScore = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "globalScore",
                    "globalScore",
                    reader,
                )
                5 -> localScore = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "localScore",
                    "localScore",
                    reader,
                )
                6 -> coordinate = coordinateAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "coordinate",
                    "coordinate",
                    reader,
                )
                7 -> attributes = attributesAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "attributes",
                    "attributes",
                    reader,
                )
                -1 -> {
                    // For an unknown name selectName returns -1 without consuming it. Both the
                    // name and its whole value, even a nested object, must therefore be skipped
                    // before reading the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Required keys are checked in this order, so if label and type are both absent the error
        // names label. The check for attributes happens inside the constructor call below, after
        // these.
        label ?: throw Util.missingProperty("label", "label", reader)
        type ?: throw Util.missingProperty("type", "type", reader)
        typeLabel ?: throw Util.missingProperty("typeLabel", "typeLabel", reader)
        globalScore ?: throw Util.missingProperty("globalScore", "globalScore", reader)
        localScore ?: throw Util.missingProperty("localScore", "localScore", reader)
        coordinate ?: throw Util.missingProperty("coordinate", "coordinate", reader)

        return ArPoi(
            label = label,
            type = type,
            typeLabel = typeLabel,
            subtitle = subtitle,
            globalScore = globalScore,
            localScore = localScore,
            coordinate = coordinate,
            attributes = attributes ?: throw Util.missingProperty("attributes", "attributes", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: ArPoi?) {
        // A null ArPoi is refused rather than written as JSON null. Callers need nullSafe for that
        // case.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("label")
        stringAdapter.toJson(writer, value_.label)
        writer.name("type")
        poiTypeAdapter.toJson(writer, value_.type)
        writer.name("typeLabel")
        stringAdapter.toJson(writer, value_.typeLabel)
        // The subtitle key is always named. Whether a null value appears in the output depends on
        // the writer's serializeNulls setting.
        writer.name("subtitle")
        nullableStringAdapter.toJson(writer, value_.subtitle)
        writer.name("globalScore")
        doubleAdapter.toJson(writer, value_.globalScore)
        writer.name("localScore")
        doubleAdapter.toJson(writer, value_.localScore)
        writer.name("coordinate")
        coordinateAdapter.toJson(writer, value_.coordinate)
        writer.name("attributes")
        attributesAdapter.toJson(writer, value_.attributes)
        writer.endObject()
    }
}
