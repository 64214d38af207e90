package app.tour.sections

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import app.departures.MapResources
import ch.admin.swisstopo.R
import transport.PathType

/**
 * Platform kind of a checkpoint as shown in the app: [label] is the word put before the platform
 * number, [colorResId] the colour of the platform on the map.
 */
enum class PlatformType(@StringRes val label: Int) {
    GLEIS(R.string.platform_type_gleis),
    STEG(R.string.platform_type_steg),
    KANTE(R.string.platform_type_kante);

    @ColorRes
    fun colorResId(): Int = when (this) {
        GLEIS -> MapResources.gleis
        STEG -> MapResources.steg
        KANTE -> MapResources.kante
    }

    companion object {
        fun from(pathType: PathType?): PlatformType? = when (pathType) {
            PathType.GLEIS -> GLEIS
            PathType.STEG -> STEG
            PathType.KANTE -> KANTE
            null -> null
        }

        fun fromPathType(pathType: PathType?): PlatformType? = from(pathType)
    }
}
