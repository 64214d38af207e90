/*
 * Locates one tile's OBJ data by its coordinates, path, id, source and optional quality.
 */
package app.prilania

data class TilePath(
    val eastLv95: Int,
    val northLv95: Int,
    val path: String,
    val id: String,
    val isAsset: Boolean,
    val quality: Quality? = null,
)
