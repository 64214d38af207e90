/*
 * IOException thrown when the cache has no data for the given url.
 */
package app.cache

import java.io.IOException

class CacheMissingDataException(private val url: String) :
    IOException("Missing data in cache for $url")
