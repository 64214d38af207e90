package ch.admin.swisstopo.augmentedreality

import app.ar.math.TileManager.TilePartitionDataWithProgress
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for the initial tile update flow.
 */
class LoadInitialTilesCollector(private val arFragment: ArFragmentOpenGl) :
        FlowCollector<TilePartitionDataWithProgress> {
    override suspend fun emit(value: TilePartitionDataWithProgress) {
        // Wait for the next frame of the scene before posting the update
        arFragment.scene.awaitNextFrame()
        arFragment.scene.postEvent {
            arFragment.scene.updateTiles(value.tilePartitionObjectData)
            // The tile flow fills only the first half of the progress. For example, 0.6 shows 0.3.
            val progress = .5f * value.loadingProgress
            arFragment.arViewModel.setLoadingProgress(progress)
        }
    }
}
