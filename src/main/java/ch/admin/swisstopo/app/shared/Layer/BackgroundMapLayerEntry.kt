package ch.admin.swisstopo.app.shared.Layer

import java.io.Serializable

/**
 * Data class to transport information about a background layer.
 */
data class BackgroundMapLayerEntry(
    val titleKey: String,
    val isSelected: Boolean,
    val layer: BackgroundMapLayer
) : Serializable
