package maploader

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Log
import graphics.BitmapImage
import com.snapchat.djinni.Future
import com.snapchat.djinni.Promise
import network.ReferrerInterceptor
import app.language.UserAgentInterceptor
import app.util2.UserAgent
import okhttp3.Cache
import okhttp3.Call
import okhttp3.Callback
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import io.ralmetra.mapscore.shared.map.loader.DataLoaderResult
import io.ralmetra.mapscore.shared.map.loader.LoaderInterface
import io.ralmetra.mapscore.shared.map.loader.LoaderStatus
import io.ralmetra.mapscore.shared.map.loader.TextureLoaderResult
import java.io.File
import java.io.IOException
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Loads data and textures over HTTP using an [OkHttpClient] configured with a disk [Cache].
 *
 * @param context the context used to create the default user agent.
 */
open class HttpLoader
/**
 * Creates a new instance.
 *
 * * The call timeout is set to 20s.
 *
 * @param context the [Context] used to create the default user agent
 * @param cacheDirectory the directory where the network response [Cache] is stored
 * @param cacheSize the size in bytes of the disk cache
 * @param referrer the value for the referrer interceptor, defaults to ""
 * @param userAgent the value for the user agent interceptor, defaults to [UserAgent.buildUserAgent]
 * @param interceptors an optional list of application-level interceptors
 * @param networkInterceptors an optional list of network-level interceptors
 */(
    context: Context,
    /** [File] pointing to a directory where the HTTP [Cache] is located. */
    var cacheDirectory: File,
    /** Maximal size for the disk cache. */
    var cacheSize: Long,
    var referrer: String = "",
    var userAgent: String = UserAgent.buildUserAgent(context),
    var interceptors: List<Interceptor>? = null,
    var networkInterceptors: List<Interceptor>? = null,
) : LoaderInterface() {
    /** Provides access to the [OkHttpClient] instance with disk cache. */
    open var client: OkHttpClient = buildClient()

    /** Creates an [OkHttpClient] instance configured as desired. */
    open fun createClient() : OkHttpClient {
        // add the user agent and referrer interceptors
        val builder = OkHttpClient.Builder()
            .addInterceptor(UserAgentInterceptor(userAgent))
            .addInterceptor(ReferrerInterceptor(referrer))

        // add any additional interceptors
        interceptors?.forEach { builder.addInterceptor(it) }
        // Network interceptors run only for calls that reach the network. They are skipped when
        // the disk cache answers.
        networkInterceptors?.forEach { builder.addNetworkInterceptor(it) }

        // restrict the total number of requests open per host
        val dispatcher = Dispatcher().apply {
            // This caps concurrent calls to one host at 8. Further calls wait in the dispatcher
            // queue.
            maxRequestsPerHost = DEFAULTS.MAX_REQUESTS_PER_HOST }

        // configure connection pool, cache, dispatcher and call timeout
        return builder
            .connectionPool(ConnectionPool(
                DEFAULTS.MAX_IDLE_CONNECTIONS,
                DEFAULTS.KEEP_ALIVE_DURATION,
                DEFAULTS.KEEP_ALIVE_TIME_UNIT))
            .cache(Cache(
                directory = cacheDirectory,
                maxSize = cacheSize))
            .dispatcher(dispatcher)
            .callTimeout(DEFAULTS.TIMEOUT, DEFAULTS.TIMEOUT_UNIT)
            .build()
    }

    /** Builds the client through [createClient]. */
    fun buildClient(): OkHttpClient = createClient()

    // Calls are matched by the tag that loadDataAsync and loadTextureAsync set to the URL. Every
    // queued and running call for that URL is cancelled. Their callbacks then ignore the failure
    // and never set the result.
    override fun cancel(url: String) {
        client.dispatcher.queuedCalls().filter {
            it.request().tag() == url }.forEach { c -> c.cancel() }
        client.dispatcher.runningCalls().filter {
            it.request().tag() == url }.forEach { c -> c.cancel() }
    }

    override fun loadData(url: String, etag: String?): DataLoaderResult {
        return try {
            // Blocks for up to 20 s, the same value as the call timeout. A cancelled call leaves
            // the future unset, so this wait ends in ERROR_TIMEOUT. Exceptions other than the
            // three handled are rethrown.
            loadDataAsync(url, etag).get(DEFAULTS.TIMEOUT, DEFAULTS.TIMEOUT_UNIT)
        } catch (e: Exception) {
            when (e) {
                is InterruptedException, is ExecutionException -> {
                    DataLoaderResult(null, null, LoaderStatus.ERROR_OTHER, null)
                }
                is TimeoutException -> {
                    DataLoaderResult(null, null, LoaderStatus.ERROR_TIMEOUT, null)
                }
                else -> throw e
            }
        }
    }

    override fun loadDataAsync(url: String, etag: String?): Future<DataLoaderResult> {
        // The tag must be the URL string, or cancel(url) will not find this call.
        val request = Request.Builder().url(url).tag(url).build()
        val future = Promise<DataLoaderResult>()
        client.newCall(request).enqueue(DataCallback(future))
        return future.getFuture()
    }

    override fun loadTexture(url: String, etag: String?): TextureLoaderResult {
        return try {
            // Same blocking and timeout handling as loadData, but for textures.
            loadTextureAsync(url, etag).get(DEFAULTS.TIMEOUT, DEFAULTS.TIMEOUT_UNIT)
        } catch (e: Exception) {
            when (e) {
                is InterruptedException, is ExecutionException -> {
                    TextureLoaderResult(null, null, LoaderStatus.ERROR_OTHER, null)
                }
                is TimeoutException -> {
                    TextureLoaderResult(null, null, LoaderStatus.ERROR_TIMEOUT, null)
                }
                else -> throw e
            }
        }
    }

    override fun loadTextureAsync(url: String, etag: String?): Future<TextureLoaderResult> {
        val request = Request.Builder().url(url).tag(url).build()
        val future = Promise<TextureLoaderResult>()
        client.newCall(request).enqueue(TextureCallback(future))
        return future.getFuture()
    }

    // Turns an OkHttp callback into exactly one value on the promise. The only exception is a
    // cancelled call, where nothing is set.
    protected class DataCallback(val future: Promise<DataLoaderResult>) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            // canceled calls are ignored
            if (!call.isCanceled()) {
                // A SocketTimeoutException maps to ERROR_TIMEOUT. Every other IOException maps to
                // ERROR_NETWORK.
                when (e) {
                    is SocketTimeoutException ->
                        future.setValue(DataLoaderResult(
                            null, null, LoaderStatus.ERROR_TIMEOUT, null))
                    else -> {
                        future.setValue(DataLoaderResult(
                                null, null, LoaderStatus.ERROR_NETWORK, null))
                    }
                }
            }
        }

        /**
         * A body that fails to read leaves bytes null and falls through to the status-code
         * branches. For example, a 200 with an unreadable body yields ERROR_OTHER with the message
         * "200".
         */
        override fun onResponse(call: Call, response: Response) {
            // read body in a safe way
            val bytes = try { response.body?.bytes()
            } catch (e: IOException) {
                // The failure is only logged here. The result is still set by the code branches
                // below.
                Log.i(HttpLoader::class.java.canonicalName, "Failed to load response body", e)
                null
            }

            if (response.isSuccessful && bytes != null) {
                // create a new direct [ByteBuffer] of same size
                val buffer = ByteBuffer.allocateDirect(bytes.size).put(bytes)
                // The ETag is taken from the response header, and it is null if the header is
                // absent.
                future.setValue(DataLoaderResult(
                        buffer, response.header(DEFAULTS.HEADER_ETAG), LoaderStatus.OK, null))
            } else if(response.code == DEFAULTS.HTTP_NO_CONTENT) {
                // "no content" response success code (not an error)
                future.setValue(DataLoaderResult(
                        null, null, LoaderStatus.OK, response.code.toString()))
            } else if(response.code == DEFAULTS.HTTP_NOT_FOUND) {
                // "not found" response code
                future.setValue(DataLoaderResult(
                        null, null, LoaderStatus.ERROR_404, response.code.toString()))
            } else if(response.code == DEFAULTS.HTTP_BAD_REQUEST) {
                // "bad request" code
                future.setValue(DataLoaderResult(
                        null, null, LoaderStatus.ERROR_400, response.code.toString()))
            } else {
                // any other response code
                future.setValue(DataLoaderResult(
                        null, null, LoaderStatus.ERROR_OTHER, response.code.toString()))
            }
        }
    }

    // Mirrors DataCallback, but decodes the body into a bitmap instead of a ByteBuffer.
    protected class TextureCallback(val promise: Promise<TextureLoaderResult>) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            // canceled calls are ignored
            if (!call.isCanceled()) {
                when (e) {
                    is SocketTimeoutException ->
                        promise.setValue(TextureLoaderResult(
                            null, null, LoaderStatus.ERROR_TIMEOUT, null))
                    else -> {
                        promise.setValue(TextureLoaderResult(
                            null, null, LoaderStatus.ERROR_NETWORK, null))
                    }
                }
            }
        }

        override fun onResponse(call: Call, response: Response) {
            // read body in a safe way
            val bytes = try { response.body?.bytes()
            } catch (e: IOException) {
                Log.i(HttpLoader::class.java.canonicalName, "Failed to load response body", e)
                null
            }

            if (response.isSuccessful && bytes != null) {
                // decodeByteArray returns null for bytes it cannot decode as an image. That case
                // is reported as ERROR_OTHER with the message "DECODING".
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                if (bitmap != null) {
                    promise.setValue(TextureLoaderResult(
                        BitmapImage(bitmap), response.header(DEFAULTS.HEADER_ETAG), LoaderStatus.OK, null))
                } else {
                    promise.setValue(TextureLoaderResult(
                        null, null, LoaderStatus.ERROR_OTHER, "DECODING"))
                }
            } else if(response.code == DEFAULTS.HTTP_NO_CONTENT) {
                // "no content" response success code (not an error)
                promise.setValue(TextureLoaderResult(
                        null, null, LoaderStatus.OK, response.code.toString()))
            } else if(response.code == DEFAULTS.HTTP_NOT_FOUND) {
                // "not found" response code
                promise.setValue(TextureLoaderResult(
                        null, null, LoaderStatus.ERROR_404, response.code.toString()))
            } else if(response.code == DEFAULTS.HTTP_BAD_REQUEST) {
                // "bad request" code
                promise.setValue(TextureLoaderResult(
                        null, null, LoaderStatus.ERROR_400, response.code.toString()))
            } else {
                // any other response code
                promise.setValue(TextureLoaderResult(
                        null, null, LoaderStatus.ERROR_OTHER, response.code.toString()))
            }
        }
    }

    // KEEP_ALIVE_DURATION 5000 with MILLISECONDS keeps idle connections for 5 s. TIMEOUT is used
    // both as the OkHttp call timeout and as the blocking wait in loadData and loadTexture.
    companion object DEFAULTS {
        /** Maximal number of request per host. */
        const val MAX_REQUESTS_PER_HOST: Int = 8
        /** Maximal number of idle connections. */
        const val MAX_IDLE_CONNECTIONS: Int = 8
        /** Time each idle connection is kept alive. */
        const val KEEP_ALIVE_DURATION: Long = 5000
        /** The `TimeUnit` for keep alive duration. */
        val KEEP_ALIVE_TIME_UNIT: TimeUnit = TimeUnit.MILLISECONDS
        /** The timeout value for calls and for waiting on results. */
        const val TIMEOUT: Long = 20
        /** The `TimeUnit` for the timeout. */
        val TIMEOUT_UNIT: TimeUnit = TimeUnit.SECONDS
        /** [Response] header name for the `ETag`. */
        val HEADER_ETAG: String = "etag"
        /** "no content" [Response] code. */
        const val HTTP_NO_CONTENT: Int = 204
        /** "not found" [Response] code. */
        const val HTTP_NOT_FOUND: Int = 404
        /** "bad request" [Response] code. */
        const val HTTP_BAD_REQUEST: Int = 400
    }
}
