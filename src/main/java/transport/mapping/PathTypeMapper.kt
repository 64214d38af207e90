/*
 * Maps each of the three PathType values to a MapResources color ID, and the exhaustive when
 * forces any new value to be mapped.
 */
package transport.mapping

import app.departures.MapResources
import transport.PathType

interface PathTypeMapper {
    fun toColorResId(type: PathType): Int

    companion object DefaultPathTypeMapper: PathTypeMapper {
        override fun toColorResId(type: PathType): Int = when(type) {
            PathType.GLEIS -> MapResources.gleis
            PathType.STEG -> MapResources.steg
            PathType.KANTE -> MapResources.kante
        }
    }
}
