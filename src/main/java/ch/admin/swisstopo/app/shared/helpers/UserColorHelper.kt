/*
 * Supplies the default UserColor and the list of available ones through static native functions,
 * while CppProxy only holds a registered non-zero native reference.
 */
package ch.admin.swisstopo.app.shared.helpers

import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

abstract class UserColorHelper internal constructor() {
    class CppProxy private constructor(private val nativeRef: Long) : UserColorHelper() {
        private val destroyed = AtomicBoolean(false)

        init {
            if (nativeRef == 0L) throw IllegalStateException("nativeRef is zero")
            NativeObjectManager.register(this, nativeRef)
        }

        companion object {
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }
    }

    /**
     * Both calls return values built by native code, so the format of the color strings is set
     * there.
     */
    companion object {
        @JvmStatic
        external fun defaultColor(): UserColor

        @JvmStatic
        external fun availableColors(): ArrayList<UserColor>
    }
}
