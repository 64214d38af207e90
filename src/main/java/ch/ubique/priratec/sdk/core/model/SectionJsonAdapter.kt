/*
 * Converts between JSON objects and Section with Moshi. fromJson matches each key by its index in
 * options, decodes it into a nullable local and tracks with one mask bit whether "hints" was read.
 * The Section is then built either through its primary constructor or through a cached reflective
 * defaults constructor that supplies hints' default. from, to and type are required, hints may be
 * absent but not null, and every other property accepts null or absence. toJson writes all
 * thirteen keys in the same order.
 */
package ch.ubique.priratec.sdk.core.model

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import model.SectionType

/**
 * The given Moshi must be able to build adapters for Checkpoint, Route, SectionType, Hint and
 * ElevationProfile, because all of them are resolved while the properties below are initialized.
 */
class SectionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Section>() {

    /**
     * The position of each name is the branch number in fromJson. "hints" sits at index 11, which
     * is why its mask bit is 0x800.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "from",
        "to",
        "route",
        "distance",
        "polyline",
        "prePolyline",
        "postPolyline",
        "publibikeNetwork",
        "rentalServiceName",
        "mobilityCarAvailableUntil",
        "type",
        "hints",
        "elevationProfile"
    )

    /**
     * Shared by both from and to, and fromJson rejects null for both.
     */
    private val fromAdapter: JsonAdapter<Checkpoint> = moshi.adapter(
        Checkpoint::class.java,
        emptySet(),
        "from"
    )

    /**
     * Route is nullable here, so a JSON null or a missing "route" yields a Section without a
     * route.
     */
    private val routeAdapter: JsonAdapter<Route?> = moshi.adapter(
        Route::class.java,
        emptySet(),
        "route"
    )

