/*
 * Declares the Kotlin face of a download helper whose work is done in native code, reached through
 * JNI and Djinni's NativeObjectManager. The static factory takes the tiles and tour databases plus
 * a production flag and returns a DownloadHelper. CppProxy is the implementation that wraps a
 * native pointer. Each of its overrides runs the same two steps: assert the proxy is not marked
 * destroyed, then pass the stored pointer and the arguments to a matching private native function
 * and return its result unchanged. No state lives on the Kotlin side beyond that pointer and the
 * destroyed flag.
 */
package ch.admin.swisstopo.app.shared.download

import ch.admin.swisstopo.app.shared.database.TourDatabase
import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.OfflineTile
import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.TilesDatabase
import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Callers depend only on this abstract type. CppProxy's constructor is private, so instances come
 * from the native factory below rather than from Kotlin code.
 */
abstract class DownloadHelper {

    companion object {
        @JvmStatic
        external fun downloadHelper(tilesDatabase: TilesDatabase, tourDatabase: TourDatabase, isProd: Boolean): DownloadHelper
    }

    /**
     * The private constructor means Kotlin code cannot build a proxy. JNI can still call a private
     * constructor, so native code creates proxies around an existing native object.
     */
    class CppProxy private constructor(private val nativeRef: Long) : DownloadHelper() {

        companion object {
            /**
             * This is a static native entry point that takes only the raw pointer, so the native
             * object can be released without a live proxy instance.
             */
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }

        /**
         * The flag is atomic so every thread reads the same value. In this code it is only read,
         * by the assert at the top of each override.
         */
        private val destroyed = AtomicBoolean(false)

        init {
            // Zero is rejected because every native call would pass it straight through as the
            // object pointer. error() throws IllegalStateException, so no proxy exists for a zero
            // pointer.
            if (nativeRef == 0L) {
                error("nativeRef is zero")
            } else {
                // Registering hands the proxy and its pointer to Djinni's NativeObjectManager,
                // which manages the native side's lifetime together with this Kotlin object.
                NativeObjectManager.register(this, nativeRef)
            }
        }

        override fun allDownloads(): ArrayList<OfflineDownloadInfo> {
            // Kotlin's assert is only evaluated when JVM assertions are enabled. Otherwise the
            // call goes to native code without checking the flag.
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            return native_allDownloads(nativeRef)
        }

        override fun cancelCurrentDownload() {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_cancelCurrentDownload(nativeRef)
        }

        override fun deleteAllOfflineData() {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_deleteAllOfflineData(nativeRef)
        }

        override fun deleteTileset(tilesetId: Long) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_deleteTileset(nativeRef, tilesetId)
        }

        /**
         * A null result comes straight from native code. The lookup methods returning
         * OfflineDownloadInfo? all pass native nulls through without substituting anything.
         */
        override fun downloadInfoForTilesetId(tilesetId: Long): OfflineDownloadInfo? {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            return native_downloadInfoForTilesetId(nativeRef, tilesetId)
        }

        override fun downloadInfoForTourId(tourId: Long): OfflineDownloadInfo? {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            return native_downloadInfoForTourId(nativeRef, tourId)
        }

        override fun getDownloadInfoWithRectangleAndOverlays(offlineTile: OfflineTile, layers: LayerList): OfflineDownloadInfo? {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            return native_getDownloadInfoWithRectangleAndOverlays(nativeRef, offlineTile, layers)
        }

        override fun getDownloadInfoWithTourAndOverlays(tourId: Long, layers: LayerList): OfflineDownloadInfo? {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            return native_getDownloadInfoWithTourAndOverlays(nativeRef, tourId, layers)
        }

        override fun numberOfTilesets(): Long {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            return native_numberOfTilesets(nativeRef)
        }

