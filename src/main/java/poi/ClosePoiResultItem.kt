/*
 * A list row for a nearby search result. It shows the entry's title, or the category's title
 * resource when the entry has none. It also shows the straight-line distance in kilometres when
 * both the user location and the entry coordinate are known, and hides that view otherwise.
 * Tapping the row hands the entry to the click callback. Row identity depends only on the entry
 * id, through stableId and equals.
 */
package poi

import android.content.Context
import android.location.Location
import android.view.View
import android.widget.TextView
import app.transport.model.CategoryStyle
import ch.admin.swisstopo.R
import ch.admin.swisstopo.net.model.search.SearchResultEntry
import adapter.ItemViewHolder
import adapter.ListItem

class ClosePoiResultItem(private val searchResultEntry: SearchResultEntry, private val category: CategoryStyle, private val userLocation: Location?, private val onItemClickListener: (searchResult: SearchResultEntry) -> Unit): ListItem() {

    override val stableId: Long get() = searchResultEntry.id.hashCode().toLong()

    override val layout: Int get() = R.layout.item_close_poi

    override fun bind(viewHolder: ItemViewHolder) {
        val poiItemDistance = viewHolder.findViewById<TextView>(R.id.poi_item_distance)

        // The distance getter is recomputed on every bind.
        distance?.let { distance ->
            poiItemDistance.text = formatDistance(viewHolder, distance)
            poiItemDistance.visibility = View.VISIBLE
        } ?: run {
            poiItemDistance.visibility = View.GONE
        }

        val context = viewHolder.context
        val displayName = getDisplayName(context)
        val titleTextView: TextView = viewHolder.findViewById(R.id.location_item_title_text)
        titleTextView.text = displayName

        viewHolder.containerView.setOnClickListener {
            onItemClickListener(searchResultEntry)
        }
    }

    /**
     * Metres from Location.distanceTo; null when either the user location or the entry coordinate
     * is missing.
     */
    internal val distance: Float? get() {
        val userLocation = userLocation ?: return null
        val location = searchResultEntry.coordinate ?: return null

        // The provider string only labels this temporary Location.
        val poiLocation = Location("poi").apply {
            latitude = location.latitude
            longitude = location.longitude
        }

        return userLocation.distanceTo(poiLocation)
    }

    internal fun formatDistance(viewHolder: ItemViewHolder, distance: Float): String {
        val unit = viewHolder.context.getString(R.string.unit_abbr_kilometers)
        // For example, 1234 m gives 1.234 and formats as "1.2" plus the unit; the default locale
        // decides the decimal separator.
        return String.format("%.1f %s", distance / 1000.0, unit)
    }

    internal fun getDisplayName(context: Context): String {
        return searchResultEntry.title ?: context.getString(category.titleRes)
    }

    /**
     * Items with the same entry id are equal even if category, user location or listener differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ClosePoiResultItem

        if (searchResultEntry.id != other.searchResultEntry.id) return false

        return true
    }
}
