/*
 * Turns an incoming Uri into one of four DeepLink variants, or into null when a required part is
 * missing or unreadable. URIs with a registered custom scheme are matched on their host and
 * answered immediately. All other URIs are compared with the app-link host from resources; a match
 * is dispatched on its first path segment. A non-matching host becomes Other. Latitude and
 * longitude are converted from WGS84 to LV95 before a Poi is built.
 */
package app.deeplink

import android.content.res.Resources
import android.net.Uri
import android.util.Log
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.CoordinateSystemHelper
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Wgs84Coordinate
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import java.nio.charset.Charset
import okio.ByteString.Companion.decodeBase64

sealed class DeepLink {
    companion object {
        fun parse(resources: Resources, uri: Uri): DeepLink? {
            val schemes = AppLinkConfig.getSchemes()
            val isSupportedScheme = schemes.any { it.equals(uri.scheme, ignoreCase = true) }
            if (schemes.isNotEmpty() && isSupportedScheme) {
                // A custom-scheme URI never falls through to the app-link checks below; an unknown
                // host returns null here.
                return when {
                    "poi".equals(uri.host, ignoreCase = true) -> {
                        // A value that is absent or not a number, such as lat=abc, makes the whole
                        // parse return null.
                        val latitude = uri.getQueryParameter("lat")?.toDoubleOrNull() ?: return null
                        val longitude = uri.getQueryParameter("lon")?.toDoubleOrNull() ?: return null
                        val lv95 = CoordinateSystemHelper.wgs84ToLv95(Wgs84Coordinate(latitude, longitude))
                        Poi(id = null, location = Lv95Coordinate(lv95.east, lv95.north))
                    }

                    "share".equals(uri.host, ignoreCase = true) -> {
                        // Both query parameters are required; if either is missing, no TourPartner
                        // is built.
                        val touRestPartnerKey = uri.getQueryParameter("key") ?: return null
                        val touRestTourId = uri.getQueryParameter("id") ?: return null
                        TourPartner(
                            key = touRestPartnerKey,
                            id = touRestTourId,
                        )
                    }

                    else -> null
                }
            }

            // The comparison ignores case; a null host or any other host leaves deepLinkHost null.
            val deepLinkHost = when {
                resources.getString(R.string.applink_host).equals(uri.host, ignoreCase = true) -> {
                    uri.host
                }

                else -> null
            }

            return when {
                deepLinkHost == null -> {
                    Other(uri)
                }

                else -> {
                    // Example: path /i/abc/123 gives segments ["i", "abc", "123"], which becomes
                    // TourPartner(key = "abc", id = "123").
                    val segments = uri.pathSegments
                    when (segments.firstOrNull()) {
                        "poi" -> {
                            val latitude = uri.getQueryParameter("lat")?.toDoubleOrNull() ?: return null
                            val longitude = uri.getQueryParameter("lon")?.toDoubleOrNull() ?: return null
                            // Unlike the custom-scheme form, this form may carry an id, but it
                            // stays optional and may be null.
                            val id = uri.getQueryParameter("id")
                            val lv95 = CoordinateSystemHelper.wgs84ToLv95(Wgs84Coordinate(latitude, longitude))
                            Poi(id = id, location = Lv95Coordinate(lv95.east, lv95.north))
                        }

                        "u" -> {
                            val encodedUrl = segments.getOrNull(1) ?: return null
                            // okio returns null for input that is not valid Base64, so the parse
                            // returns null; decoded bytes are read in the platform default
                            // charset.
                            val url = encodedUrl.decodeBase64()?.string(Charset.defaultCharset()) ?: return null
                            TourUrl(url)
                        }

                        "i" -> {
                            val touRestPartnerKey = segments.getOrNull(1) ?: return null
                            val touRestTourId = segments.getOrNull(2) ?: return null
                            TourPartner(
                                key = touRestPartnerKey,
                                id = touRestTourId,
                            )
                        }

                        else -> {
                            // This branch is also taken when the path has no segments at all.
                            Log.w("Intent", "Unknown app link format: $uri")
                            null
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds the unmatched Uri unchanged so callers can handle it themselves.
     */
    data class Other(val uri: Uri) : DeepLink()
    data class Poi(val location: Lv95Coordinate, val id: String?) : DeepLink()
    data class TourUrl(val url: String) : DeepLink()
    data class TourPartner(val key: String, val id: String) : DeepLink()
}
