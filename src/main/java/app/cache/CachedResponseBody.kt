package app.cache

import okhttp3.ResponseBody
import okio.buffer
import okio.source
import java.io.InputStream
import okhttp3.MediaType.Companion.toMediaTypeOrNull

/**
 * HTTP(S) response body of a cached response, read from the given input stream.
 */
internal class CachedResponseBody(
    bodyInputStream: InputStream,
    private val contentType: String?,
    private val contentLength: Long
) : ResponseBody() {
    /**
     * Created once, so every source() call returns the same stream and the body can be read only
     * once.
     */
    private val source = bodyInputStream.source().buffer()

    override fun source() = source

    override fun contentLength() = contentLength

    /**
     * A content type that cannot be parsed gives null.
     */
    override fun contentType() = contentType?.toMediaTypeOrNull()
}
