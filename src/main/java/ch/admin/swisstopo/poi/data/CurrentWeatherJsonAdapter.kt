/*
 * Converts CurrentWeather to and from a JSON object with the keys time, iconV2 and temperature,
 * handing each value to the Moshi adapter for its type. fromJson collects values into nullable
 * locals and builds the object only after the whole JSON object has been read, so every key is
 * required and none may be null. toJson always writes the three keys in the same order.
 */
package ch.admin.swisstopo.poi.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CurrentWeatherJsonAdapter(moshi: Moshi) : JsonAdapter<CurrentWeather>() {
    /**
     * selectName returns the index of the matched key in this list, so this order must match the
     * numbered branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("time", "iconV2", "temperature")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "time")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "iconV2")
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(), "temperature")

    override fun fromJson(reader: JsonReader): CurrentWeather {
        reader.beginObject()
        var time: Long? = null
        var iconV2: Int? = null
        var temperature: Double? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated key overwrites the earlier value, while an explicit null fails right
                // away instead of at build time.
                0 -> time = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("time", "time", reader)
                1 -> iconV2 = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("iconV2", "iconV2", reader)
                2 -> temperature = doubleAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("temperature", "temperature", reader)
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields do not
                    // make parsing fail.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are only detected here, after endObject, and the first absent one in
        // constructor order is the one reported.
        return CurrentWeather(
            time = time ?: throw Util.missingProperty("time", "time", reader),
            iconV2 = iconV2 ?: throw Util.missingProperty("iconV2", "iconV2", reader),
            temperature = temperature ?: throw Util.missingProperty("temperature", "temperature", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: CurrentWeather?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("time")
        longAdapter.toJson(writer, value.time)
        writer.name("iconV2")
        intAdapter.toJson(writer, value.iconV2)
        writer.name("temperature")
        doubleAdapter.toJson(writer, value.temperature)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(CurrentWeather)"
}
