/*
 * Declares a search-history store whose shown implementation is a proxy that forwards each call to
 * a native object through JNI. Callers get an instance from the static native factory with a path
 * string, then add entries and read them back as a list. Each proxy method asserts the proxy is
 * not marked destroyed, then hands its native handle to the matching external function.
 */
package ch.admin.swisstopo.app.shared.database

import com.snapchat.djinni.NativeObjectManager
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

abstract class SearchHistoryDatabase {
    abstract fun addSearchHistoryEntry(entry: SearchHistoryEntry)

    abstract fun searchHistoryEntries(): ArrayList<SearchHistoryEntry>

    companion object {

        @JvmStatic
        external fun searchHistoryDatabase(path: String): SearchHistoryDatabase
    }

    class CppProxy private constructor(private val nativeRef: Long) : SearchHistoryDatabase() {

        private val destroyed = AtomicBoolean(false)

        init {
            // A zero handle is rejected before registration, so no proxy ever holds or registers
            // it.
            if (nativeRef == 0L) throw IllegalStateException("nativeRef is zero")
            // lets the native object be released once this proxy is collected
            NativeObjectManager.register(this, nativeRef)
        }

        private external fun native_addSearchHistoryEntry(_nativeRef: Long, entry: SearchHistoryEntry)

        override fun addSearchHistoryEntry(entry: SearchHistoryEntry) {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            native_addSearchHistoryEntry(this.nativeRef, entry)
        }

        private external fun native_searchHistoryEntries(_nativeRef: Long): ArrayList<SearchHistoryEntry>

        override fun searchHistoryEntries(): ArrayList<SearchHistoryEntry> {
            assert(!this.destroyed.get()) { "trying to use a destroyed object" }
            return native_searchHistoryEntries(this.nativeRef)
        }

        companion object {
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }
    }
}
