/*
 * Names the two region layer kinds that didSelectRegion passes along with a region.
 */
package ch.admin.swisstopo.app.shared.map

enum class RegionLayerType {
    WILDRUHEZONEN,
    WILDSCHUTZGEBIETE,
}
