/*
 * Reads and writes ImageModel as a JSON object with one key per property through Moshi. fromJson
 * matches keys against a precomputed options table and skips unknown keys. It rejects explicit
 * nulls for the four required properties and reports absent ones after the object ends. The two
 * defaulted properties are tracked in a bit mask: when both appeared the normal constructor is
 * called, otherwise a reflected constructor that takes the mask supplies the missing defaults.
 * toJson writes every property in declaration order.
 */
package ch.admin.swisstopo.geology

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ImageModelJsonAdapter(moshi: Moshi) : JsonAdapter<ImageModel>() {
    /**
     * selectName returns the index into this list, so this order fixes the branches of the when in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("imageUrl", "thumbnailBlurHash",
            "thumbnailUrl", "caption", "copyright", "currentness", "aspectRatio", "license", "licenseUrl")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "imageUrl")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "thumbnailBlurHash")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
            emptySet(), "aspectRatio")

    /**
     * Looked up by reflection on first need and then reused; volatile so other threads see the
     * stored reference.
     */
    @Volatile
    private var constructorRef: Constructor<ImageModel>? = null

    override fun toString(): String {
        return buildString(32) { append("GeneratedJsonAdapter(").append("ImageModel").append(')') }
    }

    override fun fromJson(reader: JsonReader): ImageModel? {
        var imageUrl: String? = null
        var thumbnailBlurHash: String? = null
        var thumbnailUrl: String? = null
        var caption: String? = null
        var copyright: String? = null
        var currentness: String? = null
        var aspectRatio: Double? = null
        var license: String? = null
        var licenseUrl: String? = null
        // All bits set means every defaulted parameter still needs its default; bit 7 stands for
        // license and bit 8 for licenseUrl, matching their parameter positions.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys are skipped with their values; a repeated key overwrites the earlier
            // value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    imageUrl = stringAdapter.fromJson(reader)
                    // An explicit JSON null for a required property fails here, while an absent
                    // one fails after the object ends with missingProperty.
                    if (imageUrl == null) {
                        throw Util.unexpectedNull("imageUrl", "imageUrl", reader)
                    }
                }
                1 -> {
                    thumbnailBlurHash = nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    thumbnailUrl = stringAdapter.fromJson(reader)
                    if (thumbnailUrl == null) {
                        throw Util.unexpectedNull("thumbnailUrl", "thumbnailUrl", reader)
                    }
                }
                3 -> {
                    caption = nullableStringAdapter.fromJson(reader)
                }
                4 -> {
                    copyright = stringAdapter.fromJson(reader)
                    if (copyright == null) {
                        throw Util.unexpectedNull("copyright", "copyright", reader)
                    }
                }
                5 -> {
                    currentness = nullableStringAdapter.fromJson(reader)
                }
                6 -> {
                    aspectRatio = doubleAdapter.fromJson(reader)
                    if (aspectRatio == null) {
                        throw Util.unexpectedNull("aspectRatio", "aspectRatio", reader)
                    }
                }
                7 -> {
                    // The bit is cleared even when the value is JSON null, because presence, not
                    // value, decides whether the default applies.
                    license = nullableStringAdapter.fromJson(reader)
                    // Clear the default bit: license was present
                    mask0 = mask0 and 0xFFFFFF7F.toInt()
                }
                8 -> {
                    licenseUrl = nullableStringAdapter.fromJson(reader)
                    // Clear the default bit: licenseUrl was present
                    mask0 = mask0 and 0xFFFFFEFF.toInt()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFE7F is all ones with bits 7 and 8 cleared, so it matches only when both license
        // and licenseUrl appeared and no default is needed.
        if (mask0 == 0xFFFFFE7F.toInt()) {
            return ImageModel(
                imageUrl = imageUrl ?: throw Util.missingProperty("imageUrl", "imageUrl", reader),
                thumbnailBlurHash = thumbnailBlurHash,
                thumbnailUrl = thumbnailUrl ?: throw Util.missingProperty("thumbnailUrl", "thumbnailUrl",
                        reader),
                caption = caption,
                copyright = copyright ?: throw Util.missingProperty("copyright", "copyright", reader),
                currentness = currentness,
                aspectRatio = aspectRatio ?: throw Util.missingProperty("aspectRatio", "aspectRatio",
                        reader),
                license = license,
                licenseUrl = licenseUrl
            )
        } else {
            // Example: if only license appeared the mask is 0xFFFFFEFF, so this path runs and
            // licenseUrl gets its default; the parameter list is the nine property types followed
            // by the Int mask and the marker type.
            val localConstructor = constructorRef ?:
                    ImageModel::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                            String::class.java, String::class.java, String::class.java, String::class.java,
                            Double::class.javaPrimitiveType, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
            // The trailing null fills the marker parameter, and mask0 tells the constructor which
            // parameters to replace with defaults.
            return localConstructor.newInstance(
                imageUrl ?: throw Util.missingProperty("imageUrl", "imageUrl", reader),
                thumbnailBlurHash,
                thumbnailUrl ?: throw Util.missingProperty("thumbnailUrl", "thumbnailUrl", reader),
                caption,
                copyright ?: throw Util.missingProperty("copyright", "copyright", reader),
                currentness,
                aspectRatio ?: throw Util.missingProperty("aspectRatio", "aspectRatio", reader),
                license,
                licenseUrl,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ImageModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Optional properties go through the nullable adapter, so a null one is written as JSON
        // null or dropped according to the writer's null setting.
        writer.beginObject()
        writer.name("imageUrl")
        stringAdapter.toJson(writer, value_.imageUrl)
        writer.name("thumbnailBlurHash")
        nullableStringAdapter.toJson(writer, value_.thumbnailBlurHash)
        writer.name("thumbnailUrl")
        stringAdapter.toJson(writer, value_.thumbnailUrl)
        writer.name("caption")
        nullableStringAdapter.toJson(writer, value_.caption)
        writer.name("copyright")
        stringAdapter.toJson(writer, value_.copyright)
        writer.name("currentness")
        nullableStringAdapter.toJson(writer, value_.currentness)
        writer.name("aspectRatio")
        doubleAdapter.toJson(writer, value_.aspectRatio)
        writer.name("license")
        nullableStringAdapter.toJson(writer, value_.license)
        writer.name("licenseUrl")
        nullableStringAdapter.toJson(writer, value_.licenseUrl)
        writer.endObject()
    }
}
