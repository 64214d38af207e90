package app.prilania

/**
 * Terrain tile quality, from the farthest tiles (VERY_LOW) to the nearest (ULTRA).
 * dirName names the quality's folder under high_res_tiles/<version>/, level is its rank,
 * meshQuality the mesh size segment of the tile URL (tiled_<n>MB) and textureQuality the
 * texture size segment (<n>px). Serves also as tiles.TileQuality.
 */
enum class Quality(
    val dirName: String,
    val level: Int,
    val meshQuality: String,
    val textureQuality: String,
) {
    VERY_LOW("very_low", 0, "1", "256"),
    LOW("low", 1, "2", "512"),
    MEDIUM("medium", 2, "4", "1024"),
    VERY_HIGH("very_high", 3, "8", "2048"),
    ULTRA("ultra", 4, "16", "4096");

    companion object {
        /** The farthest tiles keep the bundled low-resolution textures instead of downloading. */
        fun useLocalTexture(quality: Quality): Boolean = quality == VERY_LOW
    }
}