    /**
     * Uses boxed Integer so that distance may be null.
     */
    private val distanceAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(),
        "distance"
    )

    /**
     * Shared by polyline, prePolyline, postPolyline, publibikeNetwork and rentalServiceName, all
     * of which accept null.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "polyline"
    )

    /**
     * Uses boxed Long so that mobilityCarAvailableUntil may be null.
     */
    private val longAdapter: JsonAdapter<Long?> = moshi.adapter(
        Long::class.javaObjectType,
        emptySet(),
        "mobilityCarAvailableUntil"
    )

    private val typeAdapter: JsonAdapter<SectionType> = moshi.adapter(
        SectionType::class.java,
        emptySet(),
        "type"
    )

    /**
     * Types.newParameterizedType builds List<Hint> so that Moshi picks an element adapter for
     * Hint.
     */
    private val hintsAdapter: JsonAdapter<List<Hint>> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            Hint::class.java
        ),
        emptySet(),
        "hints"
    )

    private val elevationProfileAdapter: JsonAdapter<ElevationProfile?> = moshi.adapter(
        ElevationProfile::class.java,
        emptySet(),
        "elevationProfile"
    )

    @Volatile
    private var constructorCache: Constructor<Section>? = null

    /**
     * Reads one object in a single pass and builds the Section only after endObject, so key order
     * in the JSON does not matter.
     */
    override fun fromJson(reader: JsonReader): Section {
        var from: Checkpoint? = null
        var to: Checkpoint? = null
        var route: Route? = null
        var distance: Int? = null
        var polyline: String? = null
        var prePolyline: String? = null
        var postPolyline: String? = null
        var publibikeNetwork: String? = null
        var rentalServiceName: String? = null
        var mobilityCarAvailableUntil: Long? = null
        var type: SectionType? = null
        var hints: List<Hint>? = null
        var elevationProfile : ElevationProfile? = null
        // Starts with every bit set. Only bit 11 is ever cleared, because hints is the only
        // parameter with a default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Keys that are not in options are skipped together with their whole value.
                    reader.skipName()
                    reader.skipValue()
                }

                // A present but null "from" fails here with Util.unexpectedNull. A missing "from"
                // fails later with Util.missingProperty.
                0 -> from = fromAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "from",
                    "from",
                    reader
                )

                1 -> to = fromAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "to",
                    "to",
                    reader
                )

                // These properties accept null and have no mask bit, so absent and null give the
                // same result.
                2 -> route = routeAdapter.fromJson(reader)
                3 -> distance = distanceAdapter.fromJson(reader)
                4 -> polyline = stringAdapter.fromJson(reader)
                5 -> prePolyline = stringAdapter.fromJson(reader)
                6 -> postPolyline = stringAdapter.fromJson(reader)
                7 -> publibikeNetwork = stringAdapter.fromJson(reader)
                8 -> rentalServiceName = stringAdapter.fromJson(reader)
                9 -> mobilityCarAvailableUntil = longAdapter.fromJson(reader)
                // type is required. Null fails here, and absence fails after endObject.
                10 -> type = typeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "type",
                    "type",
                    reader
                )
                11 -> {
                    // -0x801 equals 0x800.inv(), so this clears bit 11 only once hints is
                    // non-null. An explicit null fails instead of falling back to the default.
                    hints = hintsAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "hints",
                        "hints",
                        reader
                    )
                    // $mask = $mask and 0x00000800.inv()
                    mask0 = mask0 and -0x801
                }
                12 -> elevationProfile = elevationProfileAdapter.fromJson(reader)
            }
        }
        // A duplicated key keeps its last value.
        reader.endObject()
        // Every defaulted parameter was read: call the primary constructor
        if (mask0 == -2049) {
            // -1 with bit 0x800 cleared is -2049, so this path runs only when "hints" was read.
            // The cast cannot fail, because the bit is cleared only after a non-null assignment.
            return Section(
                from = from ?: throw Util.missingProperty(
                    "from",
                    "from",
                    reader
                ),
                to = to ?: throw Util.missingProperty(
                    "to",
                    "to",
                    reader
                ),
                route = route,
                distance = distance,
                polyline = polyline,
                prePolyline = prePolyline,
                postPolyline = postPolyline,
                publibikeNetwork = publibikeNetwork,
                rentalServiceName = rentalServiceName,
                mobilityCarAvailableUntil = mobilityCarAvailableUntil,
                type = type ?: throw Util.missingProperty(
                    "type",
                    "type",
                    reader
                ),
                hints = hints as List<Hint>,
                elevationProfile = elevationProfile
            )
        }

        // Some defaulted parameters were absent: use the synthetic defaults constructor
        @Suppress("UNCHECKED_CAST")
        val localConstructor = constructorCache ?: Section::class.java.getDeclaredConstructor(
            Checkpoint::class.java,
            Checkpoint::class.java,
            Route::class.java,
            Int::class.javaObjectType,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            Long::class.javaObjectType,
            SectionType::class.java,
            List::class.java,
            ElevationProfile::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorCache = it }
        // This path runs only when hints was absent, so mask0 is still -1 and bit 11 is set. The
        // null passed for hints is then ignored and Section's emptyList() default is used. The
        // other set bits refer to parameters without defaults.
        return localConstructor.newInstance(
            from ?: throw Util.missingProperty(
                "from",
                "from",
                reader
            ),
            to ?: throw Util.missingProperty(
                "to",
                "to",
                reader
            ),
            route,
            distance,
            polyline,
            prePolyline,
            postPolyline,
            publibikeNetwork,
            rentalServiceName,
            mobilityCarAvailableUntil,
            type
                ?: throw Util.missingProperty("type", "type", reader),
            hints,
            elevationProfile,
            mask0,  /* DefaultConstructorMarker */
            null
        )
    }

    /**
     * Nulls are rejected, so callers writing a nullable Section must wrap this adapter with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: Section?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes every property in options order, using the same adapters that fromJson reads
        // with.
        writer.beginObject()
        writer.name("from")
        fromAdapter.toJson(
            writer,
            value_.from
        )
        writer.name("to")
        fromAdapter.toJson(
            writer,
            value_.to
        )
        writer.name("route")
        routeAdapter.toJson(
            writer,
            value_.route
        )
        writer.name("distance")
        distanceAdapter.toJson(
            writer,
            value_.distance
        )
        writer.name("polyline")
        stringAdapter.toJson(
            writer,
            value_.polyline
        )
        writer.name("prePolyline")
        stringAdapter.toJson(
            writer,
            value_.prePolyline
        )
        writer.name("postPolyline")
        stringAdapter.toJson(
            writer,
            value_.postPolyline
        )
        writer.name("publibikeNetwork")
        stringAdapter.toJson(
            writer,
            value_.publibikeNetwork
        )
        writer.name("rentalServiceName")
        stringAdapter.toJson(
            writer,
            value_.rentalServiceName
        )
        writer.name("mobilityCarAvailableUntil")
        longAdapter.toJson(
            writer,
            value_.mobilityCarAvailableUntil
        )
        writer.name("type")
        typeAdapter.toJson(
            writer,
            value_.type
        )
        writer.name("hints")
        hintsAdapter.toJson(
            writer,
            value_.hints
        )
        writer.name("elevationProfile")
        elevationProfileAdapter.toJson(
            writer,
            value_.elevationProfile
        )
        writer.endObject()
    }

    /**
     * The capacity 29 is exactly the length of "GeneratedJsonAdapter(Section)": 21 + 7 + 1.
     */
    override fun toString(): String {
        return buildString(29) {
            append("GeneratedJsonAdapter(")
            append("Section")
            append(')')
        }
    }
}
