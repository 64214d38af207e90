/*
 * Extension helpers that pull display data out of search results: a POI icon drawable for raw
 * entries, the label text, and an LV95 coordinate for each SearchResultItem variant. The icon is
 * found by drawable name at runtime and falls back step by step to the generic pin. The coordinate
 * helper converts entry positions from WGS 84 and passes stored coordinates through unchanged.
 */
package home

import android.content.Context
import android.graphics.drawable.Drawable

import ch.admin.swisstopo.R
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import ch.admin.swisstopo.net.model.search.SearchResultEntry

import androidx.appcompat.content.res.AppCompatResources as ColorResources

import io.ralmetra.mapscore.shared.map.coordinates.Coord
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers

fun SearchResultEntry.getPoiIcon(context: Context): Drawable? {
    subType?.let {
        // getIdentifier returns 0 when no drawable named "poi_" plus the subtype exists; type is
        // tried next, then the pin. For example, subtype "x" with no poi_x and type "y" with a
        // poi_y drawable yields poi_y.
        val resId = context.resources.getIdentifier("poi_$it", "drawable", context.packageName)
        if (resId != 0) return ColorResources.getDrawable(context, resId)
    }
    type?.let {
        val resId = context.resources.getIdentifier("poi_$it", "drawable", context.packageName)
        if (resId != 0) return ColorResources.getDrawable(context, resId)
    }
    return ColorResources.getDrawable(context, R.drawable.poi_pin)
}

fun SearchResultItem.getLabelText(): String? {
    // Only location, pin and entry variants have label text, with the title preferred over the
    // subtitle; every other variant yields null.
    return when (this) {
        is SearchResultItem.LocationResult2 -> this.location.label?.let { it.title ?: it.subtitle }
        is SearchResultItem.PinLocationResult -> this.location.label?.let { it.title ?: it.subtitle }
        is SearchResultItem.EntryResult -> this.entry.title ?: this.entry.subtitle
        else -> null
    }
}

fun SearchResultItem.getCoordinate(): Lv95Coordinate? {
    return when (this) {
        is SearchResultItem.EntryResult -> {
            // The entry's longitude and latitude are wrapped as an EPSG:4326 coordinate with
            // altitude 0.0 and converted by fromCoord; an entry without a coordinate gives null.
            this.entry.coordinate?.let { coordKt ->
                Lv95Coordinate.fromCoord(
                    Coord(
                        CoordinateSystemIdentifiers.EPSG4326(),
                        coordKt.longitude,
                        coordKt.latitude,
                        0.0,
                    ),
                )
            }
        }
        is SearchResultItem.CoordinateResult -> this.coords
        is SearchResultItem.LocationResult2 -> this.location.coordinate
        is SearchResultItem.PinLocationResult -> this.location.coordinate
        is SearchResultItem.FeatureResult -> null
        is SearchResultItem.CategoryResult -> null
        is SearchResultItem.SectionResult -> null
    }
}
