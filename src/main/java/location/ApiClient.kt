/*
 * Builds a Retrofit client for the config endpoint on top of an OkHttp chain that adds language,
 * cache, error-mapping and user-agent interceptors. Its single suspend call fills in the app
 * version, the device SDK level and a build number. The companion passes SingletonHolder, imported
 * here as SettingsKey, a factory that constructs an ApiClient from a Context.
 */
package location

import android.content.Context
import android.os.Build

import app.language.AcceptLanguageInterceptor
import app.language.UserAgentInterceptor
import support.SingletonHolder as SettingsKey
import app.util2.UserAgent

import ch.admin.swisstopo.net.model.Config

import okhttp3.OkHttpClient

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class ApiClient(val context: Context) {

	private val service: ConfigService

	init {
		// OkHttp runs application interceptors in the order they are added on the way out and in
		// reverse order on the way back.
		val okHttpClient = OkHttpClient.Builder()
			.addInterceptor(interceptor = AcceptLanguageInterceptor())
			.addInterceptor(interceptor = CacheProvider[context])
			.addInterceptor(ErrorInterceptor())
			.addInterceptor(UserAgentInterceptor(UserAgent.buildUserAgent(context)))
			.build()

		service = Retrofit.Builder()
			.client(okHttpClient)
            .baseUrl("https://api.example")
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
            .create(ConfigService::class.java)
    }

	/**
	 * The caller's cacheControl value goes out unchanged as the Cache-Control header. Error
	 * statuses with a parsable body surface as a thrown ServerException; any other failure status
	 * comes back in the Response.
	 */
	suspend fun loadConfig(cacheControl: String): Response<Config> {
		return service.fetchConfig(
			cacheControl = cacheControl,
			appVersion = "1.25.0",
			osVersion = Build.VERSION.SDK_INT.toString(),
			buildTimestamp = "1787756384568",
		)
	}

    companion object : SettingsKey<ApiClient, Context>({ context -> ApiClient(context) })
}
