/*
 * Supplies the map engine's LoaderInterface with tile data and textures, taken either from a local
 * tile repository or from HTTP through one shared OkHttp client. In offline mode the async methods
 * complete their promise at once from the repository, with NOOP when nothing is stored. Otherwise
 * they enqueue a request tagged with its url, and a callback completes the promise as OK, 404,
 * timeout, network or other error. The blocking loadData and loadTexture wrap the async versions
 * with a 20-second wait. cancel finds calls through the url tag, and a cancelled call never
 * completes its promise.
 */
package app.map.loader

import android.content.Context
import android.graphics.BitmapFactory
import app.storage.TilesRepository
import graphics.BitmapImage
import com.snapchat.djinni.Future
import com.snapchat.djinni.Promise
import okhttp3.Call
import okhttp3.Callback
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import io.ralmetra.mapscore.shared.map.loader.DataLoaderResult
import io.ralmetra.mapscore.shared.map.loader.LoaderInterface
import io.ralmetra.mapscore.shared.map.loader.LoaderStatus
import io.ralmetra.mapscore.shared.map.loader.TextureLoaderResult
import app.language.AcceptLanguageInterceptor
import app.language.UserAgentInterceptor
import app.util2.UserAgent
import network.HostInterceptor
import location.CacheProvider
import location.ErrorCode
import location.ErrorInterceptor
import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.nio.ByteBuffer
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * isOfflineLoader picks the source for every call, but the HTTP client is built either way. With a
 * null repository, each offline lookup returns null, so an offline loader answers NOOP to every
 * url.
 */
class TileLoader(context: Context, private val isOfflineLoader: Boolean = false, private var tilesDatabaseRepository: TilesRepository? = null) : LoaderInterface() {

    private val client: OkHttpClient

    init {
        // Application interceptors run in the order added. The pool keeps up to maxRequests (8)
        // idle connections for 5000 ms, and the dispatcher caps all concurrent calls at 8.
        // OkHttp's default per-host limit still applies. The 20-second read timeout matches the
        // blocking wait in loadData and loadTexture.
        client = OkHttpClient.Builder()
            .addInterceptor(AcceptLanguageInterceptor())
            .addInterceptor(CacheProvider[context])
            .addInterceptor(ErrorInterceptor())
            .addInterceptor(UserAgentInterceptor(UserAgent.buildUserAgent(context)))
            .addInterceptor(HostInterceptor("mapservice.example"))
            .connectionPool(ConnectionPool(maxRequests, 5000, TimeUnit.MILLISECONDS))
            .dispatcher(Dispatcher().apply { maxRequests = TileLoader.maxRequests })
            .readTimeout(20, timeoutUnit)
            .build()
    }

    /**
     * Copies the stored bytes into a direct ByteBuffer of exactly their size. It returns null when
     * there is no repository or no entry, and loadDataAsync turns that null into NOOP.
     */
    fun loadOfflineData(url: String): DataLoaderResult? {
        val data = tilesDatabaseRepository?.loadTileForUrl(url)
        return if (data != null) {
            DataLoaderResult(ByteBuffer.allocateDirect(data.size).put(data), null, LoaderStatus.OK, null)
        } else {
            null
        }
    }

    /**
     * Wraps the stored bitmap as a BitmapImage with no etag. A null result becomes NOOP in
     * loadTextureAsync.
     */
    fun loadOfflineTexture(url: String): TextureLoaderResult? {
        val bitmap = tilesDatabaseRepository?.loadBitmapForUrl(url)
        return if (bitmap != null) {
            TextureLoaderResult(BitmapImage(bitmap), null, LoaderStatus.OK, null)
        } else {
            null
        }
    }

