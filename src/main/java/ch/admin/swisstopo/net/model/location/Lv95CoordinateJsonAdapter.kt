/*
 * Converts between JSON objects keyed "e", "n" and "elevation" and Lv95Coordinate values for
 * Moshi. fromJson reads the keys in any order into locals and rejects an explicit null for "e" or
 * "n". When "elevation" appeared, it builds the result with the plain constructor. Otherwise it
 * uses a reflected constructor, cached in constructorRef, and passes a bit mask so that elevation
 * gets its default. toJson writes all three keys in fixed order.
 */
package ch.admin.swisstopo.net.model.location

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class Lv95CoordinateJsonAdapter(moshi: Moshi) : JsonAdapter<Lv95Coordinate>() {
    /**
     * The index order here sets the selectName results handled below: 0 for "e", 1 for "n" and 2
     * for "elevation".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("e", "n", "elevation")
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType, emptySet(), "e")
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "elevation")

    /**
     * Volatile so that a constructor cached by one thread is seen by others. Threads that arrive
     * together may each repeat the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<Lv95Coordinate>? = null

    override fun fromJson(reader: JsonReader): Lv95Coordinate? {
        // A set bit asks for the parameter's default. Only bit 2, for elevation, is ever cleared,
        // so the mask ends as either -1 or -5.
        var mask0 = -1
        var east: Double? = null
        var north: Double? = null
        var elevation: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // selectName leaves an unmatched name unread, so the name and its value are
                    // skipped here and unknown keys are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    east = doubleAdapter.fromJson(reader)
                    if (east == null) {
                        throw Util.unexpectedNull("e", "e", reader)
                    }
                }
                1 -> {
                    north = doubleAdapter.fromJson(reader)
                    if (north == null) {
                        throw Util.unexpectedNull("n", "n", reader)
                    }
                }
                2 -> {
                    elevation = nullableDoubleAdapter.fromJson(reader)
                    // Clear the bit of the defaulted "elevation" parameter
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
            }
        }
        reader.endObject()
        // -5 is -1 with bit 2 cleared, which means "elevation" was present, even as null. For
        // example, {"e":1.0,"n":2.0,"elevation":null} gives -5 and a null elevation, while
        // {"e":1.0,"n":2.0} keeps -1 and takes the reflective path.
        if (mask0 == -5) {
            return Lv95Coordinate(
                east ?: throw Util.missingProperty("e", "e", reader),
                north ?: throw Util.missingProperty("n", "n", reader),
                elevation
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            var constructor = constructorRef
            if (constructor == null) {
                // The trailing int and marker parameters belong to Kotlin's default-argument
                // constructor. If these types do not match it exactly, getDeclaredConstructor
                // throws NoSuchMethodException.
                constructor = Lv95Coordinate::class.java.getDeclaredConstructor(
                    Double::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType,
                    Double::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                constructorRef = constructor
            }
            // The mask passes on which defaults apply, and the final null fills the marker slot.
            return constructor.newInstance(
                east ?: throw Util.missingProperty("e", "e", reader),
                north ?: throw Util.missingProperty("n", "n", reader),
                elevation,
                mask0,
                null
            )
        }
    }

    /**
     * Throws instead of writing JSON null; a nullSafe wrapper is needed to accept null values.
     */
    override fun toJson(writer: JsonWriter, value: Lv95Coordinate?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("e")
        doubleAdapter.toJson(writer, value.east)
        writer.name("n")
        doubleAdapter.toJson(writer, value.north)
        writer.name("elevation")
        nullableDoubleAdapter.toJson(writer, value.elevation)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(Lv95Coordinate)"
    }
}
