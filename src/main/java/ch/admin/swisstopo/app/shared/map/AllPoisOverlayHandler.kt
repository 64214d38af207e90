/*
 * Abstract interface for reloading favorites and setting which favorite ids are shown; CppProxy
 * forwards each call to native code through a long handle. A proxy is built only with a nonzero
 * handle, is registered with NativeObjectManager, and then routes every method to its matching
 * external function.
 */
package ch.admin.swisstopo.app.shared.map

import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

abstract class AllPoisOverlayHandler {
    abstract fun reloadFavorites()

    abstract fun setCurrentlyShownFavorites(ids: java.util.HashSet<Long>)

    class CppProxy private constructor(private val nativeRef: Long) : AllPoisOverlayHandler() {
        private val destroyed = AtomicBoolean(false)
        init {
            if (nativeRef == 0L)
                throw IllegalStateException("nativeRef is zero")

            NativeObjectManager.register(this, nativeRef)
        }

        companion object {
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }

        public override fun reloadFavorites() {
            // Assertions run only when enabled on the JVM; otherwise the call goes straight to
            // native.
            assert(!this.destroyed.get())
            native_reloadFavorites(this.nativeRef)
        }
        private external fun native_reloadFavorites(_nativeRef: Long)

        public override fun setCurrentlyShownFavorites(ids: java.util.HashSet<Long>) {
            assert(!this.destroyed.get())
            native_setCurrentlyShownFavorites(this.nativeRef, ids)
        }
        private external fun native_setCurrentlyShownFavorites(_nativeRef: Long, ids: java.util.HashSet<Long>)
    }
}
