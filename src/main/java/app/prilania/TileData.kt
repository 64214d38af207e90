package app.prilania

/**
 * Plain holder; the two lists are not checked against each other.
 */
class TileData(
    val index: Int,
    val objectData: List<QualityObjectMesh>,
    val textures: List<TextureData>,
)
