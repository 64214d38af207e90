package interceptor

import app.language.AcceptLanguageInterceptor
import okhttp3.Interceptor

/**
 * First step of the AR and tile clients: every request asks for the app's languages
 * (Accept-Language from the app locales, else the system list).
 */
class RequestInterceptor : Interceptor by AcceptLanguageInterceptor()
