package app.transport.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.MapLayer

/**
 * The POI categories the app offers (home sheet preview, category list, search results).
 * [searchValue] is the POI class sent to the search host and read back from search results;
 * [id] fills the {CATEGORY} placeholder of the category map style loaded from [fileName].
 */
enum class CategoryStyle(
    val id: String,
    val searchValue: String,
    @DrawableRes val iconRes: Int,
    @StringRes val titleRes: Int,
    @StringRes val labelRes: Int,
) {
    PEAK("peak", "peak", R.drawable.ic_poi_category_peak, R.string.poi_category_peak, R.string.poi_category_peak_label),
    VIEWPOINT("viewpoint", "viewpoint", R.drawable.ic_poi_category_viewpoint, R.string.poi_category_viewpoint, R.string.poi_category_viewpoint_label),
    LODGING("lodging", "lodging", R.drawable.ic_poi_category_lodging, R.string.poi_category_lodging, R.string.poi_category_lodging_label),
    RESTAURANT("restaurant", "restaurant", R.drawable.ic_poi_category_restaurant, R.string.poi_category_restaurant, R.string.poi_category_restaurant_label),
    FIREPIT("firepit", "firepit", R.drawable.ic_poi_category_firepit, R.string.poi_category_firepit, R.string.poi_category_firepit_label),
    WATER("water", "water", R.drawable.ic_poi_category_water, R.string.poi_category_water, R.string.poi_category_water_label),
    GLACIER("glacier", "glacier", R.drawable.ic_poi_category_glacier, R.string.poi_category_glacier, R.string.poi_category_glacier_label),
    PUBLIC_TRANSPORT("public_transport", "public_transport", R.drawable.ic_poi_category_public_transport, R.string.poi_category_public_transport, R.string.poi_category_public_transport_label);

    @get:DrawableRes
    val iconResId: Int get() = iconRes

    @get:StringRes
    val titleResId: Int get() = titleRes

    @get:StringRes
    val nameRes: Int get() = titleRes

    /** All categories share the category-search overlay; its style picks the category. */
    val mapLayer: MapLayer get() = MapLayer.CATEGORY_SEARCH

    /** Style file of the category overlay on the style host. */
    val fileName: String get() = "poi_category_style.json"

    companion object {
        fun all(): List<CategoryStyle> = entries.toList()

        /** The first categories shown as buttons in the home sheet. */
        fun previewCategories(): List<CategoryStyle> = entries.take(5)

        fun fromValue(value: String?): CategoryStyle? =
            entries.firstOrNull { it.searchValue.equals(value, ignoreCase = true) }
    }
}
