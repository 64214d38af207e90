/*
 * Converts LatLng to and from a JSON object with lat and lon numbers; unknown names are skipped,
 * and an explicit null or an absent coordinate both throw.
 */
package ch.ubique.priratec.sdk.realtime.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * ```
 * // GENERATED CODE - DO NOT MODIFY BY HAND
 * ```
 */
public class LatLngJsonAdapter(moshi: Moshi) : JsonAdapter<LatLng>() {
  private val options: JsonReader.Options = JsonReader.Options.of("lat", "lon")

  /**
   * One Double adapter serves both coordinates.
   */
  private val latAdapter: JsonAdapter<Double> = moshi.adapter<Double>(Double::class.java,
      emptySet(), "lat")

  /**
   * Capacity 28 matches the resulting text's length.
   */
  public override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("LatLng").append(')')
  }

  public override fun fromJson(reader: JsonReader): LatLng {
    var lat: Double? = null
    var lon: Double? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            lat = latAdapter.fromJson(reader)
            if (lat == null) {
                throw Util.unexpectedNull("lat", "lat", reader)
            }
        }
        1 -> {
            lon = latAdapter.fromJson(reader)
            if (lon == null) {
                throw Util.unexpectedNull("lon", "lon", reader)
            }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and its value leaves the reader positioned at the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing coordinates are detected only after the whole object is consumed; lat is checked
    // first, so an object lacking both reports lat.
    return LatLng(
      lat = lat ?: throw Util.missingProperty("lat", "lat", reader),
      lon = lon ?: throw Util.missingProperty("lon", "lon", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: LatLng?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Writes lat then lon, regardless of the order they were read in.
    writer.beginObject()
    writer.name("lat")
    latAdapter.toJson(writer, value_.lat)
    writer.name("lon")
    latAdapter.toJson(writer, value_.lon)
    writer.endObject()
  }
}
