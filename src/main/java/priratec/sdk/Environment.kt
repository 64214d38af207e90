package priratec.sdk

/**
 * Backend environment of the transit SDK; each has its own base URL (placeholder hosts).
 */
enum class Environment(private val baseUrl: String) {
    DEV("https://dev.priratec.example/"),
    INT("https://int.priratec.example/"),
    PROD("https://prod.priratec.example/");

    fun getBaseUrl(): String = baseUrl
}