    override fun cancel(url: String) {
        // Cancels the dispatcher's calls whose request is tagged with this url
        client.dispatcher.queuedCalls().filter { it.request().tag() == url }.forEach { it.cancel() }
        // A call sits in either the queued or the running list, so both are searched. Offline
        // loads never reach the dispatcher, so they are unaffected. A cancelled call's onFailure
        // returns early, leaving its future unset, so a blocking caller waits out its 20 seconds
        // and gets ERROR_TIMEOUT.
        client.dispatcher.runningCalls().filter { it.request().tag() == url }.forEach { it.cancel() }
    }

    /**
     * Blocks the calling thread up to 20 seconds. Interruption or ExecutionException gives
     * ERROR_OTHER, timeout gives ERROR_TIMEOUT, and any other exception is rethrown. These error
     * results carry no data, etag or error code.
     */
    override fun loadData(url: String, etag: String?): DataLoaderResult {
        val future = loadDataAsync(url, etag)
        try {
            return future.get(20, timeoutUnit)
        } catch (e: Exception) {
            val status = when (e) {
                is InterruptedException,
                is ExecutionException -> LoaderStatus.ERROR_OTHER
                is TimeoutException -> LoaderStatus.ERROR_TIMEOUT
                else -> throw e
            }
            return DataLoaderResult(null, null, status, null)
        }
    }

    /**
     * The offline branch completes the promise before returning, while the network branch
     * completes it later on an OkHttp dispatcher thread.
     */
    override fun loadDataAsync(url: String, etag: String?): Future<DataLoaderResult> {
        val promise = Promise<DataLoaderResult>()

        if (isOfflineLoader) {
            val data = loadOfflineData(url)
            if (data != null) {
                promise.setValue(data)
            } else {
                promise.setValue(DataLoaderResult(null, null, LoaderStatus.NOOP, null))
            }
        } else {
            // The url doubles as the request tag so cancel can find this call.
            val request = Request.Builder()
                .url(url)
                .tag(url)
                .build()

            client.newCall(request).enqueue(DataCallback(promise))
        }

        return promise.future
    }

    /**
     * Same timeout and exception mapping as loadData, applied to texture results.
     */
    override fun loadTexture(url: String, etag: String?): TextureLoaderResult {
        val future = loadTextureAsync(url, etag)
        try {
            return  future.get(20, timeoutUnit)
        } catch (e: Exception) {
            val status = when (e) {
                is InterruptedException,
                is ExecutionException -> LoaderStatus.ERROR_OTHER
                is TimeoutException -> LoaderStatus.ERROR_TIMEOUT
                else -> throw e
            }
            return TextureLoaderResult(null, null, status, null)
        }
    }

    /**
     * Mirrors loadDataAsync, but the response bytes are decoded into a bitmap by TextureCallback.
     */
    override fun loadTextureAsync(url: String, etag: String?): Future<TextureLoaderResult> {
        val promise = Promise<TextureLoaderResult>()

        if (isOfflineLoader) {
            val bitmap = loadOfflineTexture(url)
            if (bitmap != null) {
                promise.setValue(bitmap)
            } else {
                promise.setValue(TextureLoaderResult(null, null, LoaderStatus.NOOP, null))
            }
        } else {
            val request = Request.Builder()
                .url(url)
                .tag(url)
                .build()

            client.newCall(request).enqueue(TextureCallback(url, promise))
        }

        return promise.future
    }

    /**
     * Turns the outcome of one data request into exactly one DataLoaderResult on its promise,
     * except for cancelled calls.
     */
    private class DataCallback(private val promise: Promise<DataLoaderResult>) : Callback {
        // Request failed with an IOException; cancelled calls are ignored
        override fun onFailure(call: Call, e: IOException) {
            // No result is set here, so the future of a cancelled call stays incomplete.
            if (call.isCanceled()) return

            val result = when (e) {
                is SocketTimeoutException ->
                    DataLoaderResult(null, null, LoaderStatus.ERROR_TIMEOUT, ErrorCode.TimedOut.code)

                is UnknownHostException ->
                    DataLoaderResult(null, null, LoaderStatus.ERROR_NETWORK, ErrorCode.NoHttpResponse.code)

                else ->
                    DataLoaderResult(null, null, LoaderStatus.ERROR_OTHER, ErrorCode.Ulex.code)
            }

            promise.setValue(result)
        }

