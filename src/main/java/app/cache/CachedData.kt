package app.cache

import java.io.InputStream

/**
 * Data of a cached response.
 *
 * @property head Headers of cached response
 * @property body Body part of HTTP response
 * @property contentLength Content length of body
 */
internal data class CachedData(
    val head: List<String>,
    val body: InputStream,
    val contentLength: Long
)
