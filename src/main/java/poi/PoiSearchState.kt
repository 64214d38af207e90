/*
 * Holds the chosen POI category and search text process-wide; both start null.
 */
package poi

import app.transport.model.CategoryStyle

object PoiSearchState {
    var category: CategoryStyle? = null
    var searchText: String? = null
}
