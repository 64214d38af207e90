package ch.admin.swisstopo.poi.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LandmarkImageJsonAdapter(moshi: Moshi) :
    JsonAdapter<LandmarkImage>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id",
      "url",
      "thumbnailUrl",
      "copyright",
      "license",
      "licenseUrl"
  )
  /**
   * This one adapter reads id, url and thumbnailUrl. A JSON null can still come back as null here,
   * which is why each required branch checks for it.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")
  /**
   * Despite its name, this adapter also reads and writes license and licenseUrl.
   */
  private val copyrightAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "copyright")

  override fun fromJson(reader: JsonReader): LandmarkImage {
    reader.beginObject()
    var id: String? = null
    var url: String? = null
    var thumbnailUrl: String? = null
    var copyright: String? = null
    var license: String? = null
    var licenseUrl: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = stringAdapter.fromJson(reader)
          // {"id": null} fails here with an unexpected-null error, before the rest of the object
          // is read.
          if (id == null) {
            throw Util.unexpectedNull("id", "id", reader)
          }
        }
        1 -> {
          url = stringAdapter.fromJson(reader)
          if (url == null) {
            throw Util.unexpectedNull("url", "url", reader)
          }
        }
        2 -> {
          thumbnailUrl = stringAdapter.fromJson(reader)
          if (thumbnailUrl == null) {
            throw Util.unexpectedNull("thumbnailUrl", "thumbnailUrl", reader)
          }
        }
        3 -> copyright = copyrightAdapter.fromJson(reader)
        4 -> license = copyrightAdapter.fromJson(reader)
        5 -> licenseUrl = copyrightAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value as well keeps the reader positioned at the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Absent required names are caught here. For example, {"url":"a","thumbnailUrl":"b"} reaches
    // this point with id null and throws a missing-property error.
    return LandmarkImage(
        id = id ?:
            throw Util.missingProperty("id", "id", reader),
        url = url ?:
            throw Util.missingProperty("url", "url", reader),
        thumbnailUrl = thumbnailUrl ?:
            throw Util.missingProperty("thumbnailUrl", "thumbnailUrl", reader),
        copyright = copyright,
        license = license,
        licenseUrl = licenseUrl
    )
  }

  override fun toJson(writer: JsonWriter, value_: LandmarkImage?) {
    // Writing a null image is refused here, so callers that need JSON null must use a null-safe
    // wrapper.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.name("thumbnailUrl")
    stringAdapter.toJson(writer, value_.thumbnailUrl)
    writer.name("copyright")
    copyrightAdapter.toJson(writer, value_.copyright)
    writer.name("license")
    copyrightAdapter.toJson(writer, value_.license)
    writer.name("licenseUrl")
    copyrightAdapter.toJson(writer, value_.licenseUrl)
    writer.endObject()
  }

  override fun toString(): String {
    return "GeneratedJsonAdapter(LandmarkImage)"
  }
}
