/*
 * Reads and writes MapLayerDescription as a JSON object with mapLayer and alpha fields. Field
 * names are matched by index against options, values are handled by MapLayer and Float adapters
 * from Moshi, and unknown fields are skipped. mapLayer is required and may not be null. alpha may
 * be absent and then defaults to 1.0, but an explicit null is rejected.
 */
package ch.admin.swisstopo.storage.models

import ch.admin.swisstopo.app.shared.Layer.MapLayer
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MapLayerDescriptionJsonAdapter(moshi: Moshi) : JsonAdapter<MapLayerDescription>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("mapLayer", "alpha")

    private val mapLayerAdapter: JsonAdapter<MapLayer> =
        moshi.adapter<MapLayer>(MapLayer::class.java, emptySet(), "mapLayer")
    private val alphaAdapter: JsonAdapter<Float?> =
        moshi.adapter(Float::class.java, emptySet(), "alpha")


    override fun fromJson(reader: JsonReader): MapLayerDescription {
        var mapLayer: MapLayer? = null

        var alpha: Float? = null

        reader.beginObject()

        while (reader.hasNext()) {
            // selectName returns the index into options (0 for mapLayer, 1 for alpha), or -1 for
            // any other name.
            when (reader.selectName(this.options)) {
                0 -> {
                    mapLayer = this.mapLayerAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("mapLayer", "mapLayer", reader)
                }
                1 -> alpha = this.alphaAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "alpha",
                    "alpha", reader
                )
                -1 -> {
                    // Both the unknown name and its value are consumed, so the loop lands on the
                    // next field.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()


        // For example, an object with only mapLayer yields alpha 1.0f, while an object without
        // mapLayer throws here. If a name repeats, the last value read wins.
        return MapLayerDescription(
            mapLayer ?: throw Util.missingProperty(
                "mapLayer", "mapLayer",
                    reader
            ),
            alpha ?: 1.0f
        )
    }

    override fun toJson(writer: JsonWriter, value_: MapLayerDescription?) {

        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in " + ".nullSafe() to write nullable values."
            )
        }


        writer.beginObject()
        writer.name("mapLayer")
        this.mapLayerAdapter.toJson(writer, value_.mapLayer)
        writer.name("alpha")
        this.alphaAdapter.toJson(writer, value_.alpha)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(MapLayerDescription)"
}