        override fun prepareDownloadRectangle(offlineTile: OfflineTile, layers: LayerList, thumbnailImage: ByteArray, progressCallbacks: DownloadProgressCallbacks) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_prepareDownloadRectangle(nativeRef, offlineTile, layers, thumbnailImage, progressCallbacks)
        }

        /**
         * Unlike prepareDownloadRectangle, this call returns a Long from native code, handed back
         * to the caller as is.
         */
        override fun prepareDownloadTour(tourId: Long, layers: LayerList, thumbnailImage: ByteArray, progressCallbacks: DownloadProgressCallbacks): Long {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            return native_prepareDownloadTour(nativeRef, tourId, layers, thumbnailImage, progressCallbacks)
        }

        override fun prepareUpdateTiles(outdatedOnly: Boolean, progressCallbacks: DownloadProgressCallbacks) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_prepareUpdateTiles(nativeRef, outdatedOnly, progressCallbacks)
        }

        override fun proportionOfTilesForTileset(tilesetId: Long): Float {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            return native_proportionOfTilesForTileset(nativeRef, tilesetId)
        }

        /**
         * The thread count is passed to native code unchanged, and the Boolean it returns is
         * returned as is; zero or negative counts are not checked here.
         */
        override fun runDownloadTasks(numberOfThreads: Long): Boolean {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            return native_runDownloadTasks(nativeRef, numberOfThreads)
        }

        override fun totalDownloadedMapArea(): Float {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            return native_totalDownloadedMapArea(nativeRef)
        }

        override fun updateTilesDatabase(tilesDatabase: TilesDatabase) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_updateTilesDatabase(nativeRef, tilesDatabase)
        }

        /**
         * These are instance externals, yet each still takes nativeRef explicitly, so the native
         * side resolves its object from the pointer argument and not from a field of the proxy.
         */
        private external fun native_allDownloads(nativeRef: Long): ArrayList<OfflineDownloadInfo>

        private external fun native_cancelCurrentDownload(nativeRef: Long)

        private external fun native_deleteAllOfflineData(nativeRef: Long)

        private external fun native_deleteTileset(nativeRef: Long, tilesetId: Long)

        private external fun native_downloadInfoForTilesetId(nativeRef: Long, tilesetId: Long): OfflineDownloadInfo?

        private external fun native_downloadInfoForTourId(nativeRef: Long, tourId: Long): OfflineDownloadInfo?

        private external fun native_getDownloadInfoWithRectangleAndOverlays(nativeRef: Long, offlineTile: OfflineTile, layers: LayerList): OfflineDownloadInfo?

        private external fun native_getDownloadInfoWithTourAndOverlays(nativeRef: Long, tourId: Long, layers: LayerList): OfflineDownloadInfo?

        private external fun native_numberOfTilesets(nativeRef: Long): Long

        private external fun native_prepareDownloadRectangle(nativeRef: Long, offlineTile: OfflineTile, layers: LayerList, thumbnailImage: ByteArray, progressCallbacks: DownloadProgressCallbacks)

        private external fun native_prepareDownloadTour(nativeRef: Long, tourId: Long, layers: LayerList, thumbnailImage: ByteArray, progressCallbacks: DownloadProgressCallbacks): Long

        private external fun native_prepareUpdateTiles(nativeRef: Long, outdatedOnly: Boolean, progressCallbacks: DownloadProgressCallbacks)

        private external fun native_proportionOfTilesForTileset(nativeRef: Long, tilesetId: Long): Float

        private external fun native_runDownloadTasks(nativeRef: Long, numberOfThreads: Long): Boolean

        private external fun native_totalDownloadedMapArea(nativeRef: Long): Float

        private external fun native_updateTilesDatabase(nativeRef: Long, tilesDatabase: TilesDatabase)
    }

    /**
     * Each abstract member below has exactly one override in CppProxy, which forwards it to its
     * native_ counterpart.
     */
    abstract fun allDownloads(): ArrayList<OfflineDownloadInfo>

    abstract fun cancelCurrentDownload()

    abstract fun deleteAllOfflineData()

    abstract fun deleteTileset(tilesetId: Long)

    abstract fun downloadInfoForTilesetId(tilesetId: Long): OfflineDownloadInfo?

    abstract fun downloadInfoForTourId(tourId: Long): OfflineDownloadInfo?

    abstract fun getDownloadInfoWithRectangleAndOverlays(offlineTile: OfflineTile, layers: LayerList): OfflineDownloadInfo?

    abstract fun getDownloadInfoWithTourAndOverlays(tourId: Long, layers: LayerList): OfflineDownloadInfo?

    abstract fun numberOfTilesets(): Long

    abstract fun prepareDownloadRectangle(offlineTile: OfflineTile, layers: LayerList, thumbnailImage: ByteArray, progressCallbacks: DownloadProgressCallbacks)

    abstract fun prepareDownloadTour(tourId: Long, layers: LayerList, thumbnailImage: ByteArray, progressCallbacks: DownloadProgressCallbacks): Long

    abstract fun prepareUpdateTiles(outdatedOnly: Boolean, progressCallbacks: DownloadProgressCallbacks)

    abstract fun proportionOfTilesForTileset(tilesetId: Long): Float

    abstract fun runDownloadTasks(numberOfThreads: Long): Boolean

    abstract fun totalDownloadedMapArea(): Float

    abstract fun updateTilesDatabase(tilesDatabase: TilesDatabase)

}
