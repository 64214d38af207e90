package ch.admin.swisstopo.app.shared.helpers

/**
 * Provides an abstraction for date format localization.
 */
abstract class DateDelegate {
    abstract fun formatIso8601(timesampMillis: Long): String

    /**
     * The nullable result lets implementations report a string that cannot be parsed without
     * throwing.
     */
    abstract fun parseIso8601AsTimestampMillis(dateString: String): Long?
}
