/*
 * Overwrites the User-Agent header on each outgoing request with the fixed userAgent string;
 * header() drops any value set earlier.
 */
package app.language

import android.os.Build
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Basic user agent: `Android/{api level}`
 */
class UserAgentInterceptor(
    private val userAgent: String = "Android/${Build.VERSION.SDK_INT}",
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(
            chain.request().newBuilder()
                .header("User-Agent", userAgent)
                .build()
        )
    }
}
