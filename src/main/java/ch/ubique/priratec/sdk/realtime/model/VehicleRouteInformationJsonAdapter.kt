/*
 * Reads and writes VehicleRouteInformation as a JSON object of eleven named fields. fromJson loops
 * over the names and reads each value into a local with the matching shared adapter. It rejects
 * explicit nulls for every field except lineName, and clears a mask0 bit for each defaulted field
 * it sees. After the object closes, required fields missing from the input throw. The mask then
 * selects between the plain constructor and a cached synthetic constructor that fills in defaults.
 * toJson writes every field back under the same names.
 */
package ch.ubique.priratec.sdk.realtime.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * ```
 * // GENERATED CODE - DO NOT MODIFY BY HAND
 * ```
 */
public class VehicleRouteInformationJsonAdapter(moshi: Moshi) :
    JsonAdapter<VehicleRouteInformation>() {
  /**
   * Option indexes follow this order and are the selectName results handled in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("vehicleId", "polyline",
      "stopsRelativeToPolyline", "startRelativeToPolyline", "endRelativeToPolyline", "destination",
      "transportType", "lineName", "color", "textColor", "filterLevel")

  /**
   * Serves every non-null String field: vehicleId, polyline, destination, color and textColor.
   */
  private val vehicleIdAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "vehicleId")

  /**
   * Built from a parameterized List type with boxed Double elements, so the list is read as
   * List<Double>.
   */
  private val stopsRelativeToPolylineAdapter: JsonAdapter<List<Double>> =
      moshi.adapter<List<Double>>(Types.newParameterizedType(List::class.java, Double::class.javaObjectType),
      emptySet(), "stopsRelativeToPolyline")

  /**
   * Shared by startRelativeToPolyline and endRelativeToPolyline.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter<Double>(Double::class.java,
      emptySet(), "startRelativeToPolyline")

  /**
   * Shared by transportType and filterLevel.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
      "transportType")

  /**
   * Nullable, so a JSON null for lineName is accepted as null rather than rejected.
   */
  private val lineNameAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "lineName")

  /**
   * Cached after the first reflective lookup; volatile so other threads see the stored reference.
   */
  @Volatile
  private var constructorRef: Constructor<VehicleRouteInformation>? = null

  /**
   * Capacity 45 equals the length of the resulting text.
   */
  public override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("VehicleRouteInformation").append(')')
  }

  public override fun fromJson(reader: JsonReader): VehicleRouteInformation {
    var vehicleId: String? = null
    var polyline: String? = null
    var stopsRelativeToPolyline: List<Double>? = null
    // Placeholder for when the field is absent; its mask bit then stays set and the constructor
    // substitutes its own default.
    var startRelativeToPolyline: Double? = 0.0
    // Copies the 0.0 placeholder, not the 1.0 default; the value is passed but ignored by the
    // defaults constructor whenever bit 4 is still set.
    var endRelativeToPolyline: Double? = startRelativeToPolyline
    var destination: String? = null
    var transportType: Int? = null
    var lineName: String? = null
    var color: String? = null
    var textColor: String? = null
    var filterLevel: Int? = null
    // Only bits 3 and 4 are used, for startRelativeToPolyline and endRelativeToPolyline, matching
    // their parameter positions; a set bit means the declared default applies.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A name that repeats overwrites the earlier value, since each case just reassigns its
      // local.
      when (reader.selectName(options)) {
        0 -> {
            vehicleId = vehicleIdAdapter.fromJson(reader)
            if (vehicleId == null) {
                throw Util.unexpectedNull("vehicleId", "vehicleId", reader)
            }
        }
        1 -> {
            polyline = vehicleIdAdapter.fromJson(reader)
            if (polyline == null) {
                throw Util.unexpectedNull("polyline", "polyline", reader)
            }
        }
        2 -> {
            stopsRelativeToPolyline = stopsRelativeToPolylineAdapter.fromJson(reader)
            if (stopsRelativeToPolyline == null) {
                throw Util.unexpectedNull("stopsRelativeToPolyline", "stopsRelativeToPolyline",
                    reader)
            }
        }
        3 -> {
            startRelativeToPolyline = doubleAdapter.fromJson(reader)
            if (startRelativeToPolyline == null) {
                throw Util.unexpectedNull("startRelativeToPolyline", "startRelativeToPolyline",
                    reader)
            }
            mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
            endRelativeToPolyline = doubleAdapter.fromJson(reader)
            if (endRelativeToPolyline == null) {
                throw Util.unexpectedNull("endRelativeToPolyline", "endRelativeToPolyline", reader)
            }
            mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
            destination = vehicleIdAdapter.fromJson(reader)
            if (destination == null) {
                throw Util.unexpectedNull("destination", "destination", reader)
            }
        }
        6 -> {
            transportType = intAdapter.fromJson(reader)
            if (transportType == null) {
                throw Util.unexpectedNull("transportType", "transportType", reader)
            }
        }
        // No null check: both an explicit null and an absent lineName yield null.
        7 -> lineName = lineNameAdapter.fromJson(reader)
        8 -> {
            color = vehicleIdAdapter.fromJson(reader)
            if (color == null) {
                throw Util.unexpectedNull("color", "color", reader)
            }
        }
        9 -> {
            textColor = vehicleIdAdapter.fromJson(reader)
            if (textColor == null) {
                throw Util.unexpectedNull("textColor", "textColor", reader)
            }
        }
        10 -> {
            filterLevel = intAdapter.fromJson(reader)
            if (filterLevel == null) {
                throw Util.unexpectedNull("filterLevel", "filterLevel", reader)
            }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown names are skipped together with their values, so extra fields do not fail
          // parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe7 is -1 with bits 3 and 4 cleared, true only when both relative positions were read
    // and null-checked. For example, input with startRelativeToPolyline 0.2 but no end leaves
    // mask0 at 0xfffffff7. The reflective path then runs, and end becomes 1.0.
    if (mask0 == 0xffffffe7.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return VehicleRouteInformation(
        vehicleId = vehicleId ?: throw Util.missingProperty("vehicleId", "vehicleId", reader),
        polyline = polyline ?: throw Util.missingProperty("polyline", "polyline", reader),
        stopsRelativeToPolyline = stopsRelativeToPolyline ?: throw
            Util.missingProperty("stopsRelativeToPolyline", "stopsRelativeToPolyline", reader),
        startRelativeToPolyline = startRelativeToPolyline!!,
        endRelativeToPolyline = endRelativeToPolyline!!,
        destination = destination ?: throw Util.missingProperty("destination", "destination",
            reader),
        transportType = transportType ?: throw Util.missingProperty("transportType",
            "transportType", reader),
        lineName = lineName,
        color = color ?: throw Util.missingProperty("color", "color", reader),
        textColor = textColor ?: throw Util.missingProperty("textColor", "textColor", reader),
        filterLevel = filterLevel ?: throw Util.missingProperty("filterLevel", "filterLevel",
            reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (includes DefaultConstructorMarker)
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<VehicleRouteInformation> =
          this.constructorRef ?: VehicleRouteInformation::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, List::class.java, Double::class.javaPrimitiveType,
          Double::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              // Stores the constructor from the first lookup, so later calls skip
              // getDeclaredConstructor.
              this.constructorRef = it
          }
      // Arguments follow declaration order, then mask0 telling which defaults to apply, then null
      // in the DefaultConstructorMarker slot. Required values are checked left to right, so the
      // first missing one in parameter order is reported.
      return localConstructor.newInstance(
        vehicleId ?: throw Util.missingProperty("vehicleId", "vehicleId", reader),
        polyline ?: throw Util.missingProperty("polyline", "polyline", reader),
        stopsRelativeToPolyline ?: throw Util.missingProperty("stopsRelativeToPolyline",
            "stopsRelativeToPolyline", reader),
        startRelativeToPolyline,
        endRelativeToPolyline,
        destination ?: throw Util.missingProperty("destination", "destination", reader),
        transportType ?: throw Util.missingProperty("transportType", "transportType", reader),
        lineName,
        color ?: throw Util.missingProperty("color", "color", reader),
        textColor ?: throw Util.missingProperty("textColor", "textColor", reader),
        filterLevel ?: throw Util.missingProperty("filterLevel", "filterLevel", reader),
        mask0,
        null
      )
    }
  }

  /**
   * Writes all eleven fields in declaration order; whether a null lineName appears as null or is
   * dropped depends on the writer's serializeNulls setting.
   */
  public override fun toJson(writer: JsonWriter, value_: VehicleRouteInformation?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("vehicleId")
    vehicleIdAdapter.toJson(writer, value_.vehicleId)
    writer.name("polyline")
    vehicleIdAdapter.toJson(writer, value_.polyline)
    writer.name("stopsRelativeToPolyline")
    stopsRelativeToPolylineAdapter.toJson(writer, value_.stopsRelativeToPolyline)
    writer.name("startRelativeToPolyline")
    doubleAdapter.toJson(writer, value_.startRelativeToPolyline)
    writer.name("endRelativeToPolyline")
    doubleAdapter.toJson(writer, value_.endRelativeToPolyline)
    writer.name("destination")
    vehicleIdAdapter.toJson(writer, value_.destination)
    writer.name("transportType")
    intAdapter.toJson(writer, value_.transportType)
    writer.name("lineName")
    lineNameAdapter.toJson(writer, value_.lineName)
    writer.name("color")
    vehicleIdAdapter.toJson(writer, value_.color)
    writer.name("textColor")
    vehicleIdAdapter.toJson(writer, value_.textColor)
    writer.name("filterLevel")
    intAdapter.toJson(writer, value_.filterLevel)
    writer.endObject()
  }
}
