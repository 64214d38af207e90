package poi

import app.publictransport.StationDeparturesBottomSheetFragment
import app.publictransport.TripDetailBottomSheetFragment

// Names of the POI and public transport bottom sheet fragments
internal object ClassNameRegistry {
    /**
     * These are simple names, not qualified ones, so any comparison must also use simpleName.
     */
    val classNames = listOf(
        PoiDetailBottomSheetFragment::class.simpleName,
        PoiMobilityBottomSheetFragment::class.simpleName,
        StationDeparturesBottomSheetFragment::class.simpleName,
        TripDetailBottomSheetFragment::class.simpleName
    )
}
