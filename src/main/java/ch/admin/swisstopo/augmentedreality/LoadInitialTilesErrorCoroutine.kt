package ch.admin.swisstopo.augmentedreality

/**
 * Handles a failure of the initial tile flow by updating the high resolution tiles for the given
 * position.
 */
suspend fun ArFragmentOpenGl.loadInitialTilesError(east: Float, north: Float) {
    // Only the position is passed; the other parameters keep their defaults.
    updateHighResTiles(east, north)
}
