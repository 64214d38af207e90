/*
 * Converts LocalizedString to and from JSON with Moshi, where each of the four language keys is
 * optional. fromJson reads names in any order and ignores keys other than de, fr, it and en. It
 * then builds the object positionally. toJson writes all four keys in a fixed order and passes
 * null translations on to the string adapter.
 */
package ch.admin.swisstopo.poi.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LocalizedStringJsonAdapter(moshi: Moshi) :
    JsonAdapter<LocalizedString>() {

  /**
   * Indices 0 to 3 here must line up with the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("de", "fr", "it", "en")
  /**
   * One nullable adapter serves all four languages; "de" is only the field name passed to Moshi.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
      String::class.java,
      emptySet(), "de"
  )

  override fun fromJson(reader: JsonReader): LocalizedString {
    reader.beginObject()

    var de: String?= null
    var fr: String? = null
    var it: String? = null
    var en: String? = null
    // Missing keys stay null. For example, {"de":"Berg","es":"x"} yields de "Berg" and null for
    // fr, it and en, while "es" is skipped.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> de = nullableStringAdapter.fromJson(reader)
        1 -> fr = nullableStringAdapter.fromJson(reader)
        2 -> it = nullableStringAdapter.fromJson(reader)
        3 -> en = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and its value keeps the reader aligned on the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Arguments are positional, so their order must stay de, fr, it, en to match the constructor.
    return LocalizedString(de,fr, it, en)
  }

  override fun toJson(writer: JsonWriter, value_: LocalizedString?) {
    // A null value is rejected rather than written as JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("de")
    nullableStringAdapter.toJson(writer, value_.de)
    writer.name("fr")
    nullableStringAdapter.toJson(writer, value_.fr)
    writer.name("it")
    nullableStringAdapter.toJson(writer, value_.it)
    writer.name("en")
    nullableStringAdapter.toJson(writer, value_.en)
    writer.endObject()
  }

  override fun toString(): String {
    return "GeneratedJsonAdapter(LocalizedString)"
  }


}
