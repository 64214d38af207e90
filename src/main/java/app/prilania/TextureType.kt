package app.prilania

/**
 * Texture draped over the AR terrain: the national map (LANDESKARTE) or the aerial image
 * (LUFTBILD). dirName is the asset folder under textures/tiles/, folderName the URL segment
 * of the texture service. Passed between screens as a Serializable extra.
 */
enum class TextureType(val dirName: String, val folderName: String) {
    LANDESKARTE("landeskarte", "landeskarte"),
    LUFTBILD("luftbild", "luftbild"),
}
