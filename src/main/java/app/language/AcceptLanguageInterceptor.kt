/*
 * Adds an Accept-Language header to every request, with the value taken from languageTagProvider.
 * The provider gets the default lookup as a function, so that lookup runs only if the provider
 * calls it.
 */
package app.language

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import app.http.withHeader
import okhttp3.Interceptor
import okhttp3.Response

class AcceptLanguageInterceptor(
    private val languageTagProvider: (defaultLanguageTag: () -> LocaleListCompat) -> String = {
        it().toLanguageTags()
    },
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(
            chain.request().withHeader(
                "Accept-Language",
                languageTagProvider(::getDefaultLanguages),
            )
        )
    }

    // App locales set through AppCompatDelegate win unless the list is empty; then the system list
    // is used.
    private fun getDefaultLanguages(): LocaleListCompat =
        AppCompatDelegate.getApplicationLocales().takeUnless(LocaleListCompat::isEmpty)
            ?: LocaleListCompat.getDefault()
}
