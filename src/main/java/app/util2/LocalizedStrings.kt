package app.util2

import android.content.Context
import ch.admin.swisstopo.app.shared.helpers.LocalizedString
import java.util.Locale

/**
 * Text for a language key ("de", "fr", "it", "en"). A missing text, or another key, falls back to
 * the first present of de, fr, it, en; null if there is none.
 */
fun LocalizedString.getLocalizedByLanguage(language: String): String? {
    val exact = when (language.lowercase(Locale.ROOT)) {
        "de" -> de
        "fr" -> fr
        "it" -> it
        "en" -> en
        else -> null
    }
    return exact ?: de ?: fr ?: it ?: en
}

@JvmName("getLocalizedByLanguageOf")
fun getLocalizedByLanguage(string: LocalizedString, language: String): String? =
    string.getLocalizedByLanguage(language)

/** Text in the language of the default locale (with the fallback above). */
val LocalizedString.localizedOrNull: String?
    get() = getLocalizedByLanguage(Locale.getDefault().language)

/** Text in the language of the context's configuration (with the fallback above). */
fun LocalizedString.localizedText(context: Context): String? =
    getLocalizedByLanguage(context.resources.configuration.locales[0].language)
