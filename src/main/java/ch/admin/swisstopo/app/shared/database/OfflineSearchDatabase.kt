/*
 * Declares an offline location search backed by a native object. The companion factory builds it
 * from a names path and an addresses path, the two paths can be replaced later, and searches
 * return lists of Location. CppProxy is the Kotlin side of that native object: each call asserts
 * the destroyed flag is clear, then hands nativeRef to the matching external function.
 */
package ch.admin.swisstopo.app.shared.database

import com.snapchat.djinni.NativeObjectManager

import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

abstract class OfflineSearchDatabase {

    companion object {
        @JvmStatic
        external fun offlineSearchDatabase(
            namesPath: String,
            addressesPath: String
        ): OfflineSearchDatabase
    }

    /**
     * Accepts null as well as a path.
     */
    abstract fun updateNamesPath(path: String?)

    abstract fun updateAddressesPath(path: String?)

    /**
     * Filter results by text in the given language.
     */
    abstract fun searchLocations(text: String, languageKey: String): ArrayList<Location>

    /** Forwards every call to the native object behind [nativeRef]. */
    class CppProxy : OfflineSearchDatabase {
        private val destroyed: AtomicBoolean = AtomicBoolean(false)
        private val nativeRef: Long

        private constructor(nativeRef: Long) {
            // A zero handle throws IllegalStateException before registration, so a proxy never
            // holds a zero handle.
            if (nativeRef == 0L) error("nativeRef is zero")
            this.nativeRef = nativeRef
            NativeObjectManager.register(this, nativeRef)
        }

        companion object {
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }

        override fun searchLocations(text: String, languageKey: String): ArrayList<Location> {
            assert(!destroyed.get())
            return native_searchLocations(nativeRef, text, languageKey)
        }

        override fun updateAddressesPath(path: String?) {
            assert(!destroyed.get())
            native_updateAddressesPath(nativeRef, path)
        }

        override fun updateNamesPath(path: String?) {
            assert(!destroyed.get())
            native_updateNamesPath(nativeRef, path)
        }

        // The handle is passed explicitly because these external functions take it as their first
        // argument.
        private external fun native_searchLocations(
            _nativeRef: Long,
            text: String,
            languageKey: String
        ): ArrayList<Location>

        private external fun native_updateAddressesPath(_nativeRef: Long, path: String?)

        private external fun native_updateNamesPath(_nativeRef: Long, path: String?)
    }
}
