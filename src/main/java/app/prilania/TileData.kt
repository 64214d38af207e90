package app.prilania

/**
 * Plain holder; the two lists are not checked against each other.
 * A texture is null where its group could not be decoded.
 */
class TileData(
    val index: Int,
    val objectData: List<QualityObjectMesh>,
    val textures: List<TextureData?>,
)
