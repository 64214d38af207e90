/*
 * Binds one SearchResultItem variant into the search location row layout and passes the same item
 * to the click callback. bind branches on the variant to fill title, subtitle and icon, while the
 * section and category variants leave the views untouched. getItemId builds a Long from each
 * variant's identifying data and ORs a per-variant tag into the low three bits. equals compares
 * the wrapped result, and hashCode hashes only the variant's payload. For tour features, the
 * distance text reads the metric setting from AppPreferences on each bind.
 */
package home

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import ch.admin.swisstopo.R
import ch.admin.swisstopo.net.model.location.Location

import app.storage.AppPreferences

import app.extensions.formatForCoordinateSystem

import app.mapping.searchResultIconId

import app.util2.UnitFormatter

import androidx.appcompat.content.res.AppCompatResources as ColorResources

import adapter.ItemViewHolder
import adapter.ListItem

class SearchLocationItem(
    private val searchResult: SearchResultItem,
    private val onItemClickListener: ((SearchResultItem) -> Unit),
) : ListItem() {
    override fun bind(viewHolder: ItemViewHolder) {
        when (searchResult) {
            is SearchResultItem.LocationResult2 -> {
                // When the location has no label, nothing in the row is set for this variant.
                searchResult.location.label?.let { label ->
                    viewHolder.findViewById<TextView>(R.id.location_item_title_text).apply {
                        text = label.title ?: label.subtitle
                    }
                    viewHolder.findViewById<TextView>(R.id.location_item_subtitle_text).apply {
                        text = label.subtitle
                        // The subtitle only shows when a title exists and the subtitle is
                        // non-empty, so a subtitle moved up into the title is not shown twice. For
                        // example, title null and subtitle "Bern" gives the title "Bern" and a
                        // GONE subtitle.
                        visibility = if (label.title != null && label.subtitle?.isNotEmpty() == true) View.VISIBLE else View.GONE
                    }
                    // Favourite locations always get the favourite drawable, whatever the label
                    // holds; pinned locations below always get the pin drawable.
                    viewHolder.findViewById<ImageView>(R.id.location_item_icon)
                        .setImageDrawable(ColorResources.getDrawable(viewHolder.context, R.drawable.poi_favourite))
                }
            }

            is SearchResultItem.PinLocationResult -> {
                searchResult.location.label?.let { label ->
                    viewHolder.findViewById<TextView>(R.id.location_item_title_text).apply {
                        text = label.title ?: label.subtitle
                    }
                    viewHolder.findViewById<TextView>(R.id.location_item_subtitle_text).apply {
                        text = label.subtitle
                        visibility = if (label.title != null && label.subtitle?.isNotEmpty() == true) View.VISIBLE else View.GONE
                    }
                    viewHolder.findViewById<ImageView>(R.id.location_item_icon)
                        .setImageDrawable(ColorResources.getDrawable(viewHolder.context, R.drawable.poi_pin))
                }
            }

            is SearchResultItem.SectionResult -> {
                // Nothing to do
            }

            is SearchResultItem.CategoryResult -> {
                // Nothing to do
            }

            is SearchResultItem.EntryResult -> {
                viewHolder.findViewById<TextView>(R.id.location_item_title_text).apply {
                    // Entries follow the same title and subtitle fallback as locations, but their
                    // icon comes from getPoiIcon, which picks it by the entry's subtype or type.
                    text = searchResult.entry.title ?: searchResult.entry.subtitle
                }
                viewHolder.findViewById<TextView>(R.id.location_item_subtitle_text).apply {
                    text = searchResult.entry.subtitle
                    visibility = if (searchResult.entry.title != null && searchResult.entry.subtitle?.isNotEmpty() == true) View.VISIBLE else View.GONE
                }
                viewHolder.findViewById<ImageView>(R.id.location_item_icon)
                    .setImageDrawable(searchResult.entry.getPoiIcon(viewHolder.context))
            }

            is SearchResultItem.FeatureResult -> {
                viewHolder.findViewById<TextView>(R.id.location_item_title_text).apply {
                    text = searchResult.tour.title
                }
                viewHolder.findViewById<ImageView>(R.id.location_item_icon)
                    .setImageDrawable(ColorResources.getDrawable(viewHolder.context, searchResult.tour.type.searchResultIconId()))
                viewHolder.findViewById<TextView>(R.id.location_item_subtitle_text).apply {
                    // The setting is read on every bind, so a changed unit choice shows up the
                    // next time the row is bound.
                    val isMetricMode = AppPreferences.get(viewHolder.context).isMetricMode
                    val text = UnitFormatter.formatDistanceAndDuration(
                        viewHolder.context,
                        searchResult.tour.distance,
                        searchResult.tour.duration,
                        isMetricMode,
                    )
                    setText(text)
                    // The subtitle is hidden when the formatter returns empty text;
                    // VISIBILITY_GONE has the same value as View.GONE.
                    visibility = if (text.isNotEmpty()) View.VISIBLE else VISIBILITY_GONE
                }
            }

            is SearchResultItem.CoordinateResult -> {
                viewHolder.findViewById<TextView>(R.id.location_item_title_text).apply {
                    // Raw coordinates get a fixed waypoint title and the pin icon, and their
                    // subtitle is always visible with the formatted coordinate text.
                    setText(R.string.waypoint)
                }
                viewHolder.findViewById<ImageView>(R.id.location_item_icon)
                    .setImageDrawable(ColorResources.getDrawable(viewHolder.context, R.drawable.poi_pin))
                viewHolder.findViewById<TextView>(R.id.location_item_subtitle_text).apply {
                    text = searchResult.coords.formatForCoordinateSystem(viewHolder.context)
                    visibility = View.VISIBLE
                }
            }
        }

        viewHolder.root.setOnClickListener { onItemClickListener(searchResult) }
    }

    override fun getItemId(): Long {
        // The low three bits hold a tag: entry 1, feature 2, coordinate 3, category 4, pin 5 and
        // section 6, while favourite locations keep 0. Both parts of getLocationHash are shifted
        // left by at least 3, so its low bits are 0, and the pin's "or 5" sets them to 101.
        return when (searchResult) {
            is SearchResultItem.LocationResult2 -> {
                val loc = searchResult.location
                when {
                    // With neither id present, getLocationHash would return 0, so the base class
                    // id is used instead.
                    loc.id == null && loc.sharedLibFavDbId == null -> super.getItemId() // no identifier, fall back to the default id
                    else -> getLocationHash(loc)
                }
            }

            is SearchResultItem.PinLocationResult -> {
                val loc = searchResult.location
                when {
                    loc.id == null && loc.sharedLibFavDbId == null -> super.getItemId() // no identifier, fall back to the default id
                    else -> getLocationHash(loc) or 5
                }
            }
            is SearchResultItem.EntryResult -> (searchResult.entry.id.hashCode().toLong() shl 35) or 1
            is SearchResultItem.FeatureResult -> (searchResult.tour.id shl 3) or 2
            is SearchResultItem.CoordinateResult -> (searchResult.coords.north.toLong() shl 35) xor (searchResult.coords.east.toLong() shl 3) or 3
            is SearchResultItem.CategoryResult -> (searchResult.entry.id.hashCode().toLong() shl 3) or 4
            is SearchResultItem.SectionResult -> (searchResult.layer.ordinal.toLong() shl 3) or 6
        }
    }

    /**
     * Combines the favorite id and the shared library favorite id into an item id
     */
    private fun getLocationHash(loc: Location): Long {
        // Worked example: id 1 and sharedLibFavDbId 2 give (1 shl 35) xor (2 shl 3), which is
        // 34359738368 xor 16 = 34359738384. A null part contributes 0.
        val favoriteIdHash = loc.id?.let { it.toLong().shl(35) } ?: 0L
        val sharedLibFavDbIdHash = loc.sharedLibFavDbId?.let { it.toLong().shl(3) } ?: 0L
        return favoriteIdHash xor sharedLibFavDbIdHash
    }

    override fun getLayoutResId(): Int {
        return R.layout.item_search_location
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as SearchLocationItem
        // Equality relies on the wrapped result's own equals, so two items are equal exactly when
        // their SearchResultItem values are.
        if (searchResult != other.searchResult) return false
        return true
    }

    override fun hashCode(): Int {
        // Only each variant's payload is hashed, not the wrapper, so a pin and a favourite that
        // wrap the same location hash alike.
        return when (searchResult) {
            is SearchResultItem.LocationResult2 -> searchResult.location.hashCode()
            is SearchResultItem.PinLocationResult -> searchResult.location.hashCode()
            is SearchResultItem.EntryResult -> searchResult.entry.hashCode()
            is SearchResultItem.FeatureResult -> searchResult.tour.hashCode()
            is SearchResultItem.CoordinateResult -> searchResult.coords.hashCode()
            is SearchResultItem.CategoryResult -> searchResult.entry.hashCode()
            is SearchResultItem.SectionResult -> searchResult.layer.hashCode()
        }
    }

    companion object {
        private const val VISIBILITY_GONE = View.GONE
    }
}
