/*
 * Holds the telemetry configuration; construction fails when okhttp cannot parse baseUrl as an
 * HTTP URL.
 */
package telmeto

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

data class TelmeToOptions(
    val appId: String,
    val baseUrl: String,
    val appVersion: String,
    val buildNumber: Int,
    val activeUserTimePeriod: Int = 30,
) {
    init {
        require(baseUrl.toHttpUrlOrNull() != null) { "Base URL is not a valid HTTP URL" }
    }

}
