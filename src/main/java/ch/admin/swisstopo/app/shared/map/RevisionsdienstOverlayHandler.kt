/*
 * Declares the two selection commands of the Revisionsdienst overlay and a CppProxy that sends
 * them over JNI to a native object identified by nativeRef. The proxy rejects a zero handle and
 * registers with NativeObjectManager when constructed, so nativeDestroy can later release the
 * native side. Before each call it asserts that it is not marked destroyed, a check that is active
 * only with JVM assertions enabled. setSelection hands its coordinate list to native code
 * unchanged, and removeSelection sends only the handle.
 */
package ch.admin.swisstopo.app.shared.map

import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

abstract class RevisionsdienstOverlayHandler {
    abstract fun removeSelection()

    abstract fun setSelection(coordinates: ArrayList<Lv95Coordinate>)

    // Forwards every call to the native C++ implementation behind nativeRef.
    class CppProxy private constructor(
        private val nativeRef: Long
    ) : RevisionsdienstOverlayHandler() {

        private val destroyed = AtomicBoolean(false)

        init {
            if (nativeRef == 0L) error("nativeRef is zero")
            NativeObjectManager.register(this, nativeRef)
        }

        override fun removeSelection() {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            native_removeSelection(this.nativeRef)
        }

        override fun setSelection(coordinates: ArrayList<Lv95Coordinate>) {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            native_setSelection(this.nativeRef, coordinates)
        }

        private external fun native_removeSelection(nativeRef: Long)

        private external fun native_setSelection(nativeRef: Long, coordinates: ArrayList<Lv95Coordinate>)

        companion object {
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }
    }
}
