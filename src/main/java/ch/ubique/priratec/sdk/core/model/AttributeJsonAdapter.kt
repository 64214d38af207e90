/*
 * Converts between JSON objects and Attribute values with Moshi, using the keys attributeId and
 * attributeDescription. Both properties are required and non-null. A JSON null throws as soon as
 * it is read, while a missing key throws only after the whole object has been consumed. Any other
 * key is skipped.
 */
package ch.ubique.priratec.sdk.core.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for [Attribute].
 */
class AttributeJsonAdapter(moshi: Moshi) : JsonAdapter<Attribute>() {

    /**
     * selectName returns a key's position in this list, so the 0 and 1 branches in fromJson depend
     * on this order; -1 stands for any other key.
     */
    private val options = JsonReader.Options.of("attributeId", "attributeDescription")
    /**
     * One String adapter serves both properties.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "attributeId")

    override fun fromJson(reader: JsonReader): Attribute {
        var attributeId: String? = null
        var attributeDescription: String? = null
        reader.beginObject()

        // If a key appears twice, the later value overwrites the earlier one.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->
                    attributeId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "attributeId",
                            "attributeId",
                            reader
                        )
                1 ->
                    attributeDescription = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "attributeDescription",
                            "attributeDescription",
                            reader
                        )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // The required-key checks run after endObject, so a missing key is reported only once the
        // object has been fully read.
        reader.endObject()
        return Attribute(
            attributeId = attributeId ?: throw Util.missingProperty(
                "attributeId",
                "attributeId",
                reader
            ),
            attributeDescription = attributeDescription ?: throw Util.missingProperty(
                "attributeDescription",
                "attributeDescription",
                reader
            )
        )
    }

    /**
     * A null Attribute is rejected rather than written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: Attribute?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("attributeId")
        stringAdapter.toJson(writer, value_.attributeId)
        writer.name("attributeDescription")
        stringAdapter.toJson(writer, value_.attributeDescription)
        writer.endObject()
    }

    override fun toString(): String =
        buildString(31) {
            append("GeneratedJsonAdapter(")
            append("Attribute")
            append(')')
        }
}
