/*
 * Bridges tile database migration to native code. Static native functions check whether the old
 * database path needs or allows migration, and tilesDatabase builds a manager that reports to the
 * given progress callbacks. CppProxy holds a native handle and forwards each call to a native
 * function with that handle.
 */
package ch.admin.swisstopo.app.shared.legacy.swisstopo.database

import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

abstract class DatabaseMigrationManager {
    abstract fun deleteOldDatabase()

    abstract fun migrate()

    class CppProxy private constructor(private val nativeRef: Long) : DatabaseMigrationManager() {
        // Tested before every native call, so a proxy marked destroyed is not used.
        private val destroyed = AtomicBoolean(false)

        override fun deleteOldDatabase() {
            assert(!destroyed.get())
            native_deleteOldDatabase(nativeRef)
        }

        override fun migrate() {
            assert(!destroyed.get())
            native_migrate(nativeRef)
        }

        private external fun native_deleteOldDatabase(_nativeRef: Long)

        private external fun native_migrate(_nativeRef: Long)

        companion object {
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }

        init {
            // A zero handle fails here with IllegalStateException before any registration.
            check(nativeRef != 0L) { "nativeRef is zero" }
            // Registers this proxy with its native handle so NativeObjectManager can track them
            // together.
            NativeObjectManager.register(this, nativeRef)
        }
    }

    companion object {
        @JvmStatic
        external fun isMigrationNeeded(oldPath: String): Boolean

        @JvmStatic
        external fun isMigrationPossible(oldPath: String): Boolean

        @JvmStatic
        external fun tilesDatabase(
            newPath: String,
            oldPath: String,
            storageBasePath: String,
            progressCallback: DatabaseMigrationProgressCallbacks,
        ): DatabaseMigrationManager
    }
}
