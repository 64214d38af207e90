package settings

/**
 * Normal operation, or the battery-saving mode; the first entry is the default.
 */
enum class PowerMode {
    NORMAL,
    LOW,
}
