package home

/**
 * Severity of a home-screen message from the app config.
 */
enum class Level {
    INFO,
    WARNING
}
