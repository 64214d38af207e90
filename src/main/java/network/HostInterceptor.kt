package network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends every request to [host]: the URL keeps its scheme, port, path and query, only the host
 * is replaced (the map engine names tile hosts that the app serves from one host).
 */
class HostInterceptor(private val host: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.url.host == host) return chain.proceed(request)
        val url = request.url.newBuilder().host(host).build()
        return chain.proceed(request.newBuilder().url(url).build())
    }
}
