package app.http

import okhttp3.Request

/**
 * Copy of this request with header [name] set to [value] (replacing any earlier value).
 */
fun Request.withHeader(name: String, value: String): Request =
    newBuilder().header(name, value).build()
