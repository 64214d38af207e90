package app.util

import ch.admin.swisstopo.app.shared.helpers.LocalizedString

/**
 * A LocalizedString of the four texts, or null when all of them are null.
 */
fun createLocalizedString(de: String?, fr: String?, it: String?, en: String?): LocalizedString? =
    if (de == null && fr == null && it == null && en == null) null else LocalizedString(de, fr, it, en)
