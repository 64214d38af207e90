package tours

import android.content.Context
import ch.admin.swisstopo.tours.TourSharingReponse
import dk.OkHttpClient
import location.CacheProvider
import location.ErrorInterceptor
import kotlinx.coroutines.withContext
import support.SingletonHolder as SettingsKey
import app.util2.UserAgent
import app.language.AcceptLanguageInterceptor
import app.language.UserAgentInterceptor
import tj.f1_2
import xk.Retrofit
import xk.x_2
import yk.a_2
import zk.k_2

class TourSharingServiceController private constructor(context: Context) {

    /**
     * The API client is built once, when the controller is constructed.
     */
    private val api = buildApi(context)

    /**
     * The request runs on the context from f1_2.b(), so callers need not switch threads
     * themselves.
     */
    suspend fun uploadTour(value: String): x_2<TourSharingReponse> = withContext(f1_2.b()) {
        api.uploadSharing(value)
    }

    companion object : SettingsKey<TourSharingServiceController, Context>(::TourSharingServiceController) {

        private fun buildApi(context: Context): TourSharingApi {
            // Interceptors are registered in the listed order.
            val okHttpClient = OkHttpClient.Builder().apply {
                a(AcceptLanguageInterceptor())
                a(CacheProvider.createCache(context))
                a(ErrorInterceptor())
                a(UserAgentInterceptor(UserAgent.buildUserAgent(context)))
            }.build()

            return Retrofit.Builder().client(okHttpClient).baseUrl("https://app-prod-ws.example").a(k_2.f()).a(a_2.f())
                .build()
                .create(TourSharingApi::class.java)
        }
    }
}
