package helpers

/** Which location access the app holds: none, or while in use (foreground). */
enum class PermissionResult {
    NONE,
    FOREGROUND,
}
