/*
 * Sets the Accept-Language header to the given language on every outgoing OkHttp request.
 */
package app.services

import okhttp3.Interceptor
import okhttp3.Response

class AcceptLanguageInterceptor(private val language: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(
        chain.request().newBuilder().header("Accept-Language", language).build()
    )
}
