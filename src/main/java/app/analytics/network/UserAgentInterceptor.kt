/*
 * Sets the User-Agent header on each outgoing request to one fixed value, replacing any earlier
 * one, then passes the request down the OkHttp chain.
 */
package app.analytics.network

import okhttp3.Interceptor
import okhttp3.Response

internal class UserAgentInterceptor(private val userAgent: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("User-Agent", userAgent)
            .build()

        return chain.proceed(request)
    }

    companion object
}
