/*
 * Callback contract for a POI base layer: a POI was selected, style JSON parsing finished, and a
 * query whether data exists for a reference class. CppProxy forwards these callbacks into native
 * code. It wraps a non-zero native handle, registers itself with NativeObjectManager so that
 * nativeDestroy releases the native object, and returns hasData's Boolean straight from native
 * code.
 */
package ch.admin.swisstopo.app.shared.map

import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

abstract class PoiBaseLayerCallback {

    abstract fun didSelectPoi(poi: PoiBaseLayerData)

    abstract fun finishedParsingStyleJson()

    abstract fun hasData(referenceClass: String): Boolean

    class CppProxy: PoiBaseLayerCallback
    {
        private val nativeRef : Long
        // Checked by an assert in each forwarding method before the handle is used.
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

        private external fun native_didSelectPoi(_nativeRef: Long, poi: PoiBaseLayerData)

        override fun didSelectPoi(poi: PoiBaseLayerData) {
            assert(!destroyed.get()) { "instance is destroyed" }
            native_didSelectPoi(nativeRef, poi)
        }

        private external fun native_finishedParsingStyleJson(_nativeRef: Long)

        override fun finishedParsingStyleJson() {
            assert(!destroyed.get()) { "instance is destroyed" }
            native_finishedParsingStyleJson(nativeRef)
        }

        private external fun native_hasData(_nativeRef: Long, referenceClass: String): Boolean

        // The only member that returns a value; the result comes directly from native_hasData.
        override fun hasData(referenceClass: String): Boolean {
            assert(!destroyed.get()) { "instance is destroyed" }
            return native_hasData(nativeRef, referenceClass)
        }
    }
}
