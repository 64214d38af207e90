package ui.anim

/**
 * Edge of the parent a view slides in from and out to.
 */
enum class AnimDirection {
    LEFT,
    RIGHT,
    TOP,
    BOTTOM
}
