package importer

import android.content.Context
import android.net.Uri
import app.language.AcceptLanguageInterceptor
import app.language.UserAgentInterceptor
import app.util2.UserAgent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import location.CacheProvider
import location.ErrorInterceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import support.SingletonHolder
import java.io.File
import java.io.IOException

/**
 * Fetches files the app loads by name or address: map style files, imported tours (http(s),
 * content or file addresses) and the offline search databases (with their ETag).
 * A bare file name is looked up on the static file host [BASE_URL].
 */
class FileDownloadServiceController private constructor(context: Context) {

    /** Progress of [downloadFile]: 0..1 and the estimated seconds left (0 while unknown). */
    data class DownloadProgress(
        val progress: Float,
        val estimatedRemainingTimeInSeconds: Long,
    )

    private val appContext = context.applicationContext

    private val client = OkHttpClient.Builder()
        .addInterceptor(AcceptLanguageInterceptor())
        .addInterceptor(CacheProvider[appContext])
        .addInterceptor(ErrorInterceptor())
        .addInterceptor(UserAgentInterceptor(UserAgent.buildUserAgent(appContext)))
        .build()

    /** Plain client for large downloads: they bypass the HTTP cache. */
    private val downloadClient = OkHttpClient.Builder()
        .addInterceptor(AcceptLanguageInterceptor())
        .addInterceptor(UserAgentInterceptor(UserAgent.buildUserAgent(appContext)))
        .build()

    private fun urlFor(fileNameOrUrl: String): String =
        if (fileNameOrUrl.startsWith("http://") || fileNameOrUrl.startsWith("https://")) {
            fileNameOrUrl
        } else {
            BASE_URL + fileNameOrUrl.trimStart('/')
        }

    /** The text of a file: a content/file address is read locally, anything else over HTTP. */
    suspend fun fetchFileText(fileNameOrUri: String): String = withContext(Dispatchers.IO) {
        val uri = Uri.parse(fileNameOrUri)
        when (uri.scheme) {
            "content", "file", "android.resource" ->
                appContext.contentResolver.openInputStream(uri)?.use { it.bufferedReader().readText() }
                    ?: throw IOException("Cannot open $fileNameOrUri")
            else -> {
                val request = Request.Builder().url(urlFor(fileNameOrUri)).build()
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code} for ${request.url}")
                    response.body?.string() ?: ""
                }
            }
        }
    }

    /** The server's current ETag of a file (HEAD request), or null when unknown or unreachable. */
    suspend fun getFileEtag(fileNameOrUrl: String): String? = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder().url(urlFor(fileNameOrUrl)).head().header("Cache-Control", "no-cache").build()
            downloadClient.newCall(request).execute().use { response ->
                if (response.isSuccessful) response.header("ETag") else null
            }
        } catch (e: IOException) {
            null
        }
    }

    /**
     * Downloads [url] into [destinationFile] (through a temporary file, so an interrupted download
     * leaves the old file in place). [onEtag] gets the response's ETag before the first progress.
     */
    fun downloadFile(url: String, destinationFile: File, onEtag: (String?) -> Unit): Flow<DownloadProgress> = flow {
        val request = Request.Builder().url(urlFor(url)).build()
        downloadClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for ${request.url}")
            onEtag(response.header("ETag"))
            val body = response.body ?: throw IOException("Empty body for ${request.url}")
            val total = body.contentLength()
            destinationFile.parentFile?.mkdirs()
            val tempFile = File(destinationFile.parentFile, destinationFile.name + ".part")
            val start = System.currentTimeMillis()
            var written = 0L
            var lastEmit = 0L
            emit(DownloadProgress(0f, 0))
            body.byteStream().use { input ->
                tempFile.outputStream().use { output ->
                    val buffer = ByteArray(64 * 1024)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        written += read
                        val now = System.currentTimeMillis()
                        if (total > 0 && now - lastEmit >= 250) {
                            lastEmit = now
                            val fraction = written.toFloat() / total
                            val elapsed = (now - start) / 1000.0
                            val remaining = if (written > 0 && elapsed > 0) ((total - written) * elapsed / written).toLong() else 0
                            emit(DownloadProgress(fraction.coerceAtMost(0.99f), remaining))
                        }
                    }
                }
            }
            if (destinationFile.exists()) destinationFile.delete()
            if (!tempFile.renameTo(destinationFile)) {
                tempFile.copyTo(destinationFile, overwrite = true)
                tempFile.delete()
            }
            emit(DownloadProgress(1f, 0))
        }
    }.flowOn(Dispatchers.IO)

    companion object : SingletonHolder<FileDownloadServiceController, Context>({ FileDownloadServiceController(it) }) {
        const val BASE_URL = "https://static.maps.example/"

        fun create(context: Context) = getInstance(context)

        fun getApi(context: Context) = getInstance(context)
    }
}
