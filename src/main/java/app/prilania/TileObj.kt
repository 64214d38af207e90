/*
 * Parses an OBJ mesh from an app asset or a file, and pairs it with the tile's id and quality.
 */
package app.prilania

import android.content.Context

import de.javagl.obj.Obj
import de.javagl.obj.ObjReader

import java.io.File
import java.io.FileInputStream

data class TileObj(
    val obj: Obj,
    val id: String,
    val quality: Quality?,
) {
    companion object {
        suspend fun load(context: Context, tilePath: TilePath): TileObj {
            val objInputStream = if (tilePath.isAsset) {
                context.assets.open(tilePath.path)
            } else {
                val f = File(tilePath.path)
                // For files on disk, every load sets the modification time to now, and its result
                // is ignored.
                f.setLastModified(System.currentTimeMillis())
                FileInputStream(f)
            }
            // The stream closes once parsing returns or throws.
            val obj = objInputStream!!.use { ObjReader.read(it) }
            // The OBJ model is asserted non-null, so a null model throws NullPointerException.
            return TileObj(obj!!, tilePath.id, tilePath.quality)
        }
    }
}
