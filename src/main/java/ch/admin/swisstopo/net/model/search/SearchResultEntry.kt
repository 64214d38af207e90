/*
 * Holds one search hit as decoded from JSON and turns it into the map's own models. toLocation
 * gives a labelled point for any hit that has a coordinate. toPoiBaseLayerData gives
 * point-of-interest data, but only when the hit also has a POI class. It picks a metadata key by
 * probing PoiMetadataCache and gets fire-pit details from buildFirepitData. Both conversions read
 * the coordinate the same way: longitude as x and latitude as y in EPSG:4326, with a z of 0.0.
 */
package ch.admin.swisstopo.net.model.search

import ch.admin.swisstopo.app.shared.map.ClosestStationData
import ch.admin.swisstopo.app.shared.map.FirepitDangerLevel
import ch.admin.swisstopo.app.shared.map.FirepitData
import ch.admin.swisstopo.app.shared.map.PoiBaseLayerData
import ch.admin.swisstopo.net.model.location.Label
import ch.admin.swisstopo.net.model.location.Location
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import ch.admin.swisstopo.poi.data.LocalizedString
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.extensions.toRectCoord
import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers
import poi.PoiMetadataCache
import app.util.createLocalizedString

@JsonClass(generateAdapter = true)
data class SearchResultEntry(
    val id: String,
    val apiId: String?,
    val landmarkId: String? = null,
    val nameIndex: Int? = null,
    val countryCode: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val type: String? = null,
    val subType: String? = null,
    val coordinate: Coordinate? = null,
    val score: Double? = null,
    val distance: Double? = null,
    val stationId: Long? = null,
    val weatherId: Int? = null,
    val poiClass: String? = null,
    val poiSubclass: String? = null,
    val source: String? = null,
    val sourceIsMaptiler: Boolean? = null,
    val category: String? = null,
    val geometry: SearchResultGeometry? = null,
    val address: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val website: String? = null,
    val glacierFactsheetUrl: String? = null,
    @Json(name = "firepit:dangerLevelWarnung")
    val firepitDangerLevelWarnung: String? = null,
    @Json(name = "firepit:dangerLevelMassnahme")
    val firepitDangerLevelMassnahme: String? = null,
    @Json(name = "firepit:icon")
    val firepitIcon: Int? = null,
    @Json(name = "firepit:massnahmeValidFrom")
    val firepitMassnahmeValidFrom: String? = null,
    @Json(name = "firepit:warnungValidFrom")
    val firepitWarnungValidFrom: String? = null,
    @Json(name = "firepit:warnungTitle:de")
    val warnungTitleDe: String? = null,
    @Json(name = "firepit:warnungTitle:en")
    val warnungTitleEn: String? = null,
    @Json(name = "firepit:warnungTitle:fr")
    val warnungTitleFr: String? = null,
    @Json(name = "firepit:warnungTitle:it")
    val warnungTitleIt: String? = null,
    @Json(name = "firepit:massnahmeTitle:de")
    val massnahmeTitleDe: String? = null,
    @Json(name = "firepit:massnahmeTitle:en")
    val massnahmeTitleEn: String? = null,
    @Json(name = "firepit:massnahmeTitle:fr")
    val massnahmeTitleFr: String? = null,
    @Json(name = "firepit:massnahmeTitle:it")
    val massnahmeTitleIt: String? = null,
    @Json(name = "firepit:massnahmeShortTitle:de")
    val massnahmeShortTitleDe: String? = null,
    @Json(name = "firepit:massnahmeShortTitle:en")
    val massnahmeShortTitleEn: String? = null,
    @Json(name = "firepit:massnahmeShortTitle:fr")
    val massnahmeShortTitleFr: String? = null,
    @Json(name = "firepit:massnahmeShortTitle:it")
    val massnahmeShortTitleIt: String? = null,
    @Json(name = "firepit:massnahmeDescription:de")
    val massnahmeDescriptionDe: String? = null,
    @Json(name = "firepit:massnahmeDescription:en")
    val massnahmeDescriptionEn: String? = null,
    @Json(name = "firepit:massnahmeDescription:fr")
    val massnahmeDescriptionFr: String? = null,
    @Json(name = "firepit:massnahmeDescription:it")
    val massnahmeDescriptionIt: String? = null,
    val displayType: LocalizedString,
    val osmType: String? = null,
    val osmId: Long? = null,
    val elevation: Double? = null,
) {

    // Returns null when the hit has no coordinate. The label title falls back to categoryTitle
    // only when title is null, and the type text is displayType looked up by languageKey.
    fun toLocation(
        languageKey: String,
        categoryTitle: String? = null,
    ): Location? = coordinate?.let { searchResultCoordinate ->
        val coord = Coord(
            CoordinateSystemIdentifiers.EPSG4326(),
            searchResultCoordinate.longitude,
            searchResultCoordinate.latitude,
            0.0,
        )

        // The EPSG:4326 point is handed to Lv95Coordinate.fromCoord, so callers receive an
        // Lv95Coordinate rather than the raw latitude and longitude.
        Location(
            lv95Coordinate = Lv95Coordinate.fromCoord(coord),
            label = Label(
                title = title ?: categoryTitle,
                subtitle = subtitle,
                type = displayType.getByLanguage(languageKey)
            )
        )
    }

    // Returns null unless both poiClass and coordinate are present. The returned data always comes
    // from the "ch.swisstopo.vector-basemap" layer and starts with an empty closest-station list.
    fun toPoiBaseLayerData(): PoiBaseLayerData? {
        poiClass ?: return null
        // Builds the same EPSG:4326 point as toLocation, with longitude as x and latitude as y.
        val coord = coordinate?.let {
            Coord(
                CoordinateSystemIdentifiers.EPSG4326(),
                it.longitude,
                it.latitude,
                0.0,
            )
        } ?: return null

        // most specific key that has metadata in the cache
        val poiMetadataKey = when {
            // Example: poiClass "a", poiSubclass "b" and a non-null apiId are tried in the order
            // "a.b.api", "a.b", "a.api", "a". The ".api" keys are only considered when apiId is
            // non-null.
            poiSubclass != null && apiId != null && PoiMetadataCache.cache?.get("$poiClass.$poiSubclass.api") != null ->
                "$poiClass.$poiSubclass.api"

            poiSubclass != null && PoiMetadataCache.cache?.get("$poiClass.$poiSubclass") != null ->
                "$poiClass.$poiSubclass"

            apiId != null && PoiMetadataCache.cache?.get("$poiClass.api") != null ->
                "$poiClass.api"

            // If PoiMetadataCache.cache is null, every lookup above is false, so control falls
            // through to the two fallbacks below.
            PoiMetadataCache.cache?.get(poiClass) != null ->
                poiClass

            // The fallbacks choose a key without checking the cache: "poiClass.poiSubclass" when a
            // subclass exists, otherwise poiClass alone.
            poiSubclass != null ->
                "$poiClass.$poiSubclass"

            else ->
                poiClass

        }

        val firepitData = buildFirepitData()

        // sourceIsMaptiler defaults to false when absent. The bounding box comes from geometry
        // when there is one, otherwise from the single point via toRectCoord. elevation is
        // narrowed from Double to Float.
        return PoiBaseLayerData(
            layer = "ch.swisstopo.vector-basemap",
            featureIdentifier = id,
            apiId = apiId,
            landmarkId = landmarkId,
            sourceIsMaptiler = sourceIsMaptiler ?: false,
            stationId = stationId,
            coordinate = coord,
            poiClass = poiClass,
            poiSubclass = poiSubclass,
            poiReferenceClass = poiMetadataKey,
            name = title,
            firepitData = firepitData,
            weatherId = weatherId,
            closestStations = ArrayList<ClosestStationData>(),
            boundingBox = geometry?.boundingBox() ?: coord.toRectCoord(),
            email = email,
            phone = phone,
            website = website,
            address = address,
            glacierFactsheetUrl = glacierFactsheetUrl,
            osmId = osmId,
            osmType = osmType,
            multilingualName = null,
            elevation = elevation?.toFloat(),
            population = null,
            htmlDescription = null,
        )
    }

    // Returns null only when the icon, both danger levels and both valid-from dates are all null.
    // Titles and descriptions alone do not produce a FirepitData.
    fun buildFirepitData(): FirepitData? {
        if (listOfNotNull(
                firepitIcon,
                firepitDangerLevelWarnung,
                firepitDangerLevelMassnahme,
                firepitMassnahmeValidFrom,
                firepitWarnungValidFrom
            ).isEmpty()
        ) return null

        // The warning level wins over the measure level whenever both are set.
        val dangerLevel = firepitDangerLevelWarnung ?: firepitDangerLevelMassnahme
        // The level string is uppercased and compared with the enum entry names. A null level or
        // one with no matching entry becomes LOW_NONE. Each localized text is passed to
        // createLocalizedString in the order de, fr, it, en.
        return FirepitData(
            dangerLevel = FirepitDangerLevel.entries.find { it.name == dangerLevel?.uppercase() }
                ?: FirepitDangerLevel.LOW_NONE,
            warnungTitle = createLocalizedString(
                warnungTitleDe,
                warnungTitleFr,
                warnungTitleIt,
                warnungTitleEn
            ),
            warnungValidFrom = firepitWarnungValidFrom,
            massnahmeTitle = createLocalizedString(
                massnahmeTitleDe,
                massnahmeTitleFr,
                massnahmeTitleIt,
                massnahmeTitleEn,
            ),
            massnahmeShortTitle = createLocalizedString(
                massnahmeShortTitleDe,
                massnahmeShortTitleFr,
                massnahmeShortTitleIt,
                massnahmeShortTitleEn,
            ),
            massnahmeDescription = createLocalizedString(
                massnahmeDescriptionDe,
                massnahmeDescriptionFr,
                massnahmeDescriptionIt,
                massnahmeDescriptionEn,
            ),
            massnahmeValidFrom = firepitMassnahmeValidFrom
        )
    }

    // Decoded with its own generated adapter. Both fields are non-null with no default, so a
    // coordinate object missing either one fails to decode.
    @JsonClass(generateAdapter = true)
    data class Coordinate(
        val latitude: Double,
        val longitude: Double
    )
}
