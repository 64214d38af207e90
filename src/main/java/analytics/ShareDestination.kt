package analytics

/**
 * Where a shared story image went; [value] is the reported tag.
 */
enum class ShareDestination(val value: String) {
    GENERIC("generic"),
    PHOTOLIBRARY("photoLibrary"),
    INSTAGRAM("instagram"),
}
