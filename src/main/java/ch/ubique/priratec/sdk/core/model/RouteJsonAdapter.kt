/*
 * Converts between JSON objects and Route with Moshi, field by field. fromJson matches each key
 * against the options table by index, decodes the value with the adapter for that property's type
 * and keeps it in a nullable local. A bit mask records which of the five list and flag properties
 * at indexes 11 to 15 were read. After the object closes, it calls Route's constructor directly
 * when all five were seen, and otherwise calls a reflectively found defaults constructor that is
 * cached on the adapter. toJson writes all seventeen keys back in the same order.
 */
package ch.ubique.priratec.sdk.core.model

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Every nested adapter is resolved from the given Moshi while the properties below are
 * initialized, so that Moshi must already be able to build adapters for Attribute, ServiceAlert
 * and IntermediateSection.
 */
class RouteJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Route>() {

    /**
     * selectName returns a key's position in this list, and fromJson's when branches and mask bits
     * depend on those positions. For example, "attributes" is at index 11 and maps to bit 0x800.
     * Reordering entries means renumbering both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "name",
        "infoName",
        "company",
        "companyName",
        "destination",
        "transportTypeIcon",
        "extendedRouteType",
        "tripId",
        "vehicleId",
        "color",
        "textColor",
        "attributes",
        "hasInfo",
        "hasTrouble",
        "hims",
        "sections",
        "occupancy"
    )

    /**
     * Shared by every non-nullable String property. The "name" argument only labels the adapter,
     * and fromJson checks each result for null itself.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "name"
    )

    /**
     * Shared by transportTypeIcon and extendedRouteType. fromJson rejects null results for both.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java,
        emptySet(),
        "transportTypeIcon"
    )

    /**
     * Resolves the same String type as stringAdapter but is typed as nullable, so a JSON null for
     * tripId is stored rather than rejected.
     */
    private val tripIdAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "tripId"
    )

    /**
     * Types.newParameterizedType builds List<Attribute> so that Moshi picks an element adapter for
     * Attribute.
     */
    private val attributesAdapter: JsonAdapter<List<Attribute>> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            Attribute::class.java
        ),
        emptySet(),
        "attributes"
    )

    /**
     * Shared by hasInfo and hasTrouble.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.java,
        emptySet(),
        "hasInfo"
    )

    private val serviceAlertsAdapter: JsonAdapter<List<ServiceAlert>> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            ServiceAlert::class.java
        ),
        emptySet(),
        "hims"
    )

    private val sectionsAdapter: JsonAdapter<List<IntermediateSection>> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            IntermediateSection::class.java
        ),
        emptySet(),
        "sections"
    )

    /**
     * Uses the boxed Float class so that occupancy may stay null.
     */
    private val floatAdapter: JsonAdapter<Float?> = moshi.adapter(
        Float::class.javaObjectType,
        emptySet(),
        "occupancy"
    )

    @Volatile
    private var constructorCache: Constructor<Route>? = null

    /**
     * Reads one object in a single pass. Values are collected first, and the Route is built only
     * after endObject, so key order in the JSON does not matter.
     */
    override fun fromJson(reader: JsonReader): Route {
        // Every local starts as null so that a key missing from the JSON can be told apart from
        // one that was read.
        var name: String? = null
        var infoName: String? = null
        var company: String? = null
        var companyName: String? = null
        var destination: String? = null
        var transportTypeIcon: Int? = null
        var extendedRouteType: Int? = null
        var tripId: String? = null
            var vehicleId: String? = null
        var color: String? = null
        var textColor: String? = null
        var attributes: List<Attribute>? = null
        // These start as false rather than null. When the key is absent, the value is still passed
        // into a primitive boolean slot of the defaults constructor, and reflection cannot unbox
        // null there. The bit that stays set makes the constructor ignore it.
        var hasInfo: Boolean? = false
        var hasTrouble: Boolean? = false
        var hims: List<ServiceAlert>? = null
        var sections: List<IntermediateSection>? = null
        var occupancy: Float? = null
        // -1 has every bit set. A set bit i tells the defaults constructor to use parameter i's
        // default, so a bit is cleared only when that property is actually read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A name that is not in options gives -1. An index gives the property to decode next.
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown keys are skipped with their whole value, nested objects included, so
                    // extra server fields are tolerated.
                    reader.skipName()
                    reader.skipValue()
                }

                // A key that is present with a null value fails here with Util.unexpectedNull. The
                // same key left out entirely is caught later by Util.missingProperty.
                0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "name",
                    "name",
                    reader
                )

                1 -> infoName = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull(
                        "infoName",
                        "infoName",
                        reader
                    )

                2 -> company = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "company",
                    "company",
                    reader
                )

                3 -> companyName = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull(
                        "companyName",
                        "companyName",
                        reader
                    )

                4 -> destination = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull(
                        "destination",
                        "destination",
                        reader
                    )

                5 -> transportTypeIcon = intAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull(
                        "transportTypeIcon",
                        "transportTypeIcon",
                        reader
                    )

                6 -> extendedRouteType = intAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull(
                        "extendedRouteType",
                        "extendedRouteType",
                        reader
                    )

                // tripId is the only String property that accepts null and has no mask bit, so
                // absent and null both leave it null.
                7 -> tripId = tripIdAdapter.fromJson(reader)

                8 -> vehicleId = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull(
                            "vehicleId",
                            "vehicleId",
                            reader
                        )

                9 -> color = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull(
                        "color",
                        "color",
                        reader
                    )

                10 -> textColor = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull(
                        "textColor",
                        "textColor",
                        reader
                    )

                11 -> {
                    attributes = attributesAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull(
                            "attributes",
                            "attributes",
                            reader
                        )
                    // 0x800 is 1 shl 11, which matches attributes at index 11. The bit is cleared
                    // only after a non-null value was stored.
                    mask0 = mask0 and 0x800.inv()
                }

                12 -> {
                    hasInfo = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "hasInfo",
                        "hasInfo",
                        reader
                    )
                    mask0 = mask0 and 0x1000.inv()
                }

                13 -> {
                    hasTrouble = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull(
                            "hasTrouble",
                            "hasTrouble",
                            reader
                        )
                    mask0 = mask0 and 0x2000.inv()
                }
                14 -> {
                    hims = serviceAlertsAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "hims",
                        "hims",
                        reader
                    )
                    mask0 = mask0 and 0x4000.inv()
                }
                15 -> {
                    sections = sectionsAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "sections",
                        "sections",
                        reader
                    )
                    mask0 = mask0 and 0x8000.inv()
                }

                // occupancy accepts null and has no mask bit. An absent key leaves it null in both
                // constructor paths.
                16 -> occupancy = floatAdapter.fromJson(reader)

            }
        }
        // If a key appears twice, the later value overwrites the earlier one, and its mask bit
        // simply stays cleared.
        reader.endObject()
        // Every defaulted parameter was read: call the primary constructor
        if (mask0 == -63489) {
            // -1 with bits 0x800 through 0x8000 cleared is -1 - 0xF800 = -63489. If "hims" is
            // absent, bit 14 (0x4000) stays set, so mask0 is -47105 and this branch is skipped.
            // The casts below cannot fail, because each bit is cleared only after its adapter
            // returned non-null.
            return Route(
                name = name ?: throw Util.missingProperty(
                    "name",
                    "name",
                    reader
                ),
                infoName = infoName ?: throw Util.missingProperty(
                    "infoName",
                    "infoName",
                    reader
                ),
                company = company ?: throw Util.missingProperty(
                    "company",
                    "company",
                    reader
                ),
                companyName = companyName ?:
                    throw Util.missingProperty(
                        "companyName",
                        "companyName",
                        reader
                    ),
                destination = destination ?:
                    throw Util.missingProperty(
                        "destination",
                        "destination",
                        reader
                    ),
                transportTypeIcon = transportTypeIcon ?:
                    throw Util.missingProperty(
                        "transportTypeIcon",
                        "transportTypeIcon",
                        reader
                    ),
                extendedRouteType = extendedRouteType ?:
                    throw Util.missingProperty(
                        "extendedRouteType",
                        "extendedRouteType",
                        reader
                    ),
                tripId = tripId,
                vehicleId = vehicleId ?:
                    throw Util.missingProperty(
                        "vehicleId",
                        "vehicleId",
                        reader
                    ),
                color = color ?:
                    throw Util.missingProperty(
                        "color",
                        "color",
                        reader
                    ),
                textColor = textColor ?:
                    throw Util.missingProperty(
                        "textColor",
                        "textColor",
                        reader
                    ),
                attributes = attributes as List<Attribute>,
                hasInfo = hasInfo as Boolean,
                hasTrouble = hasTrouble as Boolean,
                hims = hims as List<ServiceAlert>,
                sections = sections as List<IntermediateSection>,
                occupancy = occupancy
            )
        }

        // Some defaulted parameters were absent: use the synthetic defaults constructor
        @Suppress("UNCHECKED_CAST")
        val localConstructor = constructorCache ?: Route::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            String::class.java,
            String::class.java, // vehicle id
            String::class.java, // color
            String::class.java, // textColor
            List::class.java, // attributes
            Boolean::class.javaPrimitiveType, // hasInfo
            Boolean::class.javaPrimitiveType, // hasTrouble
            List::class.java, // hims
            List::class.java, // sections
            Float::class.javaObjectType,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorCache = it }
        // The parameter types passed to getDeclaredConstructor must match Route's constructor
        // exactly, followed by an Int mask and the marker; any mismatch fails at lookup. Required
        // properties are still checked with missingProperty. For each bit of mask0 that remains
        // set, the passed value is ignored and Route's own default is used.
        return localConstructor.newInstance(
            name ?: throw Util.missingProperty(
                "name",
                "name",
                reader
            ),
            infoName ?: throw Util.missingProperty(
                "infoName",
                "infoName",
                reader
            ),
            company ?: throw Util.missingProperty(
                "company",
                "company",
                reader
            ),
            companyName ?:
                throw Util.missingProperty(
                    "companyName",
                    "companyName",
                    reader
                ),
            destination ?:
                throw Util.missingProperty(
                    "destination",
                    "destination",
                    reader
                ),
            transportTypeIcon ?:
                throw Util.missingProperty(
                    "transportTypeIcon",
                    "transportTypeIcon",
                    reader
                ),
            extendedRouteType ?:
                throw Util.missingProperty(
                    "extendedRouteType",
                    "extendedRouteType",
                    reader
                ),
            tripId,
            vehicleId ?:
                throw Util.missingProperty(
                    "vehicleId",
                    "vehicleId",
                    reader
                ),
            color ?:
                throw Util.missingProperty(
                    "color",
                    "color",
                    reader
                ),
            textColor ?:
                throw Util.missingProperty(
                    "textColor",
                    "textColor",
                    reader
                ),
            attributes,
            hasInfo,
            hasTrouble,
            hims,
            sections,
            occupancy,
            mask0,  /* DefaultConstructorMarker */
            null
        )
    }

    /**
     * Nulls are rejected, so callers writing a nullable Route must wrap this adapter with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: Route?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes every property in the same key order as options, using the same adapters that
        // fromJson reads with, so the output can be decoded back into a Route.
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(
            writer,
            value_.name
        )
        writer.name("infoName")
        stringAdapter.toJson(
            writer,
            value_.infoName
        )
        writer.name("company")
        stringAdapter.toJson(
            writer,
            value_.company
        )
        writer.name("companyName")
        stringAdapter.toJson(
            writer,
            value_.companyName
        )
        writer.name("destination")
        stringAdapter.toJson(
            writer,
            value_.destination
        )
        writer.name("transportTypeIcon")
        intAdapter.toJson(
            writer,
            value_.transportTypeIcon
        )
        writer.name("extendedRouteType")
        intAdapter.toJson(
            writer,
            value_.extendedRouteType
        )
        // tripIdAdapter is used here because tripId may be null, unlike the String properties
        // around it.
        writer.name("tripId")
        tripIdAdapter.toJson(
            writer,
            value_.tripId
        )
        writer.name("vehicleId")
        stringAdapter.toJson(
            writer,
            value_.vehicleId
        )
        writer.name("color")
        stringAdapter.toJson(
            writer,
            value_.color
        )
        writer.name("textColor")
        stringAdapter.toJson(
            writer,
            value_.textColor
        )
        writer.name("attributes")
        attributesAdapter.toJson(
            writer,
            value_.attributes
        )
        writer.name("hasInfo")
        booleanAdapter.toJson(
            writer,
            value_.hasInfo
        )
        writer.name("hasTrouble")
        booleanAdapter.toJson(
            writer,
            value_.hasTrouble
        )
        writer.name("hims")
        serviceAlertsAdapter.toJson(
            writer,
            value_.hims
        )
        writer.name("sections")
        sectionsAdapter.toJson(
            writer,
            value_.sections
        )
        writer.name("occupancy")
        floatAdapter.toJson(
            writer,
            value_.occupancy
        )
        writer.endObject()
    }

    /**
     * The capacity 27 is exactly the length of "GeneratedJsonAdapter(Route)": 21 + 5 + 1.
     */
    override fun toString(): String {
        return buildString(27) {
            append("GeneratedJsonAdapter(")
            append("Route")
            append(')')
        }
    }
}
