/*
 * Converts PoiDetails to and from JSON with Moshi. fromJson reads the object once, passes each
 * known key to the delegate adapter for that property's type, and records in mask0 which of the
 * ten keys were seen. It calls the constructor directly only if all ten appeared. Otherwise it
 * calls Kotlin's synthetic defaults constructor, found by reflection and cached, so unseen
 * properties take their defaults. toJson writes the ten properties back in declaration order.
 */
package ch.admin.swisstopo.poi.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class PoiDetailsJsonAdapter(moshi: Moshi) : JsonAdapter<PoiDetails>() {
    /**
     * Positions here are the numbers used in fromJson's when. Key i also owns bit i of mask0, from
     * 1 for mapPoiClass up to 512 for garrinor.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "mapPoiClass",
        "mapPoiSubClass",
        "apiId",
        "lodging",
        "weatherId",
        "currentWeather",
        "information",
        "landmark",
        "bathingArea",
        "garrinor",
    )

    /**
     * Shared by mapPoiClass and mapPoiSubClass.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, setOf(),
        "mapPoiClass",
    )

    /**
     * The boxed Long type lets this adapter return null, matching the nullable apiId;
     * integerAdapter does the same for weatherId.
     */
    private val longAdapter: JsonAdapter<Long?> = moshi.adapter(
        Long::class.javaObjectType, setOf(),
        "apiId",
    )

    /**
     * This and the other nested detail objects down to garrinor are parsed by the adapters moshi
     * supplies for their types, and any exception those adapters throw ends this parse as well.
     */
    private val lodgingAdapter: JsonAdapter<LodgingPoiDetails?> = moshi.adapter(
        LodgingPoiDetails::class.java, setOf(),
        "lodging",
    )

    private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType, setOf(),
        "weatherId",
    )

    private val currentWeatherAdapter: JsonAdapter<CurrentWeather?> = moshi.adapter(
        CurrentWeather::class.java, setOf(),
        "currentWeather",
    )

    private val informationAdapter: JsonAdapter<InformationPoiDetails?> = moshi.adapter(
        InformationPoiDetails::class.java, setOf(),
        "information",
    )

    private val landmarkAdapter: JsonAdapter<LandmarkPoiDetails?> = moshi.adapter(
        LandmarkPoiDetails::class.java, setOf(),
        "landmark",
    )

    private val bathingAreaAdapter: JsonAdapter<BathingAreaPoiDetails?> = moshi.adapter(
        BathingAreaPoiDetails::class.java, setOf(),
        "bathingArea",
    )
    private val garrinorAdapter: JsonAdapter<GarrinorPoiDetails?> =
        moshi.adapter(GarrinorPoiDetails::class.java, setOf(), "garrinor")

    @Volatile
    private var cachedConstructor: Constructor<PoiDetails>? = null

    override fun fromJson(reader: JsonReader): PoiDetails {
        var mapPoiClass: String? = null
        var mapPoiSubClass: String? = null
        var apiId: Long? = null
        var lodging: LodgingPoiDetails? = null
        var weatherId: Int? = null
        var currentWeather: CurrentWeather? = null
        var information: InformationPoiDetails? = null
        var landmark: LandmarkPoiDetails? = null
        var bathingArea: BathingAreaPoiDetails? = null
        var garrinor: GarrinorPoiDetails? = null
        // Starts with all bits set. Clearing bit i marks key i as seen, and a bit that is still
        // set tells the synthetic constructor to use that parameter's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    mapPoiClass = stringAdapter.fromJson(reader)
                    // Every branch clears its bit even when the value reads as null, so an
                    // explicit null is passed as read. A repeated key overwrites the variable and
                    // leaves the bit cleared.
                    mask0 = mask0 and (1.inv())
                }

                1 -> {
                    mapPoiSubClass = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (2.inv())
                }

                2 -> {
                    apiId = longAdapter.fromJson(reader)
                    mask0 = mask0 and (4.inv())
                }

                3 -> {
                    lodging = lodgingAdapter.fromJson(reader)
                    mask0 = mask0 and (8.inv())
                }

                4 -> {
                    weatherId = integerAdapter.fromJson(reader)
                    mask0 = mask0 and (16.inv())
                }

                5 -> {
                    currentWeather = currentWeatherAdapter.fromJson(reader)
                    mask0 = mask0 and (32.inv())
                }

                6 -> {
                    information = informationAdapter.fromJson(reader)
                    mask0 = mask0 and (64.inv())
                }

                7 -> {
                    landmark = landmarkAdapter.fromJson(reader)
                    mask0 = mask0 and (128.inv())
                }

                8 -> {
                    bathingArea = bathingAreaAdapter.fromJson(reader)
                    mask0 = mask0 and (256.inv())
                }

                9 -> {
                    garrinor = garrinorAdapter.fromJson(reader)
                    mask0 = mask0 and (512.inv())
                }

                -1 -> {
                    // Unknown keys are skipped together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with bits 0 to 9 cleared is -1024, so only an object holding all ten keys takes the
        // direct constructor call.
        if (mask0 == -1024) {
            @Suppress("UNCHECKED_CAST") return PoiDetails(
                mapPoiClass = mapPoiClass,
                mapPoiSubClass = mapPoiSubClass,
                apiId = apiId,
                lodging = lodging,
                weatherId = weatherId,
                currentWeather = currentWeather,
                information = information,
                landmark = landmark,
                bathingArea = bathingArea,
                garrinor = garrinor,
            )
        } else {
            // Any missing key lands here. For example, with only mapPoiClass and apiId present,
            // mask0 is -1 minus 1 minus 4, which is -6, so the other eight parameters take their
            // null defaults.
            @Suppress("UNCHECKED_CAST") var localConstructor = cachedConstructor
            if (localConstructor == null) {
                // Mirrors the constructor Kotlin generates for defaults: the ten parameter types,
                // with nullable primitives as boxed classes, then the int mask and the marker. It
                // must track the data class, or getDeclaredConstructor throws
                // NoSuchMethodException.
                val constructorProperties = arrayOf(
                    String::class.java,
                    String::class.java,
                    Long::class.javaObjectType,
                    LodgingPoiDetails::class.java,
                    Int::class.javaObjectType,
                    CurrentWeather::class.java,
                    InformationPoiDetails::class.java,
                    LandmarkPoiDetails::class.java,
                    BathingAreaPoiDetails::class.java,
                    GarrinorPoiDetails::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                )
                localConstructor = PoiDetails::class.java.getDeclaredConstructor(*constructorProperties)
                this.cachedConstructor = localConstructor
            }
            // Argument order matches the array, and the trailing null fills the marker slot.
            return localConstructor.newInstance(
                mapPoiClass,
                mapPoiSubClass,
                apiId,
                lodging,
                weatherId,
                currentWeather,
                information,
                landmark,
                bathingArea,
                garrinor,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: PoiDetails?) {
        // Null is rejected rather than written; wrapping this adapter with nullSafe() is how nulls
        // get handled.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All ten names are written in declaration order, and whether null values show up depends
        // on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("mapPoiClass")
        stringAdapter.toJson(writer, value.mapPoiClass)
        writer.name("mapPoiSubClass")
        stringAdapter.toJson(writer, value.mapPoiSubClass)
        writer.name("apiId")
        longAdapter.toJson(writer, value.apiId)
        writer.name("lodging")
        lodgingAdapter.toJson(writer, value.lodging)
        writer.name("weatherId")
        integerAdapter.toJson(writer, value.weatherId)
        writer.name("currentWeather")
        currentWeatherAdapter.toJson(writer, value.currentWeather)
        writer.name("information")
        informationAdapter.toJson(writer, value.information)
        writer.name("landmark")
        landmarkAdapter.toJson(writer, value.landmark)
        writer.name("bathingArea")
        bathingAreaAdapter.toJson(writer, value.bathingArea)
        writer.name("garrinor")
        garrinorAdapter.toJson(writer, value.garrinor)
        writer.endObject()
    }

    override fun toString(): String {
        // 32 is the exact length of the resulting text.
        return buildString(32) {
            append("GeneratedJsonAdapter(").append("PoiDetails").append(')')
        }
    }
}
