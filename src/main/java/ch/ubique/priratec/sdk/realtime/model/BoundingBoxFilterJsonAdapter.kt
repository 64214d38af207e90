/*
 * Reads and writes BoundingBoxFilter as a JSON object with five named fields. fromJson collects
 * each field into a local and records in mask0 which defaulted parameters were present. After the
 * object ends, it builds the instance one of two ways. If all three defaulted fields appeared, it
 * calls the plain constructor. Otherwise it calls the synthetic defaults constructor, which is
 * looked up once and cached in constructorRef. Both corners share one LatLng adapter, and both
 * optional strings share one nullable String adapter.
 */
package ch.ubique.priratec.sdk.realtime.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * ```
 * // GENERATED CODE - DO NOT MODIFY BY HAND
 * ```
 */
public class BoundingBoxFilterJsonAdapter(moshi: Moshi) : JsonAdapter<BoundingBoxFilter>() {
  private val options: JsonReader.Options = JsonReader.Options.of("topLeft", "bottomRight",
      "filterLevel", "customFilter", "operator")

  private val topLeftAdapter: JsonAdapter<LatLng> = moshi.adapter<LatLng>(LatLng::class.java,
      emptySet(), "topLeft")

  private val filterLevelAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
      "filterLevel")

  private val customFilterAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "customFilter")

  /**
   * Looked up lazily on the first fromJson that lacks a defaulted field; volatile so the cached
   * reference is visible across threads.
   */
  @Volatile
  private var constructorRef: Constructor<BoundingBoxFilter>? = null

  /**
   * Capacity 39 is exactly the length of the resulting text.
   */
  public override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("BoundingBoxFilter").append(')')
  }

  public override fun fromJson(reader: JsonReader): BoundingBoxFilter {
    var topLeft: LatLng? = null
    var bottomRight: LatLng? = null
    // Placeholder only: if the field is absent its mask bit stays set, and the constructor
    // computes the level from the corners instead.
    var filterLevel: Int? = 0
    var customFilter: String? = null
    var operator: String? = null
    // Bits 2, 3 and 4 stand for filterLevel, customFilter and operator; a set bit means the field
    // was absent and its default applies.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            topLeft = topLeftAdapter.fromJson(reader)
            if (topLeft == null) {
                throw Util.unexpectedNull("topLeft", "topLeft", reader)
            }
        }
        1 -> {
            bottomRight = topLeftAdapter.fromJson(reader)
            if (bottomRight == null) {
                throw Util.unexpectedNull("bottomRight", "bottomRight", reader)
            }
        }
        2 -> {
            filterLevel = filterLevelAdapter.fromJson(reader)
            if (filterLevel == null) {
                throw Util.unexpectedNull("filterLevel", "filterLevel", reader)
            }
            mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
            customFilter = customFilterAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
            operator = customFilterAdapter.fromJson(reader)
            mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe3 is -1 with bits 2, 3 and 4 cleared, so it matches only when all three defaulted
    // fields were read. For example, omitting operator leaves bit 4 set and takes the reflective
    // path.
    if (mask0 == 0xffffffe3.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return BoundingBoxFilter(
        topLeft = topLeft ?: throw Util.missingProperty("topLeft", "topLeft", reader),
        bottomRight = bottomRight ?: throw Util.missingProperty("bottomRight", "bottomRight",
            reader),
        filterLevel = filterLevel!!,
        customFilter = customFilter,
        operator = operator
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (includes DefaultConstructorMarker)
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<BoundingBoxFilter> =
          this.constructorRef ?: BoundingBoxFilter::class.java.getDeclaredConstructor(LatLng::class.java,
          LatLng::class.java, Int::class.javaPrimitiveType, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it
          }
      // Required corners are still checked here, left to right, so a missing topLeft throws before
      // bottomRight is considered.
      return localConstructor.newInstance(
        topLeft ?: throw Util.missingProperty("topLeft", "topLeft", reader),
        bottomRight ?: throw Util.missingProperty("bottomRight", "bottomRight", reader),
        filterLevel,
        customFilter,
        operator,
        mask0,
        null
      )
    }
  }

  /**
   * Writes all five names in a fixed order; a null customFilter or operator goes through the
   * nullable String adapter.
   */
  public override fun toJson(writer: JsonWriter, value_: BoundingBoxFilter?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("topLeft")
    topLeftAdapter.toJson(writer, value_.topLeft)
    writer.name("bottomRight")
    topLeftAdapter.toJson(writer, value_.bottomRight)
    writer.name("filterLevel")
    filterLevelAdapter.toJson(writer, value_.filterLevel)
    writer.name("customFilter")
    customFilterAdapter.toJson(writer, value_.customFilter)
    writer.name("operator")
    customFilterAdapter.toJson(writer, value_.operator)
    writer.endObject()
  }
}
