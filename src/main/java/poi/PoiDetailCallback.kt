package poi

/**
 * Callbacks of the POI detail screen to its sheet: a link tapped, "show all departures" tapped,
 * the measured height of the copyright footer.
 */
interface PoiDetailCallback {
    fun onLinkClicked(url: String)
    fun onShowAllDeparturesClicked()
    fun onCopyrightMeasured(height: Int)
}
