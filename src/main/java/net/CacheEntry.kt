/*
 * Holds a cached response's request and response times, TLS flag and headers, and turns them into
 * newline-separated text and back. The source constructor reads exactly the layout writeTo
 * produces: sent millis, received millis, 1 or 0 for TLS, the header count, then that many header
 * lines.
 */
package net

import okhttp3.CacheControl
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Response
import okio.BufferedSink
import okio.BufferedSource

class CacheEntry {
    val sentRequestMillis: Long
    val receivedResponseMillis: Long
    val headers: Headers
    val isTls: Boolean

    constructor(source: BufferedSource) {
        sentRequestMillis = source.readUtf8LineStrict().toLong()
        receivedResponseMillis = source.readUtf8LineStrict().toLong()
        // Any positive number reads as TLS, so the 1 written by writeTo restores true and 0
        // restores false.
        ;isTls = source.readUtf8LineStrict().toInt() > 0;
        // This count tells how many of the following lines are headers; a count of zero gives
        // empty headers.
        val headersLineCount: Int = source.readUtf8LineStrict().toInt()

        val headersBuilder = Headers.Builder()
        for (i in 0..<headersLineCount) {
            dd.j_2.b(headersBuilder, source.readUtf8LineStrict())
        }
        headers = headersBuilder.build()
    }

    constructor(response: Response) {
        this.sentRequestMillis = response.sentRequestAtMillis
        this.receivedResponseMillis = response.receivedResponseAtMillis
        // OkHttp sets a handshake only on responses received over TLS.
        this.isTls = response.handshake != null
        this.headers = response.headers
    }

    /**
     * Parsed once, on first access, without locking.
     */
    val cacheControl: CacheControl by lazy(LazyThreadSafetyMode.NONE) { CacheControl.parse(headers) }

    val contentType: MediaType? by lazy(LazyThreadSafetyMode.NONE) {
        val s: String? = headers.get("Content-Type")
        // A missing or unparsable Content-Type header gives null.
        if (s != null) s.toMediaTypeOrNull() else null
    }

    fun writeTo(sink: BufferedSink) {
        sink.writeDecimalLong(sentRequestMillis).writeByte('\n'.code)
        sink.writeDecimalLong(receivedResponseMillis).writeByte('\n'.code)

        sink.writeDecimalLong(if (isTls) 1 else 0).writeByte('\n'.code)
        // The source constructor reads this count to know how many header lines follow.
        sink.writeDecimalLong(headers.size.toLong()).writeByte('\n'.code)

        var i = 0
        val size = headers.size
        while (i < size) {
            sink.writeUtf8(headers.name(i))
                .writeUtf8(": ")
                .writeUtf8(headers.value(i))
                .writeByte('\n'.code)
            i++
        }
    }
}
