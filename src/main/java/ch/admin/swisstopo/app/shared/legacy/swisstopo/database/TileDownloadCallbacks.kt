package ch.admin.swisstopo.app.shared.legacy.swisstopo.database

import java.util.ArrayList

/**
 * Host hooks handed to tilesDatabase; loadImage may return null and accepts a null url or etag.
 */
abstract class TileDownloadCallbacks {
	/** Return remaining free space on disk in bytes */
	abstract fun deviceRemainingFreeSpaceBytes(): Long

	/** Return TileDownloadWrapper containing any necessary info */
	abstract fun loadImage(url: String?, etag: String?): TileDownloadWrapper?

	abstract fun loadLayerUpdateInfo(): ArrayList<LayerUpdateInfo>
	abstract fun isProd(): Boolean
}
