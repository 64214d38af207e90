package tours.filter

/**
 * Holds the current filter state with the step sizes and maximum values of the range filters.
 */
data class FilterViewState(
    val toursTotal: Int,
    val toursFiltered: Int,
    val filters: Map<TourFilterKey, TourFilter>,
    val distanceStep: Double,
    val maxDistance: Double,
    val durationStep: Double,
    val maxDuration: Double,
    val elevationStep: Double,
    val maxElevationGain: Double,
    val maxElevationLoss: Double,
)
