/*
 * Maps each OfflineSearchType value to the string resource for its title.
 */
package app.offline

import ch.admin.swisstopo.R

fun OfflineSearchType.labelId(): Int = when (this) {
    OfflineSearchType.SWISSNAMES -> R.string.offline_search_names_title
    OfflineSearchType.ADDRESSES -> R.string.offline_search_addresses_title
}
