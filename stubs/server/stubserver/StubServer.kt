// Stands in for the web APIs the app calls (placeholder hosts such as https://api.example and the
// tile hosts), which can't be reached here: one local server on 127.0.0.1, https on 443 and http
// on 80, answering every endpoint a job calls from the small data files in stubs/server/data.
package stubserver

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import java.security.Provider
import java.security.Security
import java.util.logging.Level
import java.util.logging.Logger
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509KeyManager
import javax.net.ssl.X509TrustManager

/**
 * The stand-in server. [start] is the one entry point: it starts the server once per JVM (later
 * calls, also from other Robolectric sandboxes, return at once) and makes the JVM trust its
 * certificate. The hosts reach it through the hosts file `stubs/server/hosts`, which surefire
 * passes as `-Djdk.net.hosts.file`.
 */
object StubServer {

    /** JVM-wide marks (system properties are shared by every class loader of the JVM). */
    private const val STARTED = "stubserver.started"
    private const val TRUST_STORE_PASSWORD = "stubserver"

    /** The ports the app's URLs imply (they carry none). */
    const val HTTPS_PORT = 443
    const val HTTP_PORT = 80
    private const val BIND_WAIT_SECONDS = 180

    private val servers = mutableListOf<MockWebServer>()

    /** The folder of the hosts file and the data files. */
    val baseDir: File
        get() = File(System.getProperty("jdk.net.hosts.file") ?: "stubs/server/hosts").absoluteFile.parentFile

    val dataDir: File get() = File(baseDir, "data")

    /** The host names of the hosts file, for the server certificate. */
    fun hostNames(): List<String> = File(baseDir, "hosts").readLines()
        .map { it.substringBefore('#').trim() }
        .filter { it.isNotEmpty() }
        .flatMap { it.split(Regex("\\s+")).drop(1) }
        .distinct()

    @JvmStatic
    fun start() {
        synchronized(System.getProperties()) {
            if (System.getProperty(STARTED) != null) return
            Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
            val ca = HeldCertificate.Builder()
                .commonName("Stand-in web API CA")
                .certificateAuthority(0)
                .build()
            val serverCert = HeldCertificate.Builder()
                .commonName("stand-in web APIs")
                .apply { hostNames().forEach { addSubjectAlternativeName(it) } }
                .signedBy(ca)
                .build()
            val serverCerts = HandshakeCertificates.Builder()
                .heldCertificate(serverCert, ca.certificate)
                .build()
            trust(ca)

            val dispatcher = StubDispatcher(dataDir)
            val loopback = InetAddress.getByName("127.0.0.1")
            val serverTls = tlsContext(serverCerts.keyManager, null)
            val https = listen(loopback, HTTPS_PORT) {
                this.dispatcher = dispatcher
                useHttps(serverTls.socketFactory, false)
            }
            val http = listen(loopback, HTTP_PORT) { this.dispatcher = dispatcher }
            servers += listOf(https, http)
            System.setProperty(STARTED, "https:${https.port},http:${http.port}")
        }
    }

    /**
     * A server listening on the port. While another run on this machine holds the port (its own
     * stand-in server, for as long as its JVM lives), waits for it, up to [BIND_WAIT_SECONDS].
     */
    private fun listen(address: InetAddress, port: Int, setUp: MockWebServer.() -> Unit): MockWebServer {
        repeat(BIND_WAIT_SECONDS) { attempt ->
            val server = MockWebServer().apply(setUp)
            try {
                server.start(address, port)
                return server
            } catch (e: java.net.BindException) {
                runCatching { server.shutdown() }
                if (attempt == 0) System.err.println("stubserver: ${address.hostAddress}:$port is taken, waiting for it")
                Thread.sleep(1000)
            }
        }
        throw IllegalStateException("stubserver: ${address.hostAddress}:$port stayed taken for $BIND_WAIT_SECONDS s")
    }

    /**
     * Makes every TLS client of this JVM trust [ca]: a trust store file holding it is named by
     * javax.net.ssl.trustStore (read by the JDK's and by Conscrypt's default trust managers, which
     * is what a plainly built OkHttpClient asks for), and the default SSLContext trusts it too.
     */
    private fun trust(ca: HeldCertificate) {
        val store = KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setCertificateEntry("stubserver-ca", ca.certificate)
        }
        val file = File.createTempFile("stubserver-truststore", ".p12").apply { deleteOnExit() }
        file.outputStream().use { store.store(it, TRUST_STORE_PASSWORD.toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", file.absolutePath)
        System.setProperty("javax.net.ssl.trustStorePassword", TRUST_STORE_PASSWORD)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")

        // For URL.openConnection (HttpsURLConnection), which takes the default SSLContext.
        SSLContext.setDefault(tlsContext(null, store))
    }

    /**
     * A TLS context from Conscrypt when it is at hand (Robolectric ships it and puts it first
     * among the security providers), else from the JVM. Not the JDK's own TLS under Robolectric:
     * with Conscrypt first, the JDK's TLS classes fail to initialise (Conscrypt's EC parameters
     * lack the binary curves they list). Built directly, not through OkHttp's Platform, so that
     * starting early (before Robolectric installs Conscrypt) does not fix OkHttp's choice.
     */
    private fun tlsContext(keyManager: X509KeyManager?, trusted: KeyStore?): SSLContext {
        val conscrypt = Security.getProvider("Conscrypt") ?: runCatching {
            Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null) as Provider
        }.getOrNull()
        // The trust manager comes from the same provider: the JDK's rejects the "GENERIC" auth type
        // that Conscrypt's TLS 1.3 hands it.
        val tmf = if (conscrypt != null) TrustManagerFactory.getInstance("PKIX", conscrypt)
        else TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        tmf.init(trusted)
        val trustManager = tmf.trustManagers.filterIsInstance<X509TrustManager>().first()
        val context = if (conscrypt != null) SSLContext.getInstance("TLS", conscrypt) else SSLContext.getInstance("TLS")
        context.init(keyManager?.let { arrayOf(it) }, arrayOf(trustManager), null)
        return context
    }
}

/** Hands each request to the endpoint its path names; unknown paths get 404. */
internal class StubDispatcher(dataDir: File) : Dispatcher() {
    private val endpoints = Endpoints(Data(dataDir))

    override fun dispatch(request: RecordedRequest): MockResponse = try {
        endpoints.answer(Req(request))
    } catch (e: BadRequest) {
        MockResponse().setResponseCode(400).setHeader("Content-Type", "application/json")
            .setBody("{\"errorCode\":\"bad_request\",\"retryAllowed\":false,\"message\":${Json.quote(e.message ?: "")}}")
    } catch (e: Exception) {
        MockResponse().setResponseCode(500).setHeader("Content-Type", "application/json")
            .setBody("{\"errorCode\":\"server_error\",\"retryAllowed\":true,\"message\":${Json.quote(e.toString())}}")
    }
}

internal class BadRequest(message: String) : Exception(message)
