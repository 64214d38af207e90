package priratec.sdk

import android.content.Context
import api.ApiKeyConfig
import api.ViadiResult
import app.cache.Cache
import app.language.UserAgentInterceptor
import ch.ubique.priratec.sdk.core.model.ErrorResponse
import ch.ubique.priratec.sdk.core.model.adapter.ErrorCodeAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.EnumJsonAdapter
import java.io.File
import java.util.concurrent.CancellationException
import model.Category
import model.SectionType
import model.Status
import model.ViadiErrorCode
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Internal manager class to configure the SDK.
 *
 * Basic usage:
 * ```
 * val priratecSdk = PriratecSdk.Builder(context, "YOUR-API-KEY").build()
 * ```
 */
class PriratecSdk private constructor(okHttpClient: OkHttpClient, internal val environment: Environment) {

    /** Companion object for internal caching. */
    companion object {
        /**
         * Shared by every PriratecSdk in the process. It is created by the first Builder and reused
         * afterwards, so later contexts never change its directory.
         */
        private var cache: Cache? = null

        /**
         * 50 * 1024 * 1024 = 52,428,800 bytes.
         */
        private const val cacheSize = 50L * 1024L * 1024L // 50 MiB

        private fun getOrCreateCache(context: Context): Cache = cache ?: {
            val cache: Cache = Cache.create(File(context.cacheDir, "priratec"), cacheSize)
            this.cache = cache
            cache
        }()
    }

    /**
     * Values of these enums that the backend adds later decode to UNKNOWN rather than failing the
     * whole response.
     */
    internal val moshi: Moshi = Moshi.Builder()
        .add(
            Category::class.java,
            EnumJsonAdapter.create(Category::class.java)
                .withUnknownFallback(Category.UNKNOWN),
        )
        .add(
            Status::class.java,
            EnumJsonAdapter.create(Status::class.java)
                .withUnknownFallback(Status.UNKNOWN),
        )
        .add(
            SectionType::class.java,
            EnumJsonAdapter.create(SectionType::class.java)
                .withUnknownFallback(SectionType.UNKNOWN),
        )
        .add(ErrorCodeAdapter())
        .build()

    /**
     * The base URL and client are fixed here, so changing the Builder after build() does not
     * affect this instance.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl(environment.getBaseUrl())
        .client(okHttpClient)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()

    /**
     * Builder class to create the SDK.
     *
     * The context is only used to create the shared cache.
     */
    class Builder(context: Context, apiKey: String) {

        private val cache: Cache = getOrCreateCache(context)
        private val apiKeyConfig = ApiKeyConfig(apiKey)
        private var environment: Environment = Environment.PROD
        private var userAgentInterceptor: UserAgentInterceptor = UserAgentInterceptor()
        private var okHttpClient: OkHttpClient = buildHttpClient()

        /**
         * Builds the [PriratecSdk].
         */
        fun build(): PriratecSdk {
            return PriratecSdk(okHttpClient, environment)
        }

        /**
         * Sets up default [okHttpClient].
         */
        private fun buildHttpClient(): OkHttpClient {
            // Application interceptors run in the order they were added: cache, then user agent,
            // then API key.
            val builder = OkHttpClient.Builder()
                .addInterceptor(cache)
                .addInterceptor(userAgentInterceptor)
                .addInterceptor(apiKeyConfig)

            return builder.build()
        }

        /**
         * Sets the [Environment] whose base URL the SDK uses.
         */
        fun setEnvironment(environment: Environment) = apply {
            this.environment = environment
        }

        /**
         * Adds the provided [interceptors] to the okHttpClient.
         */
        fun addInterceptors(vararg interceptors: Interceptor) = apply {
            // Extra interceptors are appended, so they run after the defaults.
            val builder = okHttpClient.newBuilder()

            interceptors.forEach { builder.addInterceptor(it) }
            okHttpClient = builder.build()
        }

        /**
         * Sets the user agent for the app.
         */
        fun setUserAgent(userAgent: String) = apply {
            // Must be assigned before the rebuild below, which adds this field.
            this.userAgentInterceptor = UserAgentInterceptor(userAgent = userAgent)

            val builder = okHttpClient.newBuilder()
                .apply {
                    // Drops every UserAgentInterceptor, including any passed to addInterceptors.
                    // The new one is appended, so it now runs after the API key and earlier
                    // extras.
                    interceptors().removeAll { it is UserAgentInterceptor }
                    addInterceptor(userAgentInterceptor)
                }
            okHttpClient = builder.build()
        }
    }

    /**
     * Creates a Retrofit service of the provided [serviceClass].
     */
    internal fun <T> createService(serviceClass: Class<T>): T {
        return retrofit.create(serviceClass)
    }

    /**
     * Parses and returns the error body of a given [Response].
     */
    internal fun parseErrorResponse(response: Response<*>?): ErrorResponse? {
        // A null response or null error body gives null. The body is consumed by string() and
        // cannot be read again.
        return response?.errorBody()?.let {
            // an unparsable body yields null
            runCatching { moshi.adapter(ErrorResponse::class.java).fromJson(it.string()) }.getOrNull()
        }
    }

    /**
     * Parses and returns the response body of the request.
     *
     * When no exception is thrown the data is returned as a [ViadiResult.Success].
     * If an [HttpException] with code 400 is thrown then the [ErrorResponse] of the response body will be parsed and
     * mapped to a [ViadiResult.Error] with the [ViadiErrorCode] taken from the backend. If no [ErrorResponse] was returned by
     * the backend the generic [ViadiErrorCode.CLIENT_ERROR] is used.
     * Other HTTP codes map to [ViadiErrorCode.INVALID_API_KEY] (403), [ViadiErrorCode.SERVER_ERROR] (5xx) or
     * [ViadiErrorCode.CLIENT_ERROR].
     * Parsing errors yield [ViadiErrorCode.SERIALIZATION_ERROR], cancellation is rethrown, any other exception
     * [ViadiErrorCode.NETWORK_ERROR].
     */
    internal suspend fun <T> requestWithErrorParsing(
        request: suspend () -> T,
    ): ViadiResult<T> = try {
        // Catch clauses are tried in order. Anything not matched by the handlers before the
        // last one is reported as NETWORK_ERROR.
        ViadiResult.Success(request())
    } catch (e: HttpException) {
        when (e.code()) {
            400 -> {
                val errorResponse = parseErrorResponse(e.response())
                // A 400 whose body holds no readable ErrorResponse falls back to the generic
                // client error.
                if (errorResponse != null) {
                    ViadiResult.Error(errorResponse.statusCode, e, errorResponse.msg)
                } else {
                    ViadiResult.Error(ViadiErrorCode.CLIENT_ERROR, e)
                }
            }

            403 -> {
                ViadiResult.Error(ViadiErrorCode.INVALID_API_KEY, e)
            }

            in 500..599 -> {
                ViadiResult.Error(ViadiErrorCode.SERVER_ERROR, e)
            }

            else -> {
                // Covers every code except 400, 403 and 5xx, including non-error codes.
                ViadiResult.Error(ViadiErrorCode.CLIENT_ERROR, e)
            }
        }
    } catch (e: JsonDataException) {
        ViadiResult.Error(ViadiErrorCode.SERIALIZATION_ERROR, e)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ViadiResult.Error(ViadiErrorCode.NETWORK_ERROR, e)
    }
}
