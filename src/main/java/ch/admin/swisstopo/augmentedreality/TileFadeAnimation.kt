/*
 * Posts a tile update and a progress value to the scene's event queue; progress fills the span
 * left after time, e.g. 0.5 + 0.4 × 0.5 = 0.7. Outside MAP_3D, the target tile's arrival
 * recomputes minimum altitude.
 */
package ch.admin.swisstopo.augmentedreality

import app.ar.math.ArMode
import app.ar.math.TileManager

private fun fadeTileIn(fragment : ArFragmentOpenGl, tile : TileManager.TilePartitionDataWithProgress, targetIndex : Int, time : Float) {
    val tileData = tile.tilePartitionObjectData
    val scene = fragment.scene
    scene.postEvent {
        fragment.scene.updateTiles(tileData)
        fragment.arViewModel.setLoadingProgress(time + tile.loadingProgress * (1f - time))
    }
    if (fragment.arMode != ArMode.MAP_3D) if (tileData.index == targetIndex) fragment.computeMinAltitude(true)
}
