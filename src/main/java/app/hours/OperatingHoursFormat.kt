package app.hours

/**
 * Formats within opening-hours texts.
 */
object OperatingHoursFormat {
    /**
     * A line that is only a date range, such as "01.12.2024 - 15.04.2025" or "1.12. – 15.4.:",
     * which starts a block of opening hours.
     */
    val dateRangePattern = Regex("""^\s*\d{1,2}\.\d{1,2}\.(\d{2,4})?\s*[-–]\s*\d{1,2}\.\d{1,2}\.(\d{2,4})?\s*:?\s*$""")
}
