/*
 * Converts TourSharingReponse to and from a JSON object with one string property, "key", through
 * Moshi. fromJson accepts only an object with a non-null key and ignores every other name. toJson
 * always writes exactly that one property.
 */
package ch.admin.swisstopo.tours

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TourSharingReponseJsonAdapter(moshi: Moshi) : JsonAdapter<TourSharingReponse?>() {
    /**
     * In selectName, index 0 means the name matched "key", and -1 means any other name.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("key")
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "key")

    override fun fromJson(reader: JsonReader): TourSharingReponse {
        reader.beginObject()
        var key: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // If "key" appears twice, the later value overwrites the earlier one. An
                    // explicit JSON null throws instead of being stored.
                    key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "key",
                        "key",
                        reader
                    )
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that is still absent after the whole object is read throws. For example, {"x":1}
        // fails, while {"key":"a","x":1} yields key "a".
        return TourSharingReponse(
            key = key ?: throw Util.missingProperty("key", "key", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: TourSharingReponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("key")
        stringAdapter.toJson(writer, value_.key)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(TourSharingReponse)"
    }
}
