/*
 * LocationJsonAdapter reads and writes Location as a JSON object with seven named fields, each
 * through a per-type Moshi adapter. While reading, `fromJson` records which optional fields
 * appeared in a bit mask. If all six optional fields appeared, it calls the primary constructor
 * directly. Otherwise it calls Location's default-argument constructor through reflection and
 * caches that constructor in `constructorRef`. `toJson` writes the same names in a fixed order.
 */
package ch.admin.swisstopo.net.model.location

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class LocationJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Location>() {
  /**
   * `selectName` returns the position of a name in this list, and `fromJson` matches on that
   * position. The list order and the `when` branches must therefore stay aligned.
   */
  private val options: Options = Options.of("lv95Coordinate", "id", "sharedLibFavDbId",
      "altitude", "label", "zoomLevel", "box")

  private val lv95CoordinateAdapter: JsonAdapter<Lv95Coordinate> =
      moshi.adapter(Lv95Coordinate::class.java, emptySet(), "lv95Coordinate")

  /**
   * Both `id` and `sharedLibFavDbId` are read and written through this one nullable Long adapter.
   */
  private val longAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "id")

  private val doubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "altitude")

  private val labelAdapter: JsonAdapter<Label?> = moshi.adapter(Label::class.java, emptySet(),
      "label")

  private val intAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "zoomLevel")

  private val listOfCoordinatesAdapter: JsonAdapter<List<Lv95Coordinate>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Lv95Coordinate::class.java),
          emptySet(), "box")

  /**
   * The constructor is looked up at most once per thread race. If two threads both look it up,
   * each gets the same constructor, so whichever write wins makes no difference.
   */
  @Volatile
  private var constructorRef: Constructor<Location>? = null

  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("Location").append(')')
  }

  override fun fromJson(reader: JsonReader): Location {
    // All bits start set. Bits 1 to 6 stand for `id` through `box`, and a bit is cleared when its
    // field's name is read.
    var mask = -1
    var lv95Coordinate: Lv95Coordinate? = null
    var id: Long? = null
    var sharedLibFavDbId: Long? = null
    var altitude: Double? = null
    var label: Label? = null
    var zoomLevel: Int? = null
    var box: List<Lv95Coordinate>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // lv95Coordinate
          lv95Coordinate = lv95CoordinateAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("lv95Coordinate", "lv95Coordinate", reader)
        }
        1 -> {
          // id
          id = longAdapter.fromJson(reader)
          // The bit is cleared even when the value is JSON null, because an explicit null counts
          // as present.
          mask = mask and 0x00000002.inv()
        }
        2 -> {
          // sharedLibFavDbId
          sharedLibFavDbId = longAdapter.fromJson(reader)
          mask = mask and 0x00000004.inv()
        }
        3 -> {
          // altitude
          altitude = doubleAdapter.fromJson(reader)
          mask = mask and 0x00000008.inv()
        }
        4 -> {
          // label
          label = labelAdapter.fromJson(reader)
          mask = mask and 0x00000010.inv()
        }
        5 -> {
          // zoomLevel
          zoomLevel = intAdapter.fromJson(reader)
          mask = mask and 0x00000020.inv()
        }
        6 -> {
          // box
          box = listOfCoordinatesAdapter.fromJson(reader)
          mask = mask and 0x00000040.inv()
        }
        -1 -> {
          // Names that are not in `options` give -1, and their values are skipped unread.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffff81 keeps only bit 0 and bits 7 and up set. It therefore means every bit from 1 to 6
    // was cleared, so no default is needed. Bit 0 is never cleared because `lv95Coordinate` has no
    // default.
    if (mask == 0xffffff81.toInt()) {
      // Every parameter with a default value was present, so the primary constructor is used
      return Location(
          lv95Coordinate = lv95Coordinate ?: throw Util.missingProperty("lv95Coordinate",
              "lv95Coordinate", reader),
          id = id,
          sharedLibFavDbId = sharedLibFavDbId,
          altitude = altitude,
          label = label,
          zoomLevel = zoomLevel,
          box = box,
      )
    }
    // The parameter types follow the seven properties, then an Int mask and the
    // default-constructor marker. Those last two let the constructor apply defaults for set bits.
    @Suppress("UNCHECKED_CAST")
    val localConstructor = this.constructorRef ?:
        Location::class.java.getDeclaredConstructor(
            Lv95Coordinate::class.java,
            Long::class.javaObjectType,
            Long::class.javaObjectType,
            Double::class.javaObjectType,
            Label::class.java,
            Int::class.javaObjectType,
            List::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { this.constructorRef = it }
    // Example: JSON with only `lv95Coordinate` and `id` leaves mask 0xfffffffd. That value differs
    // from 0xffffff81, so this call uses defaults for the other five fields.
    return localConstructor.newInstance(
        lv95Coordinate ?: throw Util.missingProperty("lv95Coordinate", "lv95Coordinate", reader),
        id,
        sharedLibFavDbId,
        altitude,
        label,
        zoomLevel,
        box,
        mask,
        null,
    )
  }

  override fun toJson(writer: JsonWriter, value: Location?) {
    // A null Location is rejected rather than written as JSON null.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("lv95Coordinate")
    lv95CoordinateAdapter.toJson(writer, value.lv95Coordinate)
    writer.name("id")
    longAdapter.toJson(writer, value.id)
    writer.name("sharedLibFavDbId")
    longAdapter.toJson(writer, value.sharedLibFavDbId)
    writer.name("altitude")
    doubleAdapter.toJson(writer, value.altitude)
    writer.name("label")
    labelAdapter.toJson(writer, value.label)
    writer.name("zoomLevel")
    intAdapter.toJson(writer, value.zoomLevel)
    writer.name("box")
    listOfCoordinatesAdapter.toJson(writer, value.box)
    writer.endObject()
  }
}
