/*
 * Reads and writes MapLayerDescription as a JSON object with mapLayer and alpha keys, passing each
 * value to an adapter taken from the given Moshi. fromJson matches names against a fixed options
 * table and records in a bitmask which defaulted arguments were present. It then builds the object
 * through the default-arguments constructor, which is looked up by reflection once and cached.
 * toJson writes both keys in a fixed order and rejects null.
 */
package ch.admin.swisstopo.storage

import ch.admin.swisstopo.app.shared.Layer.MapLayer
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MapLayerDescriptionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MapLayerDescription>() {

    private val options: JsonReader.Options = JsonReader.Options.of("mapLayer", "alpha")

    private val mapLayerAdapter: JsonAdapter<MapLayer> = moshi.adapter(MapLayer::class.java, setOf(), "mapLayer")

    private val alphaAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java, setOf(), "alpha")

    @Volatile
    private var constructorRef: Constructor<MapLayerDescription>? = null

    override fun fromJson(reader: JsonReader): MapLayerDescription {
        var mapLayer: MapLayer? = null
        var alpha = 0f
        // With every bit set, every defaulted argument falls back to its default; only alpha has
        // one.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    mapLayer = mapLayerAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("mapLayer", "mapLayer", reader)
                }
                1 -> {
                    alpha = alphaAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("alpha", "alpha", reader)
                    // Clearing bit 1 makes the constructor use the alpha that was read. With alpha
                    // 0.5 the mask becomes -3 and 0.5 is kept, while a missing key leaves -1 and
                    // alpha becomes 1.0.
                    mask = mask and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown keys are skipped, both name and value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val localConstructor: Constructor<MapLayerDescription>
        // Concurrent first calls may each do the lookup, and the volatile field lets other threads
        // see the stored constructor.
        if (this.constructorRef == null) {
            localConstructor = MapLayerDescription::class.java.getDeclaredConstructor(MapLayer::class.java, Float::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = localConstructor
        } else {
            localConstructor = this.constructorRef!!
        }
        // A missing mapLayer key fails here, only after the whole object has been read.
        return localConstructor.newInstance(
                mapLayer ?: throw Util.missingProperty("mapLayer", "mapLayer", reader),
                alpha,
                mask,
                null)
    }

    override fun toJson(writer: JsonWriter, value: MapLayerDescription?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("mapLayer")
        mapLayerAdapter.toJson(writer, value.mapLayer)
        writer.name("alpha")
        alphaAdapter.toJson(writer, value.alpha)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(MapLayerDescription)"
    }
}
