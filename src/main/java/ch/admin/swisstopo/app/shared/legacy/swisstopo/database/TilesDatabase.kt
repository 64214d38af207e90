/*
 * Declares a tile store whose work is all done in native code. The abstract TilesDatabase names
 * the operations, and the nested CppProxy implements each one the same way: it asserts it is not
 * marked destroyed, then passes its stored native reference plus the unchanged arguments to a
 * matching external function. Instances come from the static tilesDatabase factory, which takes
 * two paths, a migration flag and a TileDownloadCallbacks object. On the Kotlin side the only
 * state is the proxy's reference and its destroyed flag.
 */
package ch.admin.swisstopo.app.shared.legacy.swisstopo.database

import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.TiledOverlayConfig
import com.snapchat.djinni.NativeObjectManager
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Callers program against this abstract type; CppProxy is the subclass declared here, and its
 * results are whatever the native side returns.
 */
abstract class TilesDatabase {
	/**
	 * Addresses a tile by left, top and zoom inside the named layer and returns its bytes;
	 * tileForUrl below is the lookup keyed by a full URL string instead.
	 */
	abstract fun tile(
		left: Long,
		top: Long,
		zoom: Long,
		layerName: String
	): ByteArray

	abstract fun tileForUrl(url: String): ByteArray
	/**
	 * numberOfThreads is passed through as a Long, and the Boolean result is not interpreted
	 * anywhere in this class.
	 */
	abstract fun runDownloadTasks(numberOfThreads: Long): Boolean
	/**
	 * The rectangle and route variants take the same overlay list and return a DownloadInfo; the
	 * prepareDownload pair below takes the same inputs plus thumbnail bytes and optional text.
	 */
	abstract fun getDownloadInfoWithRectangleAndOverlays(
		offlineTile: OfflineTile,
		overlays: java.util.ArrayList<TiledOverlayConfig>
	): DownloadInfo

	abstract fun getDownloadInfoWithRouteAndOverlays(
		routePoints: java.util.ArrayList<Lv95Coordinate>,
		overlays: java.util.ArrayList<TiledOverlayConfig>
	): DownloadInfo

	/**
	 * thumbnailImage and additionalInfo share their names and types with fields of OfflineTileset;
	 * the result is a Long whose meaning is decided by the native side.
	 */
	abstract fun prepareDownloadRectangle(
		offlineTile: OfflineTile,
		overlays: java.util.ArrayList<TiledOverlayConfig>,
		thumbnailImage: ByteArray,
		additionalInfo: String?
	): Long

	/**
	 * Route counterpart of prepareDownloadRectangle: routePoints is a non-null list of
	 * Lv95Coordinate, while additionalInfo may be null.
	 */
	abstract fun prepareDownloadRoute(
		routePoints: java.util.ArrayList<Lv95Coordinate>,
		overlays: java.util.ArrayList<TiledOverlayConfig>,
		thumbnailImage: ByteArray,
		additionalInfo: String?
	): Long

	abstract fun cancelCurrentDownload()
	/**
	 * The per-tileset methods below take a Long of the same type as OfflineTileset.tilesetId.
	 */
	abstract fun allTilesets(): ArrayList<OfflineTileset>
	abstract fun totalDownloadedDiskSpace(): Long
	abstract fun totalDownloadedMapArea(): Float
	abstract fun downloadedDiskSpace(tilesetId: Long): Long
	abstract fun numberOfTiles(tilesetId: Long): Long
	abstract fun numberOfTilesets(): Long
	abstract fun deleteTileset(tilesetId: Long)
	abstract fun tilesetInfo(tilesetId: Long): OfflineTileset
	/**
	 * Returns a Float; the range of the proportion is set by the native side and is not checked
	 * here.
	 */
	abstract fun proportionOfTilesForTileset(tilesetId: Long): Float
	abstract fun deleteAndRecreateDatabase()
	abstract fun setWelleniaMode(isWellenia: Boolean)
	abstract fun prepareUpdateTiles(outdatedOnly: Boolean)
	/**
	 * Returns a single TileUpToDateInfo value covering all offline tiles rather than one per
	 * tileset.
	 */
	abstract fun getOfflineTilesMaxUpToDateInfo(): TileUpToDateInfo
	abstract fun getOldestUpdateDate(layerName: String): Date
	abstract fun resetUpToDateCache()
	abstract fun setTilesLastUpdated(date: Date)

