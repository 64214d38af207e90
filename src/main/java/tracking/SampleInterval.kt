package tracking

/**
 * How often an analytics event is sampled. [interval] is the period in days (0 for an instant
 * event); a backdated event lands at a random offset of up to [maxOffsetMillis] after its period
 * boundary, which keeps it inside its period.
 */
enum class SampleInterval(val interval: Int) {
    INSTANT(0),
    DAILY(1),
    WEEKLY(7),
    MONTHLY(28);

    val maxOffsetMillis: Long
        get() = (interval * 24L * 60 * 60 * 1000 - 1).coerceAtLeast(0)
}
