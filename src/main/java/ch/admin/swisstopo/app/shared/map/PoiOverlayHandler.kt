/*
 * Abstract interface for marking a point of interest as favorite with a color; its CppProxy
 * forwards that call to native code through a nonzero long handle registered with
 * NativeObjectManager.
 */
package ch.admin.swisstopo.app.shared.map

import ch.admin.swisstopo.app.shared.helpers.UserColor
import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

abstract class PoiOverlayHandler {
    abstract fun setIsFavorite(isFavorite: Boolean, color: UserColor)

    class CppProxy private constructor(private val nativeRef: Long) : PoiOverlayHandler() {
        private val destroyed = AtomicBoolean(false)

        init {
            // Zero is rejected before registration, so no proxy ever holds an empty handle.
            if (nativeRef == 0L) throw IllegalStateException("nativeRef is zero")
            NativeObjectManager.register(this, nativeRef)
        }

        companion object {
            @JvmStatic external fun nativeDestroy(nativeRef: Long)
        }

        public override fun setIsFavorite(isFavorite: Boolean, color: UserColor) {
            assert(!destroyed.get())
            native_setIsFavorite(nativeRef, isFavorite, color)
        }

        private external fun native_setIsFavorite(_nativeRef: Long, isFavorite: Boolean, color: UserColor)
    }


}
