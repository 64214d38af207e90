/*
 * Converts MapPositionAndZoom to and from a JSON object with epsg2056X, epsg2056Y and zoom. One
 * Double adapter from Moshi serves all three fields. Reading collects each field by its options
 * index and skips unknown names. The object is built only after the closing brace. All fields are
 * required, and both a JSON null and an absent field throw, naming the field.
 */
package ch.admin.swisstopo.storage.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MapPositionAndZoomJsonAdapter(moshi: Moshi) : JsonAdapter<MapPositionAndZoom>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("epsg2056X", "epsg2056Y", "zoom")

    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter(Double::class.java, emptySet(), "epsg2056X")


    override fun fromJson(reader: JsonReader): MapPositionAndZoom {
        var epsg2056X: Double? = null
        var epsg2056Y: Double? = null
        var zoom: Double? = null

        reader.beginObject()

        while (reader.hasNext()) {

            // Indices follow the order in options: 0 for epsg2056X, 1 for epsg2056Y, 2 for zoom,
            // and -1 for any other name.
            when (reader.selectName(this.options)) {

                0 -> epsg2056X = this.doubleAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("epsg2056X", "epsg2056X", reader)
                1 -> epsg2056Y = this.doubleAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("epsg2056Y", "epsg2056Y", reader)
                2 -> zoom = this.doubleAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("zoom", "zoom", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // An absent field is still null here and is reported as a missing property. For example,
        // {"epsg2056X":1,"epsg2056Y":2} fails on zoom.
        return MapPositionAndZoom(
            epsg2056X ?: throw Util.missingProperty("epsg2056X", "epsg2056X", reader),
            epsg2056Y ?: throw Util.missingProperty("epsg2056Y", "epsg2056Y", reader),
            zoom ?: throw Util.missingProperty("zoom", "zoom", reader)
        )
    }


    override fun toJson(writer: JsonWriter, value_: MapPositionAndZoom?) {

        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in " + ".nullSafe() to write nullable values."
            )
        }


        // All three fields are always written, in a fixed order, under the same names fromJson
        // reads, so a written value reads back unchanged.
        writer.beginObject()
        writer.name("epsg2056X")
        this.doubleAdapter.toJson(writer, value_.epsg2056X)
        writer.name("epsg2056Y")
        this.doubleAdapter.toJson(writer, value_.epsg2056Y)
        writer.name("zoom")
        this.doubleAdapter.toJson(writer, value_.zoom)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(MapPositionAndZoom)"
}