        // A response arrived
        override fun onResponse(call: Call, response: Response) {
            val body = try {
                response.body?.bytes()
            } catch (e: IOException) {
                // Reading the body can fail midway. Routing that failure through onFailure reuses
                // the same mapping, so a SocketTimeoutException while reading gives ERROR_TIMEOUT.
                onFailure(call, e)
                return
            }

            when {
                // Success needs both the isSuccessful check and a non-null body. A zero-length body still
                // yields OK with an empty buffer, while a null body falls to ERROR_OTHER with the
                // status code.
                response.isSuccessful && body != null -> {
                    val buffer = ByteBuffer.allocateDirect(body.size).put(body)
                    // OkHttp header lookup ignores case. A missing header yields a null etag.
                    val etag = response.header("etag", null)

                    promise.setValue(DataLoaderResult(buffer, etag, LoaderStatus.OK, null))
                }

                // isSuccessful covers only codes 200–299. A 404 therefore gets its own status,
                // while a 304 or 500 ends in ERROR_OTHER with the code as text, for example "304".
                response.code == HttpURLConnection.HTTP_NOT_FOUND ->
                    promise.setValue(DataLoaderResult(null, null, LoaderStatus.ERROR_404, response.code.toString()))

                else ->
                    promise.setValue(DataLoaderResult(null, null, LoaderStatus.ERROR_OTHER, response.code.toString()))
            }
        }
    }

    private class TextureCallback(
        private val url: String,
        private val promise: Promise<TextureLoaderResult>,
    ) : Callback {
        // Request failed with an IOException; cancelled calls are ignored
        override fun onFailure(call: Call, e: IOException) {
            if (call.isCanceled()) return

            val result = when (e) {
                is SocketTimeoutException ->
                    TextureLoaderResult(null, null, LoaderStatus.ERROR_TIMEOUT, ErrorCode.TimedOut.code)

                is UnknownHostException ->
                    TextureLoaderResult(null, null, LoaderStatus.ERROR_NETWORK, ErrorCode.NoHttpResponse.code)

                else ->
                    TextureLoaderResult(null, null, LoaderStatus.ERROR_OTHER, ErrorCode.Ulex.code)
            }

            promise.setValue(result)
        }

        // A response arrived; the body is decoded into a bitmap
        override fun onResponse(call: Call, response: Response) {
            val body = try {
                response.body?.bytes()
            } catch (e: IOException) {
                onFailure(call, e)
                return
            }

            when {
                response.isSuccessful && body != null -> {
                    // decodeByteArray returns null for bytes it cannot decode. A successful HTTP
                    // response with such a body becomes ERROR_OTHER with the Cndb code and no
                    // etag.
                    val image = BitmapFactory.decodeByteArray(body, 0, body.size)

                    if (image != null) {
                        promise.setValue(TextureLoaderResult(BitmapImage(image), response.header("etag", null), LoaderStatus.OK, null))
                    } else {
                        promise.setValue(TextureLoaderResult(null, null, LoaderStatus.ERROR_OTHER, ErrorCode.Cndb.code))
                    }
                }

                response.code == HttpURLConnection.HTTP_NOT_FOUND ->
                    promise.setValue(TextureLoaderResult(null, null, LoaderStatus.ERROR_404, response.code.toString()))

                else ->
                    promise.setValue(TextureLoaderResult(null, null, LoaderStatus.ERROR_OTHER, response.code.toString()))
            }
        }
    }

    /**
     * maxRequests sizes both the connection pool and the dispatcher. timeoutUnit pairs with 20 for
     * the read timeout and both blocking waits.
     */
    companion object {
        const val maxRequests = 8
        val timeoutUnit = TimeUnit.SECONDS
    }
}
