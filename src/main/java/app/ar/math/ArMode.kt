package app.ar.math

/**
 * The kind of 3D view: the camera panorama (AR), the virtual panorama (VR) or the 3D map.
 * Passed between screens as a Serializable extra.
 */
enum class ArMode {
    AR,
    VR,
    MAP_3D,
}
