package ch.admin.swisstopo.augmentedreality

import kotlinx.coroutines.delay

/**
 * Second phase of the animation to a target. After short pauses the scene and the pois are
 * refreshed and the high resolution tiles are updated for the reached position.
 */
internal suspend fun ArFragmentOpenGl.animateToTargetDelay(initialEast: Float, initialNorth: Float) {
    // The two pauses give 3 s before the tiles follow; cancelling arSessionState during a pause
    // skips the remaining steps.
    delay(1500)
    refreshScene(true)
    delay(1500)
    loadPois()
    updateHighResTiles(
            eastLv95,
            northLv95,
            initialEast,
            initialNorth,
            0f
    )
}
