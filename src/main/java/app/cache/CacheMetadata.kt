package app.cache

/**
 * Index row of one cached response: times are epoch millis; refresh and lastModified are null
 * (stored as -1) when the response did not give them; size is the body size in bytes.
 */
internal data class CacheMetadata(
    val lastAccess: Long = 0L,
    val refresh: Long? = null,
    val expire: Long = 0L,
    val etag: String? = null,
    val lastModified: Long? = null,
    val size: Long = 0L
)
