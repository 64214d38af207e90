/*
 * Converts LodgingPoiDetails to and from JSON with Moshi. fromJson reads the object once and
 * routes each known key, by its index in options, to one of four shared delegate adapters. If
 * hutGuardian was present it builds the result through the plain constructor; otherwise it uses
 * Kotlin's synthetic defaults constructor, which it finds by reflection and caches. toJson writes
 * the twelve properties back in declaration order. The order of options, the when branches and the
 * reflective parameter array must all stay in step with the data class.
 */
package ch.admin.swisstopo.poi.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import app.transport.model.OpeningStatus

internal class LodgingPoiDetailsJsonAdapter(moshi: Moshi) : JsonAdapter<LodgingPoiDetails>() {
    /**
     * selectName yields a key's position in this list, or -1 for any other key, and the when
     * branches in fromJson are numbered by these positions.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("hutGuardian",
        "displayName",
        "description",
        "opentext",
        "url",
        "tel",
        "hrsLink",
        "sleeps",
        "emergencyShelter",
        "catering",
        "opening",
        "dailyOpening",
    )

    /**
     * Shared by hutGuardian, url, tel and hrsLink, just as mapStringAdapter serves the three maps
     * and listAdapter the three OpeningStatus lists.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, setOf(),
        "hutGuardian")

    private val mapStringAdapter: JsonAdapter<Map<String, String>?> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java),
            setOf(), "displayName")

    /**
     * Built for the primitive int type, to match the non-null Int properties sleeps and
     * emergencyShelter.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, setOf(),
        "sleeps")

    private val listAdapter: JsonAdapter<List<OpeningStatus>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, OpeningStatus::class.java), setOf(),
            "catering")

    @Volatile
    private var cachedConstructor: Constructor<LodgingPoiDetails>? = null

    override fun fromJson(reader: JsonReader): LodgingPoiDetails {
        var hutGuardian: String? = null
        var displayName: Map<String, String>? = null
        var description: Map<String, String>? = null
        var opentext: Map<String, String>? = null
        var url: String? = null
        var tel: String? = null
        var hrsLink: String? = null
        var sleeps: Int? = null
        var emergencyShelter: Int? = null
        var catering: List<OpeningStatus>? = null
        var opening: List<OpeningStatus>? = null
        var dailyOpening: List<OpeningStatus>? = null
        // Bit 0 stands for hutGuardian, the only parameter with a default, and while it is set the
        // synthetic constructor uses that default. Starting from -1 sets every bit, but the other
        // bits select nothing because no other parameter has a default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    hutGuardian = stringAdapter.fromJson(reader)
                    // -1 and not 1 gives -2, so a hutGuardian key is passed through as read rather
                    // than defaulted, even when its value reads as null.
                    mask0 = mask0 and (1.inv())
                }
                1 -> displayName = mapStringAdapter.fromJson(reader)
                2 -> description = mapStringAdapter.fromJson(reader)
                3 -> opentext = mapStringAdapter.fromJson(reader)
                4 -> url = stringAdapter.fromJson(reader)
                5 -> tel = stringAdapter.fromJson(reader)
                6 -> hrsLink = stringAdapter.fromJson(reader)
                7 -> {
                    sleeps = intAdapter.fromJson(reader)
                    // A null read is rejected here, while an absent key is caught only when the
                    // object is built below.
                    if (sleeps == null) {
                        throw Util.unexpectedNull("sleeps", "sleeps", reader)
                    }
                }
                8 -> {
                    emergencyShelter = intAdapter.fromJson(reader)
                    if (emergencyShelter == null) {
                        throw Util.unexpectedNull("emergencyShelter",
                            "emergencyShelter",
                            reader)
                    }
                }
                9 -> catering = listAdapter.fromJson(reader)
                10 -> opening = listAdapter.fromJson(reader)
                11 -> dailyOpening = listAdapter.fromJson(reader)
                -1 -> {
                    // Keys not in options are skipped together with their values, so extra fields
                    // in the input are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -2 means hutGuardian was seen, so every argument is known and the constructor is called
        // without reflection. For example, {"hutGuardian":"A","sleeps":4,"emergencyShelter":0}
        // ends here.
        if (mask0 == -2) {
            @Suppress("UNCHECKED_CAST") return LodgingPoiDetails(
                hutGuardian = hutGuardian,
                displayName = displayName,
                description = description,
                opentext = opentext,
                url = url,
                tel = tel,
                hrsLink = hrsLink,
                sleeps = sleeps ?: throw Util.missingProperty("sleeps", "sleeps", reader),
                emergencyShelter = emergencyShelter ?: throw Util.missingProperty("emergencyShelter",
                    "emergencyShelter",
                    reader),
                catering = catering,
                opening = opening,
                dailyOpening = dailyOpening
            )
        } else {
            // Reached when mask0 is still -1. For example, {"sleeps":4,"emergencyShelter":0} lands
            // here and hutGuardian takes its default of null.
            @Suppress("UNCHECKED_CAST") var localConstructor = cachedConstructor
            if (localConstructor == null) {
                // Lists the twelve declared parameter types, then the int mask and the
                // DefaultConstructorMarker of Kotlin's defaults constructor. If the data class
                // changes its parameters this array must follow, or getDeclaredConstructor throws
                // NoSuchMethodException.
                val constructorProperties = arrayOf(String::class.java,
                    Map::class.java,
                    Map::class.java,
                    Map::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    List::class.java,
                    List::class.java,
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
                localConstructor = LodgingPoiDetails::class.java.getDeclaredConstructor(*constructorProperties)
                this.cachedConstructor = localConstructor
            }
            // Arguments follow the array's order, with null filling the marker slot. sleeps and
            // emergencyShelter are checked for absence on both paths.
            return localConstructor.newInstance(hutGuardian,
                displayName,
                description,
                opentext,
                url,
                tel,
                hrsLink,
                sleeps
                    ?: throw Util.missingProperty("sleeps",
                        "sleeps",
                        reader),
                emergencyShelter
                    ?: throw Util.missingProperty("emergencyShelter",
                        "emergencyShelter",
                        reader),
                catering,
                opening,
                dailyOpening,
                mask0,
                null)
        }
    }

    override fun toJson(writer: JsonWriter, value: LodgingPoiDetails?) {
        // A null value is rejected instead of being written as JSON null; null support comes from
        // wrapping this adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Whether a null property still appears in the output depends on the writer's
        // serializeNulls setting.
        writer.beginObject()
        writer.name("hutGuardian")
        stringAdapter.toJson(writer, value.hutGuardian)
        writer.name("displayName")
        mapStringAdapter.toJson(writer, value.displayName)
        writer.name("description")
        mapStringAdapter.toJson(writer, value.description)
        writer.name("opentext")
        mapStringAdapter.toJson(writer, value.opentext)
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.name("tel")
        stringAdapter.toJson(writer, value.tel)
        writer.name("hrsLink")
        stringAdapter.toJson(writer, value.hrsLink)
        writer.name("sleeps")
        intAdapter.toJson(writer, value.sleeps)
        writer.name("emergencyShelter")
        intAdapter.toJson(writer, value.emergencyShelter)
        writer.name("catering")
        listAdapter.toJson(writer, value.catering)
        writer.name("opening")
        listAdapter.toJson(writer, value.opening)
        writer.name("dailyOpening")
        listAdapter.toJson(writer, value.dailyOpening)
        writer.endObject()
    }

    override fun toString(): String {
        // 39 is the exact length of the text built.
        return buildString(39) {
            append("GeneratedJsonAdapter(").append("LodgingPoiDetails").append(')')
        }
    }
}
