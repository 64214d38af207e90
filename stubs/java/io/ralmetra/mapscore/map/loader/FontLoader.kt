// Stand-in for the absent map engine: the loader of the map's label fonts. It keeps each font added with addFont (its BMFont-style JSON description and its glyph atlas image), by face name.
package io.ralmetra.mapscore.map.loader

import android.content.Context
import android.graphics.Bitmap
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import io.ralmetra.mapscore.shared.map.loader.FontLoaderInterface

open class FontLoader(
    protected val context: Context,
    /** Screen density; the glyph metrics are in atlas pixels. */
    val density: Float,
) : FontLoaderInterface() {

    /** A font: its description and its atlas. */
    class Font(val data: FontDataJson, val image: Bitmap)

    private val fonts = LinkedHashMap<String, Font>()

    private val fontAdapter: JsonAdapter<FontDataJson> = Moshi.Builder()
        .add(FontInfoData::class.java, FontInfoDataAdapter)
        .build()
        .adapter(FontDataJson::class.java)

    /** Adds a font from its JSON description and its atlas image. */
    fun addFont(json: String, image: Bitmap) {
        val data = fontAdapter.fromJson(json) ?: throw IllegalArgumentException("Empty font description")
        synchronized(fonts) { fonts[data.info.face] = Font(data, image) }
    }

    /** The font with this face name, or null. */
    fun getFont(name: String): Font? = synchronized(fonts) { fonts[name] }

    @JsonClass(generateAdapter = true)
    data class DistanceFieldData(val fieldType: String, val distanceRange: Int)

    @JsonClass(generateAdapter = true)
    data class FontCommonData(
        val lineHeight: Int,
        val base: Int,
        val scaleW: Int,
        val scaleH: Int,
        val pages: Int,
        val packed: Int,
        val alphaChnl: Int,
        val redChnl: Int,
        val blueChnl: Int,
        val greenChnl: Int,
        val kernings: List<Int>? = null,
    )

    @JsonClass(generateAdapter = true)
    data class FontGlyphJsonData(
        val id: Int,
        val index: Int,
        val char: String,
        val width: Int,
        val height: Int,
        val xoffset: Int,
        val yoffset: Int,
        val xadvance: Int,
        val chnl: Int,
        val x: Int,
        val y: Int,
    )

    /** The "info" block: the face name and its size; other keys are skipped. */
    data class FontInfoData(val face: String, val size: Int)

    @JsonClass(generateAdapter = true)
    data class FontDataJson(
        val chars: List<FontGlyphJsonData>,
        val pages: List<String>,
        val info: FontInfoData,
        val common: FontCommonData,
        val distanceField: DistanceFieldData,
    )

    private object FontInfoDataAdapter : JsonAdapter<FontInfoData>() {
        private val options = JsonReader.Options.of("face", "size")

        override fun fromJson(reader: JsonReader): FontInfoData {
            var face: String? = null
            var size = 0
            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.selectName(options)) {
                    0 -> face = reader.nextString()
                    1 -> size = reader.nextInt()
                    else -> {
                        reader.skipName()
                        reader.skipValue()
                    }
                }
            }
            reader.endObject()
            return FontInfoData(face ?: throw IllegalArgumentException("Font info without face"), size)
        }

        override fun toJson(writer: JsonWriter, value: FontInfoData?) {
            if (value == null) {
                writer.nullValue()
                return
            }
            writer.beginObject()
            writer.name("face").value(value.face)
            writer.name("size").value(value.size.toLong())
            writer.endObject()
        }
    }
}
