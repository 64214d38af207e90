package app.extensions

import androidx.compose.ui.graphics.Color

/**
 * Supported language codes for localized text.
 */
val supportedLanguages = listOf("en", "de", "fr", "it")

/**
 * Ensures a URL string includes the HTTPS scheme.
 *
 * If the string already starts with "http" (case-insensitive), it is returned as is. Otherwise a
 * "https://" prefix is added.
 *
 * @return The URL with an HTTP(S) scheme
 */
fun String.ensureHttps(): String = takeIf {
    it.startsWith(prefix = "http", ignoreCase = true)
} ?: "https://$this"

/**
 * Gets the localized text for the specified language from a map of translations.
 *
 * If the requested language is not available, the method checks other supported languages in
 * priority order: English, German, French, and Italian.
 *
 * @param languageKey The preferred language code (e.g. "en", "de")
 * @return The localized text, or null if no matching translation is found
 */
fun Map<String, String>.getLocalizedText(languageKey: String): String? {
    // Fallback follows supportedLanguages order; an empty map returns null.
    return this[languageKey]
        ?: supportedLanguages.firstNotNullOfOrNull { this[it] }
}

/**
 * Convert a Hex-String to a Long.
 */
fun String.parseColorAsLong(): Long = Color(parseColor()).value.toLong()

/**
 * Convert a Hex-String to an Int.
 */
fun String.parseColor(): Int {
    val sanitized = this.substringAfter("#")
    return when {
        // More than six hex digits is read as carrying its own alpha; six or fewer get opaque
        // alpha, e.g. "#ff0000" becomes 0xFFFF0000.
        sanitized.length > 6 -> sanitized.toLong(16).toInt()
        else -> (0xFF000000.toInt() or sanitized.toInt(16))
    }
}
