/*
 * Abstract source of a vector tile's raw bytes plus its download status.
 */
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

@Suppress("unused", "RedundantSuppression", "KotlinRedundantDiagnosticSuppress")
abstract class VectorHolder {
    abstract fun getBinary(): ByteArray
    abstract fun getErrorStatus(): TextureDownloadStatus

}
