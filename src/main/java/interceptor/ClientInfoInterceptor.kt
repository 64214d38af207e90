package interceptor

import app.http.withHeader
import client.ClientInfo
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the client's identification (ClientInfo.userAgent) as the User-Agent of every request.
 */
class ClientInfoInterceptor(private val clientInfo: ClientInfo) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().withHeader("User-Agent", clientInfo.userAgent))
}
