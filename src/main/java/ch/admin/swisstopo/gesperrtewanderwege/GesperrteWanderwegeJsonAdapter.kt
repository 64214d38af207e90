/*
 * Converts GesperrteWanderwege objects to and from JSON objects with Moshi. One list adapter is
 * taken from the Moshi instance at construction, and both directions use it for all eight fields.
 * Reading maps each key to an index through a fixed options table, so the table order and the when
 * branches must stay in step. Writing emits the same eight names in the same order.
 */
package ch.admin.swisstopo.gesperrtewanderwege

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class GesperrteWanderwegeJsonAdapter(moshi: Moshi) : JsonAdapter<GesperrteWanderwege>() {

    /**
     * selectName returns an index into this list, 0 for state up to 7 for url. If this list is
     * reordered without also changing the when branches, values land in the wrong fields.
     */
    private val options = JsonReader.Options.of(
        "state",
        "contentProvider",
        "title",
        "reason",
        "description",
        "duration",
        "file",
        "url"
    )

    /**
     * Every field has the same element type, so one adapter serves all eight, although "state" is
     * the only field name passed.
     */
    private val listAdapter: JsonAdapter<List<LocalizedString>?> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            LocalizedString::class.java
        ),
        setOf<Annotation>(), "state"
    )

    /**
     * Any field missing from the JSON stays null. A key that appears twice keeps its last value.
     * For example, {"title":[],"x":1} yields an object with only title set.
     */
    override fun fromJson(reader: JsonReader): GesperrteWanderwege? {
        reader.beginObject()
        var state : List<LocalizedString>? = null
        var contentProvider : List<LocalizedString>? = null
        var title : List<LocalizedString>? = null
        var reason : List<LocalizedString>? = null
        var description : List<LocalizedString>? = null
        var duration : List<LocalizedString>? = null
        var file : List<LocalizedString>? = null
        var url : List<LocalizedString>? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> state = listAdapter.fromJson(reader)
                1 -> contentProvider = listAdapter.fromJson(reader)
                2 -> title = listAdapter.fromJson(reader)
                3 -> reason = listAdapter.fromJson(reader)
                4 -> description = listAdapter.fromJson(reader)
                5 -> duration = listAdapter.fromJson(reader)
                6 -> file = listAdapter.fromJson(reader)
                7 -> url = listAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Arguments are positional and follow the constructor order of GesperrteWanderwege.
        return GesperrteWanderwege(
            state,
            contentProvider,
            title,
            reason,
            description,
            duration,
            file,
            url
        )
    }

    override fun toJson(writer: JsonWriter, value: GesperrteWanderwege?) {
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        // Names are written in options order, so reading the output back with fromJson fills the
        // same fields.
        writer.beginObject()
        writer.name("state")
        listAdapter.toJson(writer, value.state)
        writer.name("contentProvider")
        listAdapter.toJson(writer, value.contentProvider)
        writer.name("title")
        listAdapter.toJson(writer, value.title)
        writer.name("reason")
        listAdapter.toJson(writer, value.reason)
        writer.name("description")
        listAdapter.toJson(writer, value.description)
        writer.name("duration")
        listAdapter.toJson(writer, value.duration)
        writer.name("file")
        listAdapter.toJson(writer, value.file)
        writer.name("url")
        listAdapter.toJson(writer, value.url)
        writer.endObject()
    }

    override fun toString(): String {
        // 41 is only the initial capacity of the StringBuilder. It equals the result's length: 21
        // for the prefix, 19 for the class name and 1 for the closing parenthesis.
        return (41).let { len ->
            StringBuilder(len).apply {
                append("GeneratedJsonAdapter(")
                append("GesperrteWanderwege")
                append(')')
            }.toString()
        }
    }


}
