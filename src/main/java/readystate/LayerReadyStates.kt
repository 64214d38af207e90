package readystate

import io.ralmetra.mapscore.shared.map.LayerReadyState

/**
 * A ready state that ends a render wait: ready, failed or timed out. No state yet (null) and
 * NOT_READY are not finished.
 */
val LayerReadyState?.isFinished: Boolean
    get() = this == LayerReadyState.READY || this == LayerReadyState.ERROR || this == LayerReadyState.TIMEOUT_ERROR
