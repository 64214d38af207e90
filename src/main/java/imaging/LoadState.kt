package imaging

/** Loading state of one story sticker (the share screen also calls it StickerState). */
enum class LoadState {
    LOADING,
    ERROR,
    SUCCESS,
}
