/*
 * Abstract callbacks that supply five optional textures, a default icon plus driving, mountain
 * bike, velo and danger variants; any of them may return null.
 */
package ch.admin.swisstopo.app.shared.legacy.swisstopo.map

import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.TextureHolder

abstract class GesperrteWanderwegeCallbacks() {
    abstract fun icon(): TextureHolder?
    abstract fun iconDriving(): TextureHolder?
    abstract fun iconMountainBike(): TextureHolder?
    abstract fun iconVelo(): TextureHolder?
    abstract fun iconDanger(): TextureHolder?
}
