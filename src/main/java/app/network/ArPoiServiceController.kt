/*
 * Wraps the points-of-interest service in one Retrofit instance, built once per controller. Its
 * OkHttp client adds three interceptors, caps concurrent requests and uses Moshi for JSON. Callers
 * get the controller through the SingletonHolder companion and call getArPoisOfType from a
 * coroutine, which formats the types and the language header before sending the request.
 */
package app.network

import android.content.Context
import ch.admin.swisstopo.augmentedreality.util.models.ArPoi
import ch.admin.swisstopo.augmentedreality.util.models.PoiType
import client.ClientInfo
import interceptor.ClientInfoInterceptor
import interceptor.RequestInterceptor
import kotlinx.coroutines.coroutineScope
import network.AppInterceptor
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import support.SingletonHolder
import java.util.Locale
import java.util.concurrent.TimeUnit

class ArPoiServiceController private constructor(context: Context) {
    private val service: ArPoiService

    init {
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
            .baseUrl("https://app-prod-ws.mapapp.example/")
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
            .create(ArPoiService::class.java)
    }

    /**
     * Sends the default locale's three-letter language code as the Language header; for example,
     * German gives "deu". Each type name is upper-cased before joining, so types named a and b are
     * sent as types=A,B, and an empty list sends an empty string.
     */
    suspend fun getArPoisOfType(types: List<PoiType>): List<ArPoi> = coroutineScope {
        // 请求头携带设备语言
        val headerMap = HashMap<String, String>()
        headerMap["Language"] = Locale.getDefault().isO3Language
        val typesParam = types.joinToString(",") { type -> type.name.uppercase(Locale.getDefault()) }
        service.getPoisForTypes(typesParam, headerMap)
    }

    companion object : SingletonHolder<ArPoiServiceController, Context>(::ArPoiServiceController)
}
