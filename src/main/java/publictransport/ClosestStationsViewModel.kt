package publictransport

/**
 * The POI detail sheet's name for the nearby-stations view model: the same class.
 */
typealias ClosestStationsViewModel = app.publictransport.StationOverviewViewModel
