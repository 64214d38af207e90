package ch.admin.swisstopo.app.shared.legacy.swisstopo.database

import java.io.Serializable

/**
 * etag is a server identifier for a resource, ie when called using a prior etag, a 304 will be
 * returned if a resource has not changed since the etag was fetched
 */
data class TileDownloadWrapper(
    val error: Boolean,
    val data: ByteArray?,
    val etag: String?
) : Serializable
