/*
 * Caches successful GET responses on disk as an OkHttp interceptor and replays them when the
 * network call throws. intercept names a body file and a type file by a hash of the URL. It writes
 * both after each successful answer, then trims the directory. All file access is serialized on
 * the instance, so two instances over one directory do not exclude each other.
 */
package app.cache

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Protocol
import java.io.File
import java.io.IOException
import java.security.MessageDigest

/**
 * HTTP cache as an application interceptor: successful GET responses are kept in [directory]
 * (one body file and one content-type file per URL) and served when the network request fails.
 * The directory is trimmed to [maxSize] bytes, least recently used first.
 */
class Cache private constructor(private val directory: File, private val maxSize: Long) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Other methods bypass the cache entirely; they are neither read nor written.
        if (request.method != "GET") return chain.proceed(request)
        val tag = tagOf(request.url.toString())
        val bodyFile = File(directory, "$tag.body")
        val typeFile = File(directory, "$tag.type")
        val response = try {
            chain.proceed(request)
        } catch (e: IOException) {
            // Only an IOException from the chain is caught, and without a stored body the original
            // error is rethrown. Touching the file marks it recently used for trim.
            synchronized(this) {
                if (!bodyFile.exists()) throw e
                bodyFile.setLastModified(System.currentTimeMillis())
                return Response.Builder()
                    .request(request)
                    .protocol(Protocol.HTTP_1_1)
                    .code(200)
                    .message("OK (cached)")
                    .body(bodyFile.readBytes().toResponseBody(typeFile.takeIf { it.exists() }?.readText()?.toMediaTypeOrNull()))
                    .build()
            }
        }
        // Error statuses pass straight through and leave any earlier cached copy untouched.
        if (!response.isSuccessful) return response
        val body = response.body ?: return response
        val contentType = body.contentType()
        // A body can be read only once, so it is buffered here, and the returned response gets a
        // fresh body built from these bytes.
        val bytes = body.bytes()
        synchronized(this) {
            directory.mkdirs()
            bodyFile.writeBytes(bytes)
            // Deleting the type file stops an old content type from being served with a body that
            // has none.
            if (contentType != null) typeFile.writeText(contentType.toString()) else typeFile.delete()
            trim()
        }
        return response.newBuilder().body(bytes.toResponseBody(contentType)).build()
    }

    private fun trim() {
        // Files are sorted oldest modification time first, and only body files count toward the
        // total. Example: maxSize 100 and bodies of 60, 50 and 30 bytes, oldest first, give 140.
        // Deleting the 60 leaves 80, and the loop stops.
        val files = directory.listFiles { f -> f.name.endsWith(".body") }?.sortedBy { it.lastModified() } ?: return
        var total = files.sumOf { it.length() }
        for (f in files) {
            if (total <= maxSize) break
            total -= f.length()
            f.delete()
            File(directory, f.name.removeSuffix(".body") + ".type").delete()
        }
    }

    /**
     * Hex SHA-256 of the full URL string, 64 characters, so differing query strings make distinct
     * entries.
     */
    private fun tagOf(url: String): String =
        MessageDigest.getInstance("SHA-256").digest(url.toByteArray()).joinToString("") { "%02x".format(it) }

    companion object {
        fun create(directory: File, maxSize: Long): Cache = Cache(directory, maxSize)
    }
}
