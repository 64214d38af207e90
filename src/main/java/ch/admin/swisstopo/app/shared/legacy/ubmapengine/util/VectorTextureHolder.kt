/*
 * A VectorHolder that keeps the given byte array and returns that same array from getBinary; the
 * status defaults to OK when the caller passes none.
 */
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.util

import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.TextureDownloadStatus
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.TextureDownloadStatusType
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.VectorHolder

class VectorTextureHolder(
    val bytes: ByteArray,
    val error: TextureDownloadStatus = TextureDownloadStatus(
        TextureDownloadStatusType.OK, ""
    )
) : VectorHolder() {

    override fun getBinary(): ByteArray {
        return bytes
    }

    override fun getErrorStatus(): TextureDownloadStatus {
        return error

    }
}
