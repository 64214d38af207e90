package app.deeplink

/**
 * DeepLink.parse matches these schemes case-insensitively. An empty list turns off custom-scheme
 * parsing.
 */
object AppLinkConfig {

    /**
     * Manually registered custom schemes for deep linking.
     */
    private val SCHEMES = listOf(
        "swisstopo", // custom scheme, f.ex. swisstopo://poi
    )

    fun getSchemes(): List<String> {
        return SCHEMES
    }
}
