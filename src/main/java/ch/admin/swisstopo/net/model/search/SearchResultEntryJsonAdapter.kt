/*
 * Turns a JSON object into a SearchResultEntry and back, with one when branch per key in options.
 * Two bitmasks record which constructor parameters actually appeared. fromJson collects every
 * known key into locals through adapters shared per value type, and it requires "id" and
 * "displayType" to be present and non-null. It then builds the entry through the primary
 * constructor when every defaultable parameter was supplied. Otherwise it uses a reflectively
 * found constructor that lets Kotlin fill in defaults for the absent ones. toJson writes all fifty
 * keys in options order. The only state kept between calls is the cached constructor in
 * constructorRef.
 */
package ch.admin.swisstopo.net.model.search

import ch.admin.swisstopo.net.model.search.SearchResultEntry.Coordinate
import ch.admin.swisstopo.poi.data.LocalizedString

import java.lang.reflect.Constructor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

class SearchResultEntryJsonAdapter(moshi: Moshi) : JsonAdapter<SearchResultEntry>() {
    @Volatile
    private var constructorRef: Constructor<SearchResultEntry>? = null

    /**
     * The position of each name is the index that selectName returns, and it must agree with both
     * the when branch and the mask bit in fromJson. Index n below 32 is bit n of mask0, and index
     * 32 + k is bit k of mask1. For example, "firepit:warnungTitle:fr" is index 32, so it clears
     * bit 0 (value 1) of mask1. Inserting or reordering a name shifts every later branch and bit.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "apiId",
            "landmarkId", "nameIndex", "countryCode", "title", "subtitle", "type", "subType",
            "coordinate", "score", "distance", "stationId", "weatherId", "poiClass",
            "poiSubclass", "source", "sourceIsMaptiler", "category", "geometry", "address",
            "email", "phone", "website", "glacierFactsheetUrl",
            "firepit:dangerLevelWarnung", "firepit:dangerLevelMassnahme", "firepit:icon",
            "firepit:massnahmeValidFrom", "firepit:warnungValidFrom",
            "firepit:warnungTitle:de", "firepit:warnungTitle:en", "firepit:warnungTitle:fr",
            "firepit:warnungTitle:it", "firepit:massnahmeTitle:de",
            "firepit:massnahmeTitle:en", "firepit:massnahmeTitle:fr",
            "firepit:massnahmeTitle:it", "firepit:massnahmeShortTitle:de",
            "firepit:massnahmeShortTitle:en", "firepit:massnahmeShortTitle:fr",
            "firepit:massnahmeShortTitle:it", "firepit:massnahmeDescription:de",
            "firepit:massnahmeDescription:en", "firepit:massnahmeDescription:fr",
            "firepit:massnahmeDescription:it", "displayType", "osmType", "osmId", "elevation")

    private val idAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "id")

    /**
     * A single adapter per value type serves every property of that type. The name passed here is
     * only the first property it serves, so stringAdapter also reads title, email, osmType and all
     * the firepit strings.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "apiId")

    /**
     * javaObjectType requests the boxed Integer, so the property can hold null. javaPrimitiveType
     * appears only for the two mask parameters of the reflective constructor. nameIndex, weatherId
     * and "firepit:icon" all share this adapter.
     */
    private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "nameIndex")

    private val coordinateAdapter: JsonAdapter<Coordinate?> =
            moshi.adapter(Coordinate::class.java, emptySet(), "coordinate")

    /**
     * Boxed Double is shared by score, distance and elevation. In the same way, longAdapter below
     * serves both stationId and osmId.
     */
    private val doubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
            emptySet(), "score")

    private val longAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "stationId")

    private val booleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "sourceIsMaptiler")

    private val geometryAdapter: JsonAdapter<SearchResultGeometry?> =
            moshi.adapter(SearchResultGeometry::class.java, emptySet(), "geometry")

    private val localizedStringAdapter: JsonAdapter<LocalizedString> =
            moshi.adapter(LocalizedString::class.java, emptySet(), "displayType")

    /**
     * Values are held in locals until the object is fully consumed, so the order of keys in the
     * JSON does not matter. The two required fields fail in different ways. An explicit null
     * throws unexpectedNull inside the loop, while an absent key throws missingProperty only when
     * the entry is built.
     */
    override fun fromJson(reader: JsonReader): SearchResultEntry {
        reader.beginObject()
        var id: String? = null
        var apiId: String? = null
        var landmarkId: String? = null
        var nameIndex: Int? = null
        var countryCode: String? = null
        var title: String? = null
        var subtitle: String? = null
        var type: String? = null
        var subType: String? = null
        var coordinate: Coordinate? = null
        var score: Double? = null
        var dist: Double? = null
        var stationId: Long? = null
        var weatherId: Int? = null
        var poiClass: String? = null
        var poiSubclass: String? = null
        var source: String? = null
        var sourceIsMaptiler: Boolean? = null
        var category: String? = null
        var geometry: SearchResultGeometry? = null
        var address: String? = null
        var email: String? = null
        var phone: String? = null
        var website: String? = null
        var glacierFactsheetUrl: String? = null
        var dangerLevelWarnung: String? = null
        var dangerLevelMassnahme: String? = null
        var farfirepitIcon: Int? = null
        var massnahmeValidFrom: String? = null
        var warnungValidFrom: String? = null
        var warnungTitleDe: String? = null
        var warnungTitleEn: String? = null
        var warnungTitleFr: String? = null
        var warnungTitleIt: String? = null
        var massnahmeTitleDe: String? = null
        var massnahmeTitleEn: String? = null
        var massnahmeTitleFr: String? = null
        var massnahmeTitleIt: String? = null
        var massnahmeShortTitleDe: String? = null
        var massnahmeShortTitleEn: String? = null
        var massnahmeShortTitleFr: String? = null
        var massnahmeShortTitleIt: String? = null
        var massnahmeDescriptionDe: String? = null
        var massnahmeDescriptionEn: String? = null
        var massnahmeDescriptionFr: String? = null
        var massnahmeDescriptionIt: String? = null
        var displayType: LocalizedString? = null
        var osmType: String? = null
        var osmId: Long? = null
        var elevation: Double? = null
        // A bit still set after reading marks a parameter that keeps its default value.
        var mask0 = 0.inv()
        // mask1 covers options 32 to 49. Bits 18 and above belong to no parameter and stay set.
        // Bit 14, for the required "displayType", is also never cleared.
        var mask1 = 0.inv()
        while (reader.hasNext()) {
            val index = reader.selectName(options)
            when (index) {
                -1 -> {
                    // Keys not found in options are skipped together with their value, so extra
                    // fields do not fail parsing.
                    reader.skipName()
                    reader.skipValue()
                    continue
                }
                0 -> {
                    // id has neither a default nor a mask bit. A JSON null throws at once, and a
                    // second "id" key simply replaces the first.
                    id = idAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                    continue
                }
                1 -> {
                    // No mask bit is cleared for apiId, so bit 1 of mask0 stays set, just like bit
                    // 0 for id. The final check expects both bits set, which treats apiId as a
                    // parameter without a default. When the key is absent, the null held here is
                    // passed on.
                    apiId = stringAdapter.fromJson(reader)
                    continue
                }
                2 -> {
                    landmarkId = stringAdapter.fromJson(reader)
                    // Clearing bit 2 records that the key was present even when its value is JSON
                    // null. In that case null is passed to the constructor instead of the
                    // property's default value, and every optional branch below follows the same
                    // rule.
                    mask0 = mask0 and 4.inv()
                    continue
                }
                3 -> {
                    nameIndex = integerAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                    continue
                }
                4 -> {
                    countryCode = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 16.inv()
                    continue
                }
                5 -> {
                    title = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 32.inv()
                    continue
                }
                6 -> {
                    subtitle = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 64.inv()
                    continue
                }
                7 -> {
                    type = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 128.inv()
                    continue
                }
                8 -> {
                    subType = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 256.inv()
                    continue
                }
                9 -> {
                    coordinate = coordinateAdapter.fromJson(reader)
                    mask0 = mask0 and 512.inv()
                    continue
                }
                10 -> {
                    score = doubleAdapter.fromJson(reader)
                    mask0 = mask0 and 1024.inv()
                    continue
                }
                11 -> {
                    dist = doubleAdapter.fromJson(reader)
                    mask0 = mask0 and 2048.inv()
                    continue
                }
                12 -> {
                    stationId = longAdapter.fromJson(reader)
                    mask0 = mask0 and 4096.inv()
                    continue
                }
                13 -> {
                    weatherId = integerAdapter.fromJson(reader)
                    mask0 = mask0 and 8192.inv()
                    continue
                }
                14 -> {
                    poiClass = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 16384.inv()
                    continue
                }
                15 -> {
                    poiSubclass = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 32768.inv()
                    continue
                }
                16 -> {
                    source = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 65536.inv()
                    continue
                }
                17 -> {
                    sourceIsMaptiler = booleanAdapter.fromJson(reader)
                    mask0 = mask0 and 131072.inv()
                    continue
                }
                18 -> {
                    category = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 262144.inv()
                    continue
                }
                19 -> {
                    geometry = geometryAdapter.fromJson(reader)
                    mask0 = mask0 and 524288.inv()
                    continue
                }
                20 -> {
                    address = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 1048576.inv()
                    continue
                }
                21 -> {
                    email = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 2097152.inv()
                    continue
                }
                22 -> {
                    phone = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 4194304.inv()
                    continue
                }
                23 -> {
                    website = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 8388608.inv()
                    continue
                }
                24 -> {
                    glacierFactsheetUrl = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 16777216.inv()
                    continue
                }
                25 -> {
                    dangerLevelWarnung = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 33554432.inv()
                    continue
                }
                26 -> {
                    dangerLevelMassnahme = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 67108864.inv()
                    continue
                }
                27 -> {
                    farfirepitIcon = integerAdapter.fromJson(reader)
                    mask0 = mask0 and 134217728.inv()
                    continue
                }
                28 -> {
                    massnahmeValidFrom = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 268435456.inv()
                    continue
                }
                29 -> {
                    warnungValidFrom = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 536870912.inv()
                    continue
                }
                30 -> {
                    warnungTitleDe = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 1073741824.inv()
                    continue
                }
                31 -> {
                    warnungTitleEn = stringAdapter.fromJson(reader)
                    // Index 31 uses the sign bit, which is written as Int.MIN_VALUE because 2^31
                    // does not fit in an Int. From the next index on, the bits continue in mask1.
                    mask0 = mask0 and Int.MIN_VALUE.inv()
                    continue
                }
                32 -> {
                    warnungTitleFr = stringAdapter.fromJson(reader)
                    // The bit values restart at 1 here and equal 2^(index - 32). For example,
                    // index 33 ("firepit:warnungTitle:it") clears the bit with value 2.
                    mask1 = mask1 and 1.inv()
                    continue
                }
                33 -> {
                    warnungTitleIt = stringAdapter.fromJson(reader)
                    mask1 = mask1 and 2.inv()
                    continue
                }
                34 -> {
                    massnahmeTitleDe = stringAdapter.fromJson(reader)
                    mask1 = mask1 and 4.inv()
                    continue
                }
                35 -> {
                    massnahmeTitleEn = stringAdapter.fromJson(reader)
                    mask1 = mask1 and 8.inv()
                    continue
                }
                36 -> {
                    massnahmeTitleFr = stringAdapter.fromJson(reader)
                    mask1 = mask1 and 16.inv()
                    continue
                }
                37 -> {
                    massnahmeTitleIt = stringAdapter.fromJson(reader)
                    mask1 = mask1 and 32.inv()
                    continue
                }
                38 -> {
                    massnahmeShortTitleDe = stringAdapter.fromJson(reader)
                    mask1 = mask1 and 64.inv()
                    continue
                }
                39 -> {
                    massnahmeShortTitleEn = stringAdapter.fromJson(reader)
                    mask1 = mask1 and 128.inv()
                    continue
                }
                40 -> {
                    massnahmeShortTitleFr = stringAdapter.fromJson(reader)
                    mask1 = mask1 and 256.inv()
                    continue
                }
                41 -> {
                    massnahmeShortTitleIt = stringAdapter.fromJson(reader)
                    mask1 = mask1 and 512.inv()
                    continue
                }
                42 -> {
                    massnahmeDescriptionDe = stringAdapter.fromJson(reader)
                    mask1 = mask1 and 1024.inv()
                    continue
                }
                43 -> {
                    massnahmeDescriptionEn = stringAdapter.fromJson(reader)
                    mask1 = mask1 and 2048.inv()
                    continue
                }
                44 -> {
                    massnahmeDescriptionFr = stringAdapter.fromJson(reader)
                    mask1 = mask1 and 4096.inv()
                    continue
                }
                45 -> {
                    massnahmeDescriptionIt = stringAdapter.fromJson(reader)
                    mask1 = mask1 and 8192.inv()
                    continue
                }
                46 -> {
                    // displayType is required like id, so no mask bit is touched here. Its bit 14
                    // (16384) of mask1 stays set, which is why the bit value of the next branch
                    // jumps from 8192 to 32768.
                    displayType = localizedStringAdapter.fromJson(reader)
                    if (displayType == null) {
                        throw Util.unexpectedNull("displayType", "displayType", reader)
                    }
                    continue
                }
                47 -> {
                    osmType = stringAdapter.fromJson(reader)
                    mask1 = mask1 and 32768.inv()
                    continue
                }
                48 -> {
                    osmId = longAdapter.fromJson(reader)
                    mask1 = mask1 and 65536.inv()
                    continue
                }
                49 -> {
                    elevation = doubleAdapter.fromJson(reader)
                    mask1 = mask1 and 131072.inv()
                    continue
                }
            }
        }
        // The closing brace is consumed before any construction, so the reader has moved past this
        // object before the entry is built or a missing-property error is raised.
        reader.endObject()
        // Every defaulted parameter was read, so the primary constructor can be used.
        if (mask0 == 3 && mask1 == -245760) {
            // mask0 == 3 leaves only bits 0 and 1 (id and apiId) set, so all the keys at indices 2
            // to 31 appeared. -245760 has bits 14 and 18 to 31 set, so only displayType's bit and
            // the unused high bits remain. If "elevation" were missing, bit 17 (131072) would stay
            // set, mask1 would be -114688, and the else branch would run. The null checks on id
            // and displayType are still needed here because neither has a mask bit.
            return SearchResultEntry(
                    id = id ?: throw Util.missingProperty("id", "id", reader),
                    apiId = apiId,
                    landmarkId = landmarkId,
                    nameIndex = nameIndex,
                    countryCode = countryCode,
                    title = title,
                    subtitle = subtitle,
                    type = type,
                    subType = subType,
                    coordinate = coordinate,
                    score = score,
                    distance = dist,
                    stationId = stationId,
                    weatherId = weatherId,
                    poiClass = poiClass,
                    poiSubclass = poiSubclass,
                    source = source,
                    sourceIsMaptiler = sourceIsMaptiler,
                    category = category,
                    geometry = geometry,
                    address = address,
                    email = email,
                    phone = phone,
                    website = website,
                    glacierFactsheetUrl = glacierFactsheetUrl,
                    firepitDangerLevelWarnung = dangerLevelWarnung,
                    firepitDangerLevelMassnahme = dangerLevelMassnahme,
                    firepitIcon = farfirepitIcon,
                    firepitMassnahmeValidFrom = massnahmeValidFrom,
                    firepitWarnungValidFrom = warnungValidFrom,
                    warnungTitleDe = warnungTitleDe,
                    warnungTitleEn = warnungTitleEn,
                    warnungTitleFr = warnungTitleFr,
                    warnungTitleIt = warnungTitleIt,
                    massnahmeTitleDe = massnahmeTitleDe,
                    massnahmeTitleEn = massnahmeTitleEn,
                    massnahmeTitleFr = massnahmeTitleFr,
                    massnahmeTitleIt = massnahmeTitleIt,
                    massnahmeShortTitleDe = massnahmeShortTitleDe,
                    massnahmeShortTitleEn = massnahmeShortTitleEn,
                    massnahmeShortTitleFr = massnahmeShortTitleFr,
                    massnahmeShortTitleIt = massnahmeShortTitleIt,
                    massnahmeDescriptionDe = massnahmeDescriptionDe,
                    massnahmeDescriptionEn = massnahmeDescriptionEn,
                    massnahmeDescriptionFr = massnahmeDescriptionFr,
                    massnahmeDescriptionIt = massnahmeDescriptionIt,
                    displayType = displayType
                            ?: throw Util.missingProperty("displayType", "displayType", reader),
                    osmType = osmType,
                    osmId = osmId,
                    elevation = elevation
            )
        } else {
            // Finds the constructor whose parameters are the fifty property types, followed by two
            // Int masks and the marker class. The types are listed in the constructor's parameter
            // order, which matches options, and boxed types are used wherever the parameter is
            // nullable. Changing a property's type or position means changing this list to match,
            // or the lookup fails. The result is stored through also, so later calls that miss a
            // key reuse it.
            @Suppress("UNCHECKED_CAST") val localConstructor: Constructor<SearchResultEntry> =
                    this.constructorRef ?: SearchResultEntry::class.java.getDeclaredConstructor(
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            Int::class.javaObjectType,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            Coordinate::class.java,
                            Double::class.javaObjectType,
                            Double::class.javaObjectType,
                            Long::class.javaObjectType,
                            Int::class.javaObjectType,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            Boolean::class.javaObjectType,
                            String::class.java,
                            SearchResultGeometry::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            Int::class.javaObjectType,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            LocalizedString::class.java,
                            String::class.java,
                            Long::class.javaObjectType,
                            Double::class.javaObjectType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER
                    )
                            .also { this.constructorRef = it }
            // Passes the values that were read plus both masks. For each parameter that has a
            // default and whose bit is still set, the constructor ignores the passed null and uses
            // the default. With only "id" and "displayType" in the JSON, both masks stay -1, so
            // every optional property gets its default. The trailing null fills the marker
            // parameter.
            return localConstructor.newInstance(
                    id ?: throw Util.missingProperty("id", "id", reader),
                    apiId,
                    landmarkId,
                    nameIndex,
                    countryCode,
                    title,
                    subtitle,
                    type,
                    subType,
                    coordinate,
                    score,
                    dist,
                    stationId,
                    weatherId,
                    poiClass,
                    poiSubclass,
                    source,
                    sourceIsMaptiler,
                    category,
                    geometry,
                    address,
                    email,
                    phone,
                    website,
                    glacierFactsheetUrl,
                    dangerLevelWarnung,
                    dangerLevelMassnahme,
                    farfirepitIcon,
                    massnahmeValidFrom,
                    warnungValidFrom,
                    warnungTitleDe,
                    warnungTitleEn,
                    warnungTitleFr,
                    warnungTitleIt,
                    massnahmeTitleDe,
                    massnahmeTitleEn,
                    massnahmeTitleFr,
                    massnahmeTitleIt,
                    massnahmeShortTitleDe,
                    massnahmeShortTitleEn,
                    massnahmeShortTitleFr,
                    massnahmeShortTitleIt,
                    massnahmeDescriptionDe,
                    massnahmeDescriptionEn,
                    massnahmeDescriptionFr,
                    massnahmeDescriptionIt,
                    displayType ?: throw Util.missingProperty("displayType", "displayType",
                            reader),
                    osmType,
                    osmId,
                    elevation,
                    mask0,
                    mask1,
                    null
            )
        }
    }

    /**
     * Writes every property, null or not, under the same names fromJson reads and in options
     * order. Output written with nulls kept therefore reads back with all mask bits cleared and
     * takes the primary-constructor branch. A null value is rejected before anything is written.
     */
    override fun toJson(writer: JsonWriter, value: SearchResultEntry?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in " +
                    ".nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value.id)
        writer.name("apiId")
        stringAdapter.toJson(writer, value.apiId)
        writer.name("landmarkId")
        stringAdapter.toJson(writer, value.landmarkId)
        writer.name("nameIndex")
        integerAdapter.toJson(writer, value.nameIndex)
        writer.name("countryCode")
        stringAdapter.toJson(writer, value.countryCode)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("subtitle")
        stringAdapter.toJson(writer, value.subtitle)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("subType")
        stringAdapter.toJson(writer, value.subType)
        writer.name("coordinate")
        coordinateAdapter.toJson(writer, value.coordinate)
        writer.name("score")
        doubleAdapter.toJson(writer, value.score)
        // The JSON key is "distance", which fromJson reads into the local variable dist.
        writer.name("distance")
        doubleAdapter.toJson(writer, value.distance)
        writer.name("stationId")
        longAdapter.toJson(writer, value.stationId)
        writer.name("weatherId")
        integerAdapter.toJson(writer, value.weatherId)
        writer.name("poiClass")
        stringAdapter.toJson(writer, value.poiClass)
        writer.name("poiSubclass")
        stringAdapter.toJson(writer, value.poiSubclass)
        writer.name("source")
        stringAdapter.toJson(writer, value.source)
        writer.name("sourceIsMaptiler")
        booleanAdapter.toJson(writer, value.sourceIsMaptiler)
        writer.name("category")
        stringAdapter.toJson(writer, value.category)
        writer.name("geometry")
        geometryAdapter.toJson(writer, value.geometry)
        writer.name("address")
        stringAdapter.toJson(writer, value.address)
        writer.name("email")
        stringAdapter.toJson(writer, value.email)
        writer.name("phone")
        stringAdapter.toJson(writer, value.phone)
        writer.name("website")
        stringAdapter.toJson(writer, value.website)
        writer.name("glacierFactsheetUrl")
        stringAdapter.toJson(writer, value.glacierFactsheetUrl)
        writer.name("firepit:dangerLevelWarnung")
        stringAdapter.toJson(writer, value.firepitDangerLevelWarnung)
        writer.name("firepit:dangerLevelMassnahme")
        stringAdapter.toJson(writer, value.firepitDangerLevelMassnahme)
        // The key "firepit:icon" is read back into the local farfirepitIcon, which is the
        // firepitIcon parameter.
        writer.name("firepit:icon")
        integerAdapter.toJson(writer, value.firepitIcon)
        writer.name("firepit:massnahmeValidFrom")
        stringAdapter.toJson(writer, value.firepitMassnahmeValidFrom)
        writer.name("firepit:warnungValidFrom")
        stringAdapter.toJson(writer, value.firepitWarnungValidFrom)
        writer.name("firepit:warnungTitle:de")
        stringAdapter.toJson(writer, value.warnungTitleDe)
        writer.name("firepit:warnungTitle:en")
        stringAdapter.toJson(writer, value.warnungTitleEn)
        writer.name("firepit:warnungTitle:fr")
        stringAdapter.toJson(writer, value.warnungTitleFr)
        writer.name("firepit:warnungTitle:it")
        stringAdapter.toJson(writer, value.warnungTitleIt)
        writer.name("firepit:massnahmeTitle:de")
        stringAdapter.toJson(writer, value.massnahmeTitleDe)
        writer.name("firepit:massnahmeTitle:en")
        stringAdapter.toJson(writer, value.massnahmeTitleEn)
        writer.name("firepit:massnahmeTitle:fr")
        stringAdapter.toJson(writer, value.massnahmeTitleFr)
        writer.name("firepit:massnahmeTitle:it")
        stringAdapter.toJson(writer, value.massnahmeTitleIt)
        writer.name("firepit:massnahmeShortTitle:de")
        stringAdapter.toJson(writer, value.massnahmeShortTitleDe)
        writer.name("firepit:massnahmeShortTitle:en")
        stringAdapter.toJson(writer, value.massnahmeShortTitleEn)
        writer.name("firepit:massnahmeShortTitle:fr")
        stringAdapter.toJson(writer, value.massnahmeShortTitleFr)
        writer.name("firepit:massnahmeShortTitle:it")
        stringAdapter.toJson(writer, value.massnahmeShortTitleIt)
        writer.name("firepit:massnahmeDescription:de")
        stringAdapter.toJson(writer, value.massnahmeDescriptionDe)
        writer.name("firepit:massnahmeDescription:en")
        stringAdapter.toJson(writer, value.massnahmeDescriptionEn)
        writer.name("firepit:massnahmeDescription:fr")
        stringAdapter.toJson(writer, value.massnahmeDescriptionFr)
        writer.name("firepit:massnahmeDescription:it")
        stringAdapter.toJson(writer, value.massnahmeDescriptionIt)
        writer.name("displayType")
        localizedStringAdapter.toJson(writer, value.displayType)
        writer.name("osmType")
        stringAdapter.toJson(writer, value.osmType)
        writer.name("osmId")
        longAdapter.toJson(writer, value.osmId)
        writer.name("elevation")
        doubleAdapter.toJson(writer, value.elevation)
        writer.endObject()
    }

    override fun toString(): String {
        // The capacity of 39 equals the finished text's length: 21 for the prefix, 17 for
        // "SearchResultEntry" and 1 for the closing parenthesis.
        return buildString(39) {
            append("GeneratedJsonAdapter(").append("SearchResultEntry")
                    .append(')')
        }
    }
}
