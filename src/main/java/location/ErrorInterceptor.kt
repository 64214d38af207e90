/*
 * Converts 4xx and 5xx responses whose body parses as an ErrorResponse into a thrown
 * ServerException. Other responses, and error bodies that fail to parse, pass through unchanged.
 */
package location

import ch.admin.swisstopo.net.model.exception.ErrorResponseJsonAdapter

import com.squareup.moshi.Moshi

import okhttp3.Interceptor
import okhttp3.Response

class ErrorInterceptor : Interceptor {

	override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
		val response = chain.proceed(chain.request())

		if (response.code !in 400..599) return response

		var serverException: ServerException? = null

		try {
			val adapter = ErrorResponseJsonAdapter(Moshi.Builder().build())
			// peekBody copies the body without consuming it, so a response that is returned still
			// has a readable body.
			val errorResponse = response.body?.let { response.peekBody(Long.MAX_VALUE).string() }?.let { adapter.fromJson(it) }
			if (errorResponse != null) {
				serverException = ServerException(errorResponse)
			}
		} catch (e: Exception) {
			// ignored: parsing the error body is best effort
		}

		if (serverException != null) {
			// Closes the response before throwing so its connection is released.
			response.close()
			throw serverException
		}

		return response
	}
}
