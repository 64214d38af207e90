/*
 * Fetches map tiles over HTTP and turns each response into what the caller needs: a decoded bitmap
 * holder, a raw vector byte holder, or a byte wrapper carrying the ETag. Two OkHttp clients share
 * the same interceptors, pool and timeouts and differ only in the cache interceptor; each one
 * backs its own Retrofit TileService. Every call is a blocking execute(), so callers must run off
 * the main thread. Failures never propagate: each method catches every Exception, prints it and
 * returns a holder that marks the error.
 */
package app.map.loader

import android.content.Context
import android.graphics.BitmapFactory
import ch.admin.swisstopo.app.shared.legacy.swisstopo.database.TileDownloadWrapper
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.TextureDownloadStatus
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.TextureDownloadStatusType
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.util.BitmapTextureHolder
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.util.VectorTextureHolder
import app.language.AcceptLanguageInterceptor
import app.language.UserAgentInterceptor
import app.util2.UserAgent
import location.CacheProvider
import location.ErrorCode
import location.ErrorInterceptor
import support.SingletonHolder as SettingsKey
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit

/**
 * Instances come only through the companion, which hands this private constructor to SettingsKey.
 * The Context given there feeds the cache interceptor and the user agent.
 */
class TileDownloader private constructor(
    context: Context
) {
    /**
     * OkHttp header lookup ignores case, so any capitalisation of this header in a response
     * matches.
     */
    private val etagHeader: String = "ETag"

    /**
     * Interceptors run in the order added. Up to POOL_SIZE idle connections are kept for 5
     * seconds, and a read that stalls for 20 seconds fails with SocketTimeoutException.
     */
    private val cachingClient = OkHttpClient.Builder()
        .addInterceptor(AcceptLanguageInterceptor())
        .addInterceptor(CacheProvider[context])
        .addInterceptor(ErrorInterceptor())
        .addInterceptor(UserAgentInterceptor((UserAgent.buildUserAgent(context))))
        .connectionPool(ConnectionPool(POOL_SIZE, 5000, TimeUnit.MILLISECONDS))
        .dispatcher(Dispatcher().apply { maxRequests = POOL_SIZE })
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    private val cachedService = Retrofit.Builder()
        .client(cachingClient)
        .baseUrl("https://wmts.geo.admin.ch/1.0.0/ch.swisstopo.pixelkarte-farbe/default/current/21781/")
        .build()
        .create(TileService::class.java)

    // Same setup as the caching client, but without the cache interceptor.
    private val directClient = OkHttpClient.Builder()
        .addInterceptor(AcceptLanguageInterceptor())
        .addInterceptor(ErrorInterceptor())
        .addInterceptor(UserAgentInterceptor((UserAgent.buildUserAgent(context))))
        .connectionPool(ConnectionPool(POOL_SIZE, 5000, TimeUnit.MILLISECONDS))
        .dispatcher(Dispatcher().apply { maxRequests = POOL_SIZE })
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    private val directService = Retrofit.Builder()
        .client(directClient)
        .baseUrl("https://wmts.geo.admin.ch/1.0.0/ch.swisstopo.pixelkarte-farbe/default/current/21781/")
        .build()
        .create(TileService::class.java)

    /**
     * Returns a holder with a null bitmap and a status instead of throwing when anything goes
     * wrong.
     */
    fun loadBitmapTexture(url: String): BitmapTextureHolder {
        return try {
            val headers = hashMapOf(Pair("Referer", "mapapp.example"))
            val response = cachedService.getTile(url, headers).execute()
            if (response.isSuccessful) {
                val responseBody =
                    requireNotNull(response.body()?.bytes()) { "Body of ImageTile-Response is empty" }
                // decodeByteArray returns null for bytes it cannot decode, and that null is passed
                // on with no error status.
                val bitmap = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.size)
                BitmapTextureHolder(bitmap)
            } else {
                throw HttpException(response)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A 404 gives ERROR_404 with REQUEST_FAILED("404").code, and a 503 gives ERROR_OTHER
            // with REQUEST_FAILED("503").code. Anything that is neither a timeout nor an
            // HttpException, including the empty-body failure from requireNotNull, is reported as
            // ERROR_NETWORK with NoHttpResponse.
            val status = when (e) {
                is SocketTimeoutException -> TextureDownloadStatus(
                    TextureDownloadStatusType.ERROR_TIMEOUT,
                    ErrorCode.TimedOut.code
                )
                is HttpException -> {
                    if (e.code() == 404) TextureDownloadStatus(
                        TextureDownloadStatusType.ERROR_404,
                        ErrorCode.REQUEST_FAILED(e.code().toString()).code
                    )
                    else TextureDownloadStatus(
                        TextureDownloadStatusType.ERROR_OTHER,
                        ErrorCode.REQUEST_FAILED(e.code().toString()).code
                    )
                }
                else -> TextureDownloadStatus(
                    TextureDownloadStatusType.ERROR_NETWORK,
                    ErrorCode.NoHttpResponse.code
                )
            }
            BitmapTextureHolder(null, status)
        }
    }

    /**
     * noCache selects directService, which skips the cache interceptor. On success the wrapper
     * holds false, the body bytes and the ETag, which is null when the header is absent. Any
     * failure returns true with both fields null, without telling timeouts and HTTP statuses
     * apart.
     */
    fun downloadTile(url: String, noCache: Boolean): TileDownloadWrapper {
        return try {
            val headers = hashMapOf(Pair("Referer", "mapapp.example"))
            val service = if (noCache) directService else cachedService
            val response = service.getTile(url, headers).execute()
            if (response.isSuccessful) {
                val etagHeaderValue = response.headers()[etagHeader]
                val responseBody = requireNotNull(response.body()?.bytes()) { "Body of Tile-Response is empty" }
                TileDownloadWrapper(false, responseBody, etagHeaderValue)
            } else throw HttpException(response)
        } catch (e: Exception) {
            e.printStackTrace()
            TileDownloadWrapper(true, null, null)
        }
    }

    /**
     * Keeps the raw bytes instead of decoding them. On failure it returns an empty byte array
     * together with the same status mapping as loadBitmapTexture.
     */
    fun loadVectorTexture(url: String): VectorTextureHolder {
        return try {
            val headers = hashMapOf(Pair("Referer", "mapapp.example"))
            val response = cachedService.getTile(url, headers).execute()
            if (response.isSuccessful) {
                val responseBody =
                    requireNotNull(response.body()?.bytes()) { "Body of VectorTile-Response is empty" }
                VectorTextureHolder(responseBody)
            } else {
                throw HttpException(response)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            val status = when (e) {
                is SocketTimeoutException -> TextureDownloadStatus(
                    TextureDownloadStatusType.ERROR_TIMEOUT,
                    ErrorCode.TimedOut.code
                )
                is HttpException -> {
                    if (e.code() == 404) TextureDownloadStatus(
                        TextureDownloadStatusType.ERROR_404,
                        ErrorCode.REQUEST_FAILED(e.code().toString()).code
                    )
                    else TextureDownloadStatus(
                        TextureDownloadStatusType.ERROR_OTHER,
                        ErrorCode.REQUEST_FAILED(e.code().toString()).code
                    )
                }
                else -> TextureDownloadStatus(
                    TextureDownloadStatusType.ERROR_NETWORK,
                    ErrorCode.NoHttpResponse.code
                )
            }
            VectorTextureHolder(ByteArray(0), status)
        }
    }

    companion object : SettingsKey<TileDownloader, Context>(::TileDownloader) {
        /**
         * Serves as both the idle-connection limit and the dispatcher's maxRequests for both
         * clients.
         */
        const val POOL_SIZE = 8
    }
}
