package network

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * A GET whose connection fails is tried once more before the failure reaches the caller; other
 * methods are sent once.
 */
class AppInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.method != "GET") return chain.proceed(request)
        return try {
            chain.proceed(request)
        } catch (e: IOException) {
            chain.proceed(request)
        }
    }
}
