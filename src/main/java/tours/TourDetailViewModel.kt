package tours

/**
 * The tour detail state (loaded tour, colour, load/clear, save, share key) lives in
 * [ToursViewModel]; the detail sheet, MainActivity and the offline and type-info sheets use it
 * under this name.
 */
typealias TourDetailViewModel = ToursViewModel
