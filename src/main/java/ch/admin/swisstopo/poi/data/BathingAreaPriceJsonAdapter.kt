/*
 * Converts BathingAreaPrice to and from a JSON object with price and priceType, both mandatory. A
 * JSON null for either fails during the loop, and an absent key fails after the closing brace.
 * Unknown keys are skipped, and writing emits both fields in a fixed order.
 */
package ch.admin.swisstopo.poi.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class BathingAreaPriceJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BathingAreaPrice>() {
  /**
   * Index 0 is price and 1 is priceType, matching the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("price", "priceType")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "price")

  private val priceTypeAdapter: JsonAdapter<Map<String, String>> = moshi.adapter(Types.newParameterizedType(
      Map::class.java, String::class.java, String::class.java), emptySet(), "priceType")

  override fun fromJson(reader: JsonReader): BathingAreaPrice {
    var price: String? = null
    var priceType: Map<String, String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> price = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("price", "price",
            reader)
        1 -> priceType = priceTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("priceType",
            "priceType", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"price":"5"} ends the loop with priceType still null and throws a missing-property
    // error naming priceType.
    return BathingAreaPrice(
        price = price ?: throw Util.missingProperty("price", "price", reader),
        priceType = priceType ?: throw Util.missingProperty("priceType", "priceType", reader)
    )
  }

  /**
   * A null value is refused outright; callers wanting null output must wrap this adapter with
   * nullSafe.
   */
  override fun toJson(writer: JsonWriter, value_: BathingAreaPrice?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("price")
    stringAdapter.toJson(writer, value_.price)
    writer.name("priceType")
    priceTypeAdapter.toJson(writer, value_.priceType)
    writer.endObject()
  }

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("BathingAreaPrice").append(')') }
}
