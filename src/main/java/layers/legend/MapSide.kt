package layers.legend

/**
 * Which map layers apply to: the single map, or the left or right side of the split view.
 */
enum class MapSide {
    SINGLE,
    LEFT,
    RIGHT,
}
