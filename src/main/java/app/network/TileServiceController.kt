/*
 * Builds two Retrofit services against the same static host that differ only in whether the shared
 * disk Cache from CacheHolder is placed in the OkHttp interceptor chain. Meshes are fetched
 * without it, while textures and the version file go through it. Each method runs its call
 * synchronously and hands back the raw response. Instances come only through the SingletonHolder
 * companion, because the constructor is private.
 */
package app.network

import android.content.Context
import client.ClientInfo
import interceptor.ClientInfoInterceptor
import interceptor.RequestInterceptor
import network.AppInterceptor
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import app.prilania.TextureType
import tiles.TileQuality
import support.SingletonHolder
import java.io.IOException
import java.util.concurrent.TimeUnit

class TileServiceController private constructor(context: Context) {
    // 不带磁盘缓存的服务
    private val service: TileService

    // 带磁盘缓存的服务
    private val cachedService: TileService

    init {
        // Allows up to 8 concurrent requests and keeps up to 8 idle connections alive for 5
        // seconds; reads give up after 20 seconds.
        val client = OkHttpClient.Builder()
            .addInterceptor(RequestInterceptor())
            .addInterceptor(AppInterceptor())
            .addInterceptor(ClientInfoInterceptor(ClientInfo.getInstance(context)))
            .connectionPool(ConnectionPool(8, 5000L, TimeUnit.MILLISECONDS))
            .dispatcher(Dispatcher().apply { maxRequests = 8 })
            .readTimeout(20L, TimeUnit.SECONDS)
            .build()
        service = Retrofit.Builder()
            .client(client)
            .baseUrl("https://prod-static.mapapp.example/")
            .build()
            .create(TileService::class.java)

        // Application interceptors run in the order they are added, so the cache sees requests
        // after RequestInterceptor and before AppInterceptor and ClientInfoInterceptor.
        val cachedClient = OkHttpClient.Builder()
            .addInterceptor(RequestInterceptor())
            .addInterceptor(CacheHolder.getInstance(context))
            .addInterceptor(AppInterceptor())
            .addInterceptor(ClientInfoInterceptor(ClientInfo.getInstance(context)))
            .connectionPool(ConnectionPool(8, 5000L, TimeUnit.MILLISECONDS))
            .dispatcher(Dispatcher().apply { maxRequests = 8 })
            .readTimeout(20L, TimeUnit.SECONDS)
            .build()
        cachedService = Retrofit.Builder()
            .client(cachedClient)
            .baseUrl("https://prod-static.mapapp.example/")
            .build()
            .create(TileService::class.java)
    }

    /**
     * execute() blocks the calling thread, so these methods must run off the main thread. Network
     * failures surface as IOException, while error status codes come back inside the Response.
     */
    @Throws(IOException::class)
    fun getMesh(fileName: String, tileQuality: TileQuality): Response<ResponseBody> =
        service.getMesh(fileName, tileQuality.meshQuality).execute()

    @Throws(IOException::class)
    fun getTexture(fileName: String, tileQuality: TileQuality, textureType: TextureType): Response<ResponseBody> =
        cachedService.getTexture(fileName, tileQuality.textureQuality, textureType.folderName).execute()

    @Throws(IOException::class)
    fun getVersion(tileQuality: TileQuality): Response<ResponseBody> =
        cachedService.getVersion(tileQuality.meshQuality).execute()

    companion object : SingletonHolder<TileServiceController, Context>(::TileServiceController)
}
