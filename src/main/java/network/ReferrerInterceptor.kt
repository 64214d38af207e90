package network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sets the `Referer` header of each request to [referrer]; an empty referrer leaves the request as
 * it is.
 */
class ReferrerInterceptor(private val referrer: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        if (referrer.isEmpty()) return chain.proceed(chain.request())
        return chain.proceed(
            chain.request().newBuilder()
                .header("Referer", referrer)
                .build()
        )
    }
}
