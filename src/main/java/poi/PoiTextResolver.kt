package poi

import android.content.Context
import app.util.isNotNullOrEmpty
import app.util2.getLocalizedByLanguage
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.map.PoiBaseLayerData
import ch.admin.swisstopo.poi.data.PoiMetadata

/**
 * Resolves user-facing POI texts (labels, subtitles) and links
 * based on POI metadata and available fields.
 */
object PoiTextResolver {

    /**
     * Builds the POI details URL from metadata.
     *
     * - [poi] holds the values for the placeholders (API id, OSM type and OSM id).
     * - [poiMetadata] provides the link template for the app language read from [context].
     *
     * Returns null when there is no template or a placeholder cannot be filled.
     */
    fun buildPoiUrl(
        context: Context,
        poiMetadata: PoiMetadata?,
        poi: PoiBaseLayerData
    ): String? {
        val language = context.getString(R.string.language_key)
        val template = poiMetadata?.backlink?.getByLanguage(language) ?: return null

        // A placeholder with no value leaves the marker in the text, so the final check turns any
        // unfilled placeholder into null. Placeholders missing from the template need no value.
        // Both the hyphen and underscore spellings of the API id are filled.
        return template
            .replace("{api-id}", extractApiId(poi.apiId) ?: "REPLACEMENT-MISSING")
            .replace("{api_id}", extractApiId(poi.apiId) ?: "REPLACEMENT-MISSING")
            .replace("{osm-type}", poi.osmType ?: "REPLACEMENT-MISSING")
            .replace("{osm-id}", poi.osmId?.toString() ?: "REPLACEMENT-MISSING")
            .takeIf { !it.contains("REPLACEMENT-MISSING") }
    }

    /**
     * Resolves POI title and subtitle using a priority-based fallback strategy.
     *
     * Priority order:
     * 1) If both the localized name and the label from metadata are non-empty, both are returned.
     * 2) Else if the localized name is non-empty, it is returned without a second line.
     * 3) Else the POI name, [fallbackName], the metadata label or an empty string, without a second line.
     */
    fun resolveLabels(
        context: Context,
        poi: PoiBaseLayerData,
        poiMetadata: PoiMetadata?,
        fallbackName: String? = null
    ): Pair<String?, String?> {
        val language = context.getString(R.string.language_key)

        // When metadata marks the layer as "default", the plain name is used instead of the
        // per-language name map.
        val nameFromMultilingual =
            if (poiMetadata?.multilingual == "default") poi.name else poi.multilingualName?.let { getLocalizedByLanguage(it, language) }
        val labelFromMetadata = poiMetadata?.poi?.getByLanguage(language)

        if (nameFromMultilingual.isNotNullOrEmpty() && labelFromMetadata.isNotNullOrEmpty()) {
            return nameFromMultilingual to labelFromMetadata
        }

        if (nameFromMultilingual.isNotNullOrEmpty()) {
            return nameFromMultilingual to null
        }

        // The metadata label is used here only when both the POI name and fallbackName are null.
        return (poi.name ?: fallbackName ?: labelFromMetadata ?: "") to null
    }

    /**
     * Extracts the API id encapsulated in square brackets, returning the first entry.
     *
     * Example: "[1052030-bau-1052030, 93211]" -> "1052030-bau-1052030"
     */
    fun extractApiId(apiId: String?): String? {
        if (apiId == null) return null

        if (apiId.startsWith("[") && apiId.endsWith("]")) {
            val content = apiId.substring(1, apiId.length - 1)
            // Entries are not trimmed, and "[]" yields an empty string rather than null.
            val parts = content.split(",")
            return parts.firstOrNull() ?: apiId
        }

        return apiId
    }
}
