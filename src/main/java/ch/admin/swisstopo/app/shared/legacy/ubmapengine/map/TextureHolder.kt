/*
 * Abstract texture source that exposes texture and image sizes and a download status, and can
 * attach to a GL texture.
 */
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

abstract class TextureHolder {

    abstract val textureWidth: Int

    abstract fun getTextureHeight(): Int

    abstract fun getImageWidth(): Int

    abstract fun getImageHeight(): Int

    abstract fun getErrorStatus(): TextureDownloadStatus

    abstract fun attachToGLTexture()
}
