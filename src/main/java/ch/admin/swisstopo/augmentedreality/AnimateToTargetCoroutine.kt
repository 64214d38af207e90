package ch.admin.swisstopo.augmentedreality

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import kotlin.math.abs
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate

/** Animates the current position of the scene step by step to the position target.*/
internal suspend fun ArFragmentOpenGl.animateToTarget() {
    // The start position is handed to the second animation phase once the target is reached
    val initialEast = eastLv95
    val initialNorth = northLv95

    // Without a target nothing moves and the second phase is not started.
    var target = positionTarget ?: return
    while (true) {
        val scene = this.scene
        val distLat = abs(scene.eastLv95 - target.targetEastLv95)
        val distLon = abs(scene.northLv95 - target.targetNorthLv95)
        val distAlt = abs(scene.altitudeM - target.targetAltitude)
        // The tolerance ends the loop, because the steps below shrink but never reach the target
        // exactly.
        if (distLat <= 5.0 && distLon <= 5.0 && distAlt <= 2.0) {
            break
        }
        val currentLat = scene.eastLv95
        val currentLon = scene.northLv95
        val currentAlt = scene.altitudeM
        val targetLat = target.targetEastLv95
        val targetLon = target.targetNorthLv95
        val targetAlt = target.targetAltitude
        var dLat = targetLat - currentLat
        var dLon = targetLon - currentLon
        var dAlt = targetAlt - currentAlt
        // Each step covers 8% of the remaining distance. For example, 1000 away moves 80 and
        // leaves 920.
        val cLat = currentLat + dLat * 0.08f
        val cLon = currentLon + dLon * 0.08f
        val cAlt = currentAlt + dAlt * 0.08f


        eastLv95 = cLat
        northLv95 = cLon
        scene.eastLv95 = cLat
        scene.northLv95 = cLon
        scene.altitudeM = cAlt

        if (target.keepAltitudeCorrection) {
            // Compensate the altitude step in the altitude correction
            scene.applyArMode(scene.altitudeCorrection - (cAlt - currentAlt), false)
        }

        arViewModel.setPosition(Lv95Coordinate(cLat.toDouble(), cLon.toDouble()))

        // About one frame at 60 Hz per step.
        delay(16)
        // The target may have been replaced or cleared in the meantime
        target = positionTarget ?: return
    }
    // Cleanup temporary bookkeeping
    positionTarget = null


    // Replace the pending update job by the second animation phase
    arSessionState?.cancel(CancellationException("Obsolete update job"))
    // Storing the job here lets the next target cancel this phase the same way.
    arSessionState =
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                animateToTargetDelay(initialEast, initialNorth)
            }
}
