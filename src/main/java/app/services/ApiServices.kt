/*
 * Builds one SDK client with the app's user agent, a language header from the language string
 * resource and the production environment, then shares that client with every feature module. The
 * departures, connections and realtime objects are built only when their property is first read,
 * each through a companion factory that takes the client from the passed instance.
 */
package app.services

import android.content.Context
import app.realtime.RealtimeRepository
import ch.admin.swisstopo.R
import transport.ConnectionsModule
import departures.DeparturesModule
import priratec.sdk.Environment
import priratec.sdk.PriratecSdk
import app.util2.UserAgent

class ApiServices(context: Context) {

    /**
     * This is declared before client because property initializers run in order and the
     * interceptor below reads it.
     */
    private val language = context.getString(R.string.language_key)

    val client: PriratecSdk = PriratecSdk.Builder(context, "YOUR_API_KEY")
        .setUserAgent(UserAgent.buildUserAgent(context))
        .addInterceptors(AcceptLanguageInterceptor(language))
        .setEnvironment(Environment.PROD)
        .build()

    /**
     * lazy defaults to synchronized mode, so each module is built once, on first access, even
     * across threads.
     */
    private val lazyDeparturesModule = lazy { createDeparturesModule(this) }
    val departuresModule: DeparturesModule
        get() = lazyDeparturesModule.value

    private val lazyConnectionsModule = lazy { createConnectionsModule(this) }
    val connectionsModule: ConnectionsModule
        get() = lazyConnectionsModule.value

    private val lazyRealtimeRepository = lazy { createRealtimeRepository(this) }
    val realtimeRepository: RealtimeRepository
        get() = lazyRealtimeRepository.value

    companion object {
        private fun createConnectionsModule(services: ApiServices) = ConnectionsModule(services.client)
        private fun createDeparturesModule(services: ApiServices) = DeparturesModule(services.client)
        private fun createRealtimeRepository(services: ApiServices) = RealtimeRepository(services.client)
    }
}
