/*
 * Two sampling filter choices, linear or nearest, for setMagFilter.
 */
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

enum class SamplingMinMagFilter {
    LINEAR
    ,
    NEAREST

}
