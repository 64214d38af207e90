/*
 * Reads and writes BathingAreaPoiDetails as a JSON object, using one delegate adapter per distinct
 * field type, each obtained from the Moshi instance at construction. fromJson collects each known
 * field into a local and skips unknown ones. It builds the object only after the closing brace, so
 * required fields are checked once everything is read. toJson writes every field by name in a
 * fixed order through the same delegates.
 */
package ch.admin.swisstopo.poi.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class BathingAreaPoiDetailsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BathingAreaPoiDetails>() {
  /**
   * The order of names here fixes the indices that selectName returns, so the branches in fromJson
   * must be renumbered if a name is added or moved.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("displayName", "description",
      "temperatures", "temperatureTimestamp", "season", "openingHours", "anlagen", "prices", "url",
      "tel", "mail", "address")

  /**
   * Serves all four string-to-string map fields, not only displayName.
   */
  private val displayNameAdapter: JsonAdapter<Map<String, String>> = moshi.adapter(Types.newParameterizedType(
      Map::class.java, String::class.java, String::class.java), emptySet(), "displayName")

  private val temperaturesAdapter: JsonAdapter<Array<BathingAreaTemperature>> =
      moshi.adapter(Types.arrayOf(BathingAreaTemperature::class.java), emptySet(), "temperatures")

  /**
   * Uses the boxed Long class so the delegate is declared for a nullable value, matching the
   * optional timestamp.
   */
  private val temperatureTimestampAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "temperatureTimestamp")

  /**
   * Shared by season, url, tel, mail and address.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "season")

  private val pricesAdapter: JsonAdapter<Array<BathingAreaPrice>> =
      moshi.adapter(Types.arrayOf(BathingAreaPrice::class.java), emptySet(), "prices")

  override fun fromJson(reader: JsonReader): BathingAreaPoiDetails {
    var displayName: Map<String, String>? = null
    var description: Map<String, String>? = null
    var temperatures: Array<BathingAreaTemperature>? = null
    var temperatureTimestamp: Long? = null
    var season: String? = null
    var openingHours: Map<String, String>? = null
    var anlagen: Map<String, String>? = null
    var prices: Array<BathingAreaPrice>? = null
    var url: String? = null
    var tel: String? = null
    var mail: String? = null
    var address: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Returns the position of a matched name in options, or -1 for a name not listed there.
      when (reader.selectName(options)) {
        0 -> displayName = displayNameAdapter.fromJson(reader)
        1 -> description = displayNameAdapter.fromJson(reader)
        // An explicit JSON null here is rejected at once, while an absent key is caught only after
        // the whole object is read.
        2 -> temperatures = temperaturesAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("temperatures", "temperatures", reader)
        3 -> temperatureTimestamp = temperatureTimestampAdapter.fromJson(reader)
        4 -> season = stringAdapter.fromJson(reader)
        5 -> openingHours = displayNameAdapter.fromJson(reader)
        6 -> anlagen = displayNameAdapter.fromJson(reader)
        7 -> prices = pricesAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("prices", "prices", reader)
        8 -> url = stringAdapter.fromJson(reader)
        9 -> tel = stringAdapter.fromJson(reader)
        10 -> mail = stringAdapter.fromJson(reader)
        11 -> address = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: an object with temperatures [] but no prices key reaches this point with prices
    // still null and throws a missing-property error; the nullable fields simply stay null when
    // absent.
    return BathingAreaPoiDetails(
        displayName = displayName,
        description = description,
        temperatures = temperatures ?: throw Util.missingProperty("temperatures", "temperatures",
            reader),
        temperatureTimestamp = temperatureTimestamp,
        season = season,
        openingHours = openingHours,
        anlagen = anlagen,
        prices = prices ?: throw Util.missingProperty("prices", "prices", reader),
        url = url,
        tel = tel,
        mail = mail,
        address = address
    )
  }

  /**
   * Every field name is passed to the writer, including those whose value is null.
   */
  override fun toJson(writer: JsonWriter, value_: BathingAreaPoiDetails?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("displayName")
    displayNameAdapter.toJson(writer, value_.displayName)
    writer.name("description")
    displayNameAdapter.toJson(writer, value_.description)
    writer.name("temperatures")
    temperaturesAdapter.toJson(writer, value_.temperatures)
    writer.name("temperatureTimestamp")
    temperatureTimestampAdapter.toJson(writer, value_.temperatureTimestamp)
    writer.name("season")
    stringAdapter.toJson(writer, value_.season)
    writer.name("openingHours")
    displayNameAdapter.toJson(writer, value_.openingHours)
    writer.name("anlagen")
    displayNameAdapter.toJson(writer, value_.anlagen)
    writer.name("prices")
    pricesAdapter.toJson(writer, value_.prices)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.name("tel")
    stringAdapter.toJson(writer, value_.tel)
    writer.name("mail")
    stringAdapter.toJson(writer, value_.mail)
    writer.name("address")
    stringAdapter.toJson(writer, value_.address)
    writer.endObject()
  }

  /**
   * The capacity 43 is the length of the resulting text.
   */
  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("BathingAreaPoiDetails").append(')') }
}
