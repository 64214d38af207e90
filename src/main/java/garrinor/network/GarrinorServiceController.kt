package garrinor.network

import android.content.Context
import app.language.AcceptLanguageInterceptor
import app.language.UserAgentInterceptor
import app.util2.UserAgent
import dk.e0_2
import kotlinx.coroutines.withContext
import location.CacheProvider
import location.ErrorInterceptor
import tj.f1_2
import util.SingletonHolder
import xk.y_2

/**
 * There is one instance per process, made from a Context through SingletonHolder, because the
 * constructor is private.
 */
internal class GarrinorServiceController private constructor(context: Context) {
    private val apiService: GarrinorStatusService

    init {
        // The client is built once in init, so every request through apiService shares this one
        // client and the cache created from the context.
        val okHttpClient = e0_2.a_2()
            .a(AcceptLanguageInterceptor())
            .a(CacheProvider.createCache(context))
            .a(ErrorInterceptor())
            .a(UserAgentInterceptor(UserAgent.buildUserAgent(context)))
            .c()

        apiService = y_2.b_2()
            .f(okHttpClient)
            .c("https://app-prod-ws.example")
            .a(yk.a_2.f())
            .d()
            .b(GarrinorStatusService::class.java)
    }

    suspend fun getBergbahnenStatus(cacheControl: String) =
        withContext(f1_2.b()) { apiService.getStatus(cacheControl) }

    companion object : SingletonHolder<GarrinorServiceController, Context>(::GarrinorServiceController)
}
