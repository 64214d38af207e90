package ch.admin.swisstopo.app.ar.minimap

/**
 * Size of the minimap in the 3D view.
 */
enum class ArMinimapMode {
    LARGE,
    SMALL,
}
