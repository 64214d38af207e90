/*
 * Gets a path type's color through PlatformType and falls back to KANTE's color when none matches.
 */
package app.services

import transport.mapping.PathTypeMapper
import transport.PathType
import app.tour.sections.PlatformType

class LegacyTransportTypeMapper : PathTypeMapper {
    override fun toColorResId(type: PathType): Int =
        PlatformType.fromPathType(type)?.colorResId() ?: PlatformType.KANTE.colorResId()
}
