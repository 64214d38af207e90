package app.evrovik

import ch.admin.swisstopo.gesperrtewanderwege.LocalizedString

/**
 * get the localized string if available or return the other available language version
 */
fun Collection<LocalizedString>.localizedText(appLangKey: String): String? {
    // Falls back to the last entry when no language matches, ignoring case. An empty collection
    // gives null.
    return firstOrNull { appLangKey.equals(it.langKey, ignoreCase = true) }?.text ?: lastOrNull()?.text
}

/**
 * get the localized string if available or return the other available language version
 */
fun Map<String, String>.localizedText(appLangKey: String): String? {
    // Exact key match only; otherwise the last value. An empty map gives null.
    return this[appLangKey] ?: this.values.lastOrNull()
}
