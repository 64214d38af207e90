/*
 * Converts BathingAreaTemperature to and from a JSON object with type and temperature, both
 * mandatory. An explicit null fails inside the read loop, and a missing key fails once the object
 * is closed. Unknown keys are skipped, and writing emits both fields in a fixed order.
 */
package ch.admin.swisstopo.poi.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class BathingAreaTemperatureJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BathingAreaTemperature>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type", "temperature")

  private val typeAdapter: JsonAdapter<Map<String, String>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      String::class.java), emptySet(), "type")

  /**
   * Requested with the primitive int class, so temperature must be a whole number in the JSON.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "temperature")

  override fun fromJson(reader: JsonReader): BathingAreaTemperature {
    var type: Map<String, String>? = null
    var temperature: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> type = typeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
        1 -> temperature = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("temperature",
            "temperature", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"type":{},"temperature":18} yields a BathingAreaTemperature with an empty type map
    // and 18; leaving out temperature instead throws a missing-property error.
    return BathingAreaTemperature(
        type = type ?: throw Util.missingProperty("type", "type", reader),
        temperature = temperature ?: throw Util.missingProperty("temperature", "temperature", reader)
    )
  }

  /**
   * Refuses a null value; wrap with nullSafe to write nulls.
   */
  override fun toJson(writer: JsonWriter, value_: BathingAreaTemperature?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    typeAdapter.toJson(writer, value_.type)
    writer.name("temperature")
    intAdapter.toJson(writer, value_.temperature)
    writer.endObject()
  }

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("BathingAreaTemperature").append(')') }
}
