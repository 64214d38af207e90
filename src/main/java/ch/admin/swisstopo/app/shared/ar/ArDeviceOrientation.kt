/*
 * Lists three device orientations: portrait and the two landscape sides.
 */
package ch.admin.swisstopo.app.shared.ar

enum class ArDeviceOrientation {
    PORTRAIT,
    LANDSCAPE_LEFT,
    LANDSCAPE_RIGHT,
}
