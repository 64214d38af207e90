package app.extensions

import app.publictransport.StationDeparturesBottomSheetFragment
import ch.admin.swisstopo.app.shared.map.PoiBaseLayerData
import ch.admin.swisstopo.common.BottomSheetFragment
import poi.PoiDetailBottomSheetFragment
import poi.PoiMobilityBottomSheetFragment

/**
 * Converts [PoiBaseLayerData] to specific bottom sheet fragment for display.
 *
 * This extension function transforms POI (Point of Interest) data from the map into the
 * appropriate fragment for bottom sheet UI. It determines the fragment type based on
 * the POI data characteristics:
 *
 * - Stations that aren't cableways and have no landmark id display departures
 * - POIs with HTML descriptions show rich mobility information
 * - All other POIs show basic detail information
 *
 * @param fallbackName Fallback name if the POI data doesn't include one
 * @param searchId Optional search id for the POI
 * @return The appropriate [BottomSheetFragment] subclass for displaying this POI
 */
fun PoiBaseLayerData.toSearchItem(
    fallbackName: String? = null,
    searchId: String? = null,
): BottomSheetFragment {
    // A local copy allows the null check below to smart-cast.
    val stationId = stationId
    return when {
        // Order matters: a station that is a cableway or has a landmark id falls through to the
        // HTML or detail branches.
        stationId != null && !isCableway() && landmarkId == null ->
            StationDeparturesBottomSheetFragment.factory(this)
        // Only the detail fragment receives fallbackName and searchId; the other branches ignore
        // them.
        htmlDescription != null ->
            PoiMobilityBottomSheetFragment.newInstance(
                poi = this,
            )

        else ->
            PoiDetailBottomSheetFragment.newInstance(
                poi = this,
                fallbackName = fallbackName,
                searchId = searchId,
            )
    }
}

/**
 * Determines if this POI represents a cableway.
 *
 * A POI is considered a cableway based on its class and subclass.
 * Cable cars, gondolas, chairlifts, and funiculars are identified.
 *
 * @return true if this POI represents a cableway, false otherwise
 */
fun PoiBaseLayerData.isCableway(): Boolean {
    // Both class and subclass must be present, so a missing subclass gives false even for classes
    // like gondola that need no subclass match.
    val poiClass = poiClass ?: return false
    val poiSubclass = poiSubclass ?: return false

    val isPoiCable = poiClass in setOf("cable_car", "gondola", "chair_lift", "drag_lift") ||
        (poiClass == "aerialway" && poiSubclass in setOf(
            "cable_car_station",
            "gondola_station",
            "chair_lift_station",
            "drag_lift_station"
        )) ||
        (poiClass == "funicular" && poiSubclass == "funicular_stop") ||
        (poiClass == "rail" && poiSubclass == "funicular")

    return isPoiCable
}
