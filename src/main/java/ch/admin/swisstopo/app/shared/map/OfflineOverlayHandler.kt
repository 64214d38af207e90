/*
 * Kotlin-side face of a native offline-map overlay: it returns the current mini image cutout,
 * switches on tour mode, and loads the overlay's tiles from a list of download infos. CppProxy
 * keeps the native handle, refuses a zero handle, and registers with NativeObjectManager for
 * release through nativeDestroy. It then passes every call straight to its external counterpart.
 */
package ch.admin.swisstopo.app.shared.map

import ch.admin.swisstopo.app.shared.download.OfflineDownloadInfo
import com.snapchat.djinni.NativeObjectManager
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

abstract class OfflineOverlayHandler {

    abstract fun currentMiniImageCutout(): MiniOfflineImagePart

    abstract fun enableTourMode()

    abstract fun setOfflineTilesFromDownloadInfo(downloadInfos: ArrayList<OfflineDownloadInfo>)

    class CppProxy: OfflineOverlayHandler
    {
        // Has no initializer, so the private constructor is the only place it is assigned.
        private val nativeRef : Long
        private val destroyed = AtomicBoolean(false)

        private constructor(nativeRef: Long) {
            if (nativeRef == 0L) throw IllegalStateException("nativeRef is zero")
            this.nativeRef = nativeRef
            NativeObjectManager.register(this, nativeRef)
        }

        companion object {
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }

        private external fun native_currentMiniImageCutout(_nativeRef: Long): MiniOfflineImagePart

        override fun currentMiniImageCutout(): MiniOfflineImagePart {
            assert(!destroyed.get()) { "instance is destroyed" }
            return native_currentMiniImageCutout(nativeRef)
        }

        private external fun native_enableTourMode(_nativeRef: Long)

        override fun enableTourMode() {
            assert(!destroyed.get()) { "instance is destroyed" }
            native_enableTourMode(nativeRef)
        }

        // The parameter is a java.util.ArrayList rather than a Kotlin List, and is handed
        // unchanged to native code.
        private external fun native_setOfflineTilesFromDownloadInfo(_nativeRef: Long, downloadInfos: ArrayList<OfflineDownloadInfo>)

        override fun setOfflineTilesFromDownloadInfo(downloadInfos: ArrayList<OfflineDownloadInfo>) {
            assert(!destroyed.get()) { "instance is destroyed" }
            native_setOfflineTilesFromDownloadInfo(nativeRef, downloadInfos)
        }
    }
}
