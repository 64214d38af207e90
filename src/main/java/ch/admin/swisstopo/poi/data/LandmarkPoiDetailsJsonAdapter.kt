/*
 * Converts LandmarkPoiDetails to and from JSON with Moshi. landmarkId and images are required, and
 * description, glacierId and glacierFactsheetUrl are optional. Each image in the list is read by
 * the adapter Moshi supplies for LandmarkImage, so one bad image fails the whole details object.
 * As in the other adapters, required fields are checked both when a JSON null is read and after
 * the object closes. toJson writes all five names in order.
 */
package ch.admin.swisstopo.poi.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class LandmarkPoiDetailsJsonAdapter(moshi: Moshi) : JsonAdapter<LandmarkPoiDetails>() {
  /**
   * The index of each name here must match its branch in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("landmarkId",
      "description",
      "images",
      "glacierId",
      "glacierFactsheetUrl")
  private val landmarkIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "landmarkId")
  /**
   * The map's value type is non-null String, unlike the maps in InformationPoiDetails.
   */
  private val mapAdapter: JsonAdapter<Map<String, String>?> =
      moshi.adapter(Types.newParameterizedType(MutableMap::class.java, String::class.java,
      String::class.java), emptySet(), "description")
  /**
   * Moshi resolves this to a list adapter that delegates each element to the LandmarkImage
   * adapter.
   */
  private val imagesAdapter: JsonAdapter<List<LandmarkImage>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      LandmarkImage::class.java),
      emptySet(), "images")
  /**
   * Also reads and writes glacierFactsheetUrl.
   */
  private val glacierIdAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "glacierId")

  override fun fromJson(reader: JsonReader): LandmarkPoiDetails {
    reader.beginObject()
    var landmarkId: String? = null
    var description: Map<String, String>? = null
    var images: List<LandmarkImage>? = null
    var glacierId: String? = null
    var glacierFactsheetUrl: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          landmarkId = landmarkIdAdapter.fromJson(reader)
          if (landmarkId == null) {
            throw Util.unexpectedNull("landmarkId", "landmarkId", reader)
          }
        }
        1 -> description = mapAdapter.fromJson(reader)
        2 -> {
          images = imagesAdapter.fromJson(reader)
          // An explicit JSON null for images fails here, while an empty array [] is accepted as an
          // empty list.
          if (images == null) {
            throw Util.unexpectedNull("images", "images", reader)
          }
        }
        3 -> glacierId = glacierIdAdapter.fromJson(reader)
        4 -> glacierFactsheetUrl = glacierIdAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An object without a landmarkId or images name throws here, once the whole object has been
    // consumed.
    return LandmarkPoiDetails(
        landmarkId = landmarkId ?:
            throw Util.missingProperty("landmarkId", "landmarkId", reader),
        description = description,
        images = images ?:
            throw Util.missingProperty("images", "images", reader),
        glacierId = glacierId,
        glacierFactsheetUrl = glacierFactsheetUrl
    )
  }

  override fun toJson(writer: JsonWriter, value_: LandmarkPoiDetails?) {
    // A null value is rejected here rather than written as JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("landmarkId")
    landmarkIdAdapter.toJson(writer, value_.landmarkId)
    writer.name("description")
    mapAdapter.toJson(writer, value_.description)
    writer.name("images")
    imagesAdapter.toJson(writer, value_.images)
    writer.name("glacierId")
    glacierIdAdapter.toJson(writer, value_.glacierId)
    writer.name("glacierFactsheetUrl")
    glacierIdAdapter.toJson(writer, value_.glacierFactsheetUrl)
    writer.endObject()
  }

  override fun toString(): String {
    return "GeneratedJsonAdapter(LandmarkPoiDetails)"
  }
}
