/*
 * Three image formats, whose declaration order fixes the ordinals: JPEG 0, PNG 1, VECTOR_PBF 2.
 */
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

enum class ImageType {
    JPEG,
    PNG,
    VECTOR_PBF
}
