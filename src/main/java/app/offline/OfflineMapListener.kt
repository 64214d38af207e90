package app.offline

/**
 * mapId is a tileset id, and tourId comes from the download's tour id.
 */
interface OfflineMapListener {
    fun onMapSelected(mapId: Long)
    fun onTourSelected(tourId: Long)
    fun onRefresh()

    /** The new-map row: a new offline area is to be chosen. */
    fun onAddMapClick()
}
