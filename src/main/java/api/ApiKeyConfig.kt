package api

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the transit SDK's API key to every request.
 */
class ApiKeyConfig(private val apiKey: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(
            chain.request().newBuilder()
                .header(HEADER_NAME, apiKey)
                .build()
        )

    companion object {
        const val HEADER_NAME = "X-API-Key"
    }
}
