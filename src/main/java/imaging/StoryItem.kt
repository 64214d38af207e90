package imaging

/**
 * The sticker a story image shows.
 */
enum class StoryItem {
    COVER,
    MAP,
    PROFILE,
}