	/**
	 * The constructor is private, so Kotlin code outside this class cannot create a proxy from an
	 * arbitrary Long.
	 */
	class CppProxy private constructor(private val nativeRef: Long) : TilesDatabase() {
		// Read by every override's assert; an AtomicBoolean, so a value written on one thread is
		// visible to reads on others.
		private val destroyed = AtomicBoolean(false)
		init {
			// A zero reference is rejected before registration, so every native call made later
			// receives a non-zero nativeRef.
			if (nativeRef == 0L) throw IllegalStateException("nativeRef is zero")
			// Registers this proxy with NativeObjectManager under its reference; this runs only
			// after the zero check has passed.
			NativeObjectManager.register(this, nativeRef)
		}
		// Each native_ function receives nativeRef as its first argument, followed by the
		// override's own arguments in the same order.
		private external fun native_tile(_nativeRef: Long, left: Long, top: Long, zoom: Long, layerName: String): ByteArray
		override fun tile(left: Long, top: Long, zoom: Long, layerName: String): ByteArray
		{
			// Kotlin's assert evaluates its condition only when JVM assertions are enabled;
			// otherwise the call goes straight to native with nothing checked.
			assert(!destroyed.get()) { "trying to use a destroyed object" }
			return native_tile(nativeRef, left, top, zoom, layerName)
		}
		private external fun native_tileForUrl(_nativeRef: Long, url: String): ByteArray
		override fun tileForUrl(url: String): ByteArray
		{
			assert(!destroyed.get()) { "trying to use a destroyed object" }
			return native_tileForUrl(nativeRef, url)
		}
		private external fun native_runDownloadTasks(_nativeRef: Long, numberOfThreads: Long): Boolean
		override fun runDownloadTasks(numberOfThreads: Long): Boolean
		{
			assert(!destroyed.get()) { "trying to use a destroyed object" }
			return native_runDownloadTasks(nativeRef, numberOfThreads)
		}
		// The OfflineTile and overlay list are handed to native as the same object references the
		// caller passed; nothing is copied or converted in Kotlin.
		private external fun native_getDownloadInfoWithRectangleAndOverlays(_nativeRef: Long, offlineTile: OfflineTile, overlays: java.util.ArrayList<TiledOverlayConfig>): DownloadInfo
		override fun getDownloadInfoWithRectangleAndOverlays(offlineTile: OfflineTile, overlays: java.util.ArrayList<TiledOverlayConfig>): DownloadInfo
		{
			assert(!destroyed.get()) { "trying to use a destroyed object" }
			return native_getDownloadInfoWithRectangleAndOverlays(nativeRef, offlineTile, overlays)
		}
		private external fun native_getDownloadInfoWithRouteAndOverlays(_nativeRef: Long, routePoints: java.util.ArrayList<Lv95Coordinate>, overlays: java.util.ArrayList<TiledOverlayConfig>): DownloadInfo
		override fun getDownloadInfoWithRouteAndOverlays(routePoints: java.util.ArrayList<Lv95Coordinate>, overlays: java.util.ArrayList<TiledOverlayConfig>): DownloadInfo
		{
			assert(!destroyed.get()) { "trying to use a destroyed object" }
			return native_getDownloadInfoWithRouteAndOverlays(nativeRef, routePoints, overlays)
		}
		private external fun native_prepareDownloadRectangle(_nativeRef: Long, offlineTile: OfflineTile, overlays: java.util.ArrayList<TiledOverlayConfig>, thumbnailImage: ByteArray, additionalInfo: String?): Long
		override fun prepareDownloadRectangle(offlineTile: OfflineTile, overlays: java.util.ArrayList<TiledOverlayConfig>, thumbnailImage: ByteArray, additionalInfo: String?): Long
		{
			assert(!destroyed.get()) { "trying to use a destroyed object" }
			return native_prepareDownloadRectangle(nativeRef, offlineTile, overlays, thumbnailImage, additionalInfo)
		}
		// A null additionalInfo is forwarded as null; the non-null parameters carry no Kotlin-side
		// check beyond their declared types.
		private external fun native_prepareDownloadRoute(_nativeRef: Long, routePoints: java.util.ArrayList<Lv95Coordinate>, overlays: java.util.ArrayList<TiledOverlayConfig>, thumbnailImage: ByteArray, additionalInfo: String?): Long
		override fun prepareDownloadRoute(routePoints: java.util.ArrayList<Lv95Coordinate>, overlays: java.util.ArrayList<TiledOverlayConfig>, thumbnailImage: ByteArray, additionalInfo: String?): Long
		{
			assert(!destroyed.get()) { "trying to use a destroyed object" }
			return native_prepareDownloadRoute(nativeRef, routePoints, overlays, thumbnailImage, additionalInfo)
		}
		private external fun native_cancelCurrentDownload(_nativeRef: Long)
		// Returns nothing, so the caller learns whether a download was actually running only
		// through other queries, such as the download state from runDownloadTasks.
		override fun cancelCurrentDownload()
		{
			assert(!destroyed.get()) { "trying to use a destroyed object" }
			native_cancelCurrentDownload(nativeRef)
		}
		// The list built by native is returned to the caller directly, with no copy made in this
		// proxy.
		private external fun native_allTilesets(_nativeRef: Long): ArrayList<OfflineTileset>
		override fun allTilesets(): ArrayList<OfflineTileset>
		{
			assert(!destroyed.get()) { "trying to use a destroyed object" }
			return native_allTilesets(nativeRef)
		}
		private external fun native_totalDownloadedDiskSpace(_nativeRef: Long): Long
		override fun totalDownloadedDiskSpace(): Long
		{
			assert(!destroyed.get()) { "trying to use a destroyed object" }
			return native_totalDownloadedDiskSpace(nativeRef)
		}
		private external fun native_totalDownloadedMapArea(_nativeRef: Long): Float
		override fun totalDownloadedMapArea(): Float
		{
			assert(!destroyed.get()) { "trying to use a destroyed object" }
			return native_totalDownloadedMapArea(nativeRef)
		}
		private external fun native_downloadedDiskSpace(_nativeRef: Long, tilesetId: Long): Long
		override fun downloadedDiskSpace(tilesetId: Long): Long
		{
			assert(!destroyed.get()) { "trying to use a destroyed object" }
			return native_downloadedDiskSpace(nativeRef, tilesetId)
		}
		private external fun native_numberOfTiles(_nativeRef: Long, tilesetId: Long): Long
		override fun numberOfTiles(tilesetId: Long): Long
		{
			assert(!destroyed.get()) { "trying to use a destroyed object" }
			return native_numberOfTiles(nativeRef, tilesetId)
		}
		private external fun native_numberOfTilesets(_nativeRef: Long): Long
		override fun numberOfTilesets(): Long
		{
			assert(!destroyed.get()) { "trying to use a destroyed object" }
			return native_numberOfTilesets(nativeRef)
		}
		private external fun native_deleteTileset(_nativeRef: Long, tilesetId: Long)
		// Like the other Unit-returning calls, any failure can reach the caller only as an
		// exception raised from native.
		override fun deleteTileset(tilesetId: Long)
		{
			assert(!destroyed.get()) { "trying to use a destroyed object" }
			native_deleteTileset(nativeRef, tilesetId)
		}
		private external fun native_tilesetInfo(_nativeRef: Long, tilesetId: Long): OfflineTileset
		override fun tilesetInfo(tilesetId: Long): OfflineTileset
		{
			assert(!destroyed.get()) { "trying to use a destroyed object" }
			return native_tilesetInfo(nativeRef, tilesetId)
		}
		private external fun native_proportionOfTilesForTileset(_nativeRef: Long, tilesetId: Long): Float
		override fun proportionOfTilesForTileset(tilesetId: Long): Float
		{
			assert(!destroyed.get()) { "trying to use a destroyed object" }
			return native_proportionOfTilesForTileset(nativeRef, tilesetId)
		}
		private external fun native_deleteAndRecreateDatabase(_nativeRef: Long)
		// Uses the same reference afterwards; this proxy is neither replaced nor marked destroyed
		// by the call.
		override fun deleteAndRecreateDatabase()
		{
			assert(!destroyed.get()) { "trying to use a destroyed object" }
			native_deleteAndRecreateDatabase(nativeRef)
		}
		// The flag goes straight to native, so the Kotlin side keeps no record of which mode is
		// active.
		private external fun native_setWelleniaMode(_nativeRef: Long, isWellenia: Boolean)
		override fun setWelleniaMode(isWellenia: Boolean)
		{
			assert(!destroyed.get()) { "trying to use a destroyed object" }
			native_setWelleniaMode(nativeRef, isWellenia)
		}
		private external fun native_prepareUpdateTiles(_nativeRef: Long, outdatedOnly: Boolean)
		// outdatedOnly is forwarded as given; which tiles it selects is decided entirely by the
		// native side.
		override fun prepareUpdateTiles(outdatedOnly: Boolean)
		{
			assert(!destroyed.get()) { "trying to use a destroyed object" }
			native_prepareUpdateTiles(nativeRef, outdatedOnly)
		}
		private external fun native_getOfflineTilesMaxUpToDateInfo(_nativeRef: Long): TileUpToDateInfo
		override fun getOfflineTilesMaxUpToDateInfo(): TileUpToDateInfo
		{
			assert(!destroyed.get()) { "trying to use a destroyed object" }
			return native_getOfflineTilesMaxUpToDateInfo(nativeRef)
		}
		private external fun native_getOldestUpdateDate(_nativeRef: Long, layerName: String): Date
		// layerName must be non-null, and the returned Date is declared non-null as well.
		override fun getOldestUpdateDate(layerName: String): Date
		{
			assert(!destroyed.get()) { "trying to use a destroyed object" }
			return native_getOldestUpdateDate(nativeRef, layerName)
		}
		private external fun native_resetUpToDateCache(_nativeRef: Long)
		override fun resetUpToDateCache()
		{
			assert(!destroyed.get()) { "trying to use a destroyed object" }
			native_resetUpToDateCache(nativeRef)
		}
		private external fun native_setTilesLastUpdated(_nativeRef: Long, date: Date)
		// The java.util.Date object is passed to native as given, not converted to a numeric
		// timestamp in Kotlin.
		override fun setTilesLastUpdated(date: Date)
		{
			assert(!destroyed.get()) { "trying to use a destroyed object" }
			native_setTilesLastUpdated(nativeRef, date)
		}

		companion object {
			/**
			 * Static and keyed only by the raw reference, so it can be called with just the Long
			 * and no proxy instance.
			 */
			@JvmStatic external fun nativeDestroy(nativeRef: Long)
		}
	}

	companion object {
		/**
		 * Every parameter and the result are nullable, so callers must handle a null
		 * TilesDatabase. downloadCallbacks hands the native side an object whose methods include
		 * loadImage, loadLayerUpdateInfo and deviceRemainingFreeSpaceBytes.
		 */
		@JvmStatic external fun tilesDatabase(path: String?, storageBasePath: String?, didMigrate: Boolean, downloadCallbacks: TileDownloadCallbacks?): TilesDatabase?
	}
}
