/*
 * Converts InformationPoiDetails to and from JSON objects with Moshi, and every field is optional.
 * fromJson walks the object name by name and matches each name to its index in a fixed list. The
 * four map-valued fields are read by one shared adapter and the four string fields by another. The
 * object is built only after the closing brace. toJson writes all eight names in the same fixed
 * order, passing null values on to the delegate adapters.
 */
package ch.admin.swisstopo.poi.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class InformationPoiDetailsJsonAdapter(moshi: Moshi) :
    JsonAdapter<InformationPoiDetails>() {
  /**
   * selectName returns the position in this list, and the when branches in fromJson depend on that
   * position. For example, "url" is 2, so inserting a name earlier in the list shifts every branch
   * after it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("displayName",
      "description",
      "url",
      "tel",
      "mail",
      "address",
      "openingHours",
      "prices")
  /**
   * One adapter serves displayName, description, openingHours and prices. Its value type is
   * nullable String, so a map entry such as {"de": null} is accepted.
   */
  private val mapAdapter: JsonAdapter<Map<String, String?>> =
      moshi.adapter(Types.newParameterizedType(MutableMap::class.java, String::class.java,
      String::class.java), emptySet(), "displayName")
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "url")

  override fun fromJson(reader: JsonReader): InformationPoiDetails {
    reader.beginObject()
    var displayName: Map<String, String?>? = null
    var description: Map<String, String?>? = null
    var url: String? = null
    var tel: String? = null
    var mail: String? = null
    var address: String? = null
    var openingHours: Map<String, String?>? = null
    var prices: Map<String, String?>? = null
    // A repeated name keeps its last value. A name that never appears leaves its field null, so {}
    // yields details with every field null.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> displayName = mapAdapter.fromJson(reader)
        1 -> description = mapAdapter.fromJson(reader)
        2 -> url = stringAdapter.fromJson(reader)
        3 -> tel = stringAdapter.fromJson(reader)
        4 -> mail = stringAdapter.fromJson(reader)
        5 -> address = stringAdapter.fromJson(reader)
        6 -> openingHours = mapAdapter.fromJson(reader)
        7 -> prices = mapAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value must be skipped as well, or the next loop pass would try to read that value
          // as a name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // No field is required, so building the object cannot fail on missing data.
    return InformationPoiDetails(
        displayName = displayName,
        description = description,
        url = url,
        tel = tel,
        mail = mail,
        address = address,
        openingHours = openingHours,
        prices = prices
    )
  }

  override fun toJson(writer: JsonWriter, value_: InformationPoiDetails?) {
    // A null argument is rejected instead of being written as JSON null, which leaves null
    // handling to the caller.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("displayName")
    mapAdapter.toJson(writer, value_.displayName)
    writer.name("description")
    mapAdapter.toJson(writer, value_.description)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.name("tel")
    stringAdapter.toJson(writer, value_.tel)
    writer.name("mail")
    stringAdapter.toJson(writer, value_.mail)
    writer.name("address")
    stringAdapter.toJson(writer, value_.address)
    writer.name("openingHours")
    mapAdapter.toJson(writer, value_.openingHours)
    writer.name("prices")
    mapAdapter.toJson(writer, value_.prices)
    writer.endObject()
  }

  override fun toString(): String {
    return "GeneratedJsonAdapter(InformationPoiDetails)"
  }
}
