/*
 * Controls the overlay of tours on the map: which tour ids are shown, refreshing the last modified
 * tour, hiding the overlay and loading all tours. CppProxy is the native-backed implementation: it
 * keeps a native pointer and forwards each call through JNI along with that pointer, after
 * asserting the proxy is not marked destroyed.
 */
package ch.admin.swisstopo.app.shared.map

import com.snapchat.djinni.NativeObjectManager

import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

abstract class AllToursOverlayHandler {
    abstract fun setCurrentlyShownTours(ids: ArrayList<Long>)

    abstract fun updateLastModifiedTour()

    abstract fun setHidden(hidden: Boolean)

    abstract fun loadAllTours()
    
    /**
     * The private constructor means instances come from native code; the zero check in init runs
     * before registering with NativeObjectManager, so every forwarded call receives a non-zero
     * pointer.
     */
    class CppProxy private constructor(private val nativeRef: Long) : AllToursOverlayHandler() {
        // Read by each override's assert, which only runs when JVM assertions are enabled.
        private val destroyed = AtomicBoolean(false)

        init {
            if (nativeRef == 0L) throw IllegalStateException("nativeRef is zero")
            NativeObjectManager.register(this, nativeRef)
        }

        override fun setCurrentlyShownTours(ids: ArrayList<Long>) {
            assert(!destroyed.get())
            native_setCurrentlyShownTours(this.nativeRef, ids)
        }

        override fun updateLastModifiedTour() {
            assert(!destroyed.get())
            native_updateLastModifiedTour(this.nativeRef)
        }

        override fun setHidden(hidden: Boolean) {
            assert(!destroyed.get())
            native_setHidden(this.nativeRef, hidden)
        }

        override fun loadAllTours() {
            assert(!destroyed.get())
            native_loadAllTours(this.nativeRef)
        }

        // Static and taking only the pointer, so the native object can be released without going
        // through a proxy instance.
        companion object {
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)

        }

        private external fun native_setCurrentlyShownTours(nativeRef: Long, ids: ArrayList<Long>)

        private external fun native_updateLastModifiedTour(nativeRef: Long)

        private external fun native_setHidden(nativeRef: Long, hidden: Boolean)

        private external fun native_loadAllTours(nativeRef: Long)
    }
}
