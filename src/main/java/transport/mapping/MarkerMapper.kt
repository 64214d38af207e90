/*
 * Maps a notice to a drawable resource ID, with 0 meaning no icon. The companion object is the
 * default implementation and can be used directly as MarkerMapper.
 */
package transport.mapping

import app.departures.IconResources
import app.departures.MapResources
import app.departures2.Notice

interface MarkerMapper {
    fun toImageResId(type: Notice): Int
    fun toImageResId(type: Notice, isBefore: Boolean): Int

    companion object DefaultMarkerMapper: MarkerMapper {
        const val NO_ICON = 0

        /**
         * Only cancellations have a map marker, and every other notice gets NO_ICON.
         */
        override fun toImageResId(type: Notice): Int = when (type) {
            Notice.Canceled -> MapResources.canceled
            else -> NO_ICON
        }

        /**
         * This when has no else branch, so it must stay exhaustive over Notice, and a new notice
         * type fails to compile until it is mapped here.
         */
        override fun toImageResId(type: Notice, isBefore: Boolean): Int = when (type) {
            Notice.Canceled -> if (isBefore) IconResources.canceledBefore else IconResources.canceled
            Notice.Construction -> if (isBefore) IconResources.constructionBefore else IconResources.construction
            Notice.Disruption -> if (isBefore) IconResources.disruptionBefore else IconResources.disruption
            Notice.Event -> if (isBefore) IconResources.eventBefore else IconResources.event
            Notice.Info -> if (isBefore) IconResources.infoBefore else IconResources.info
            Notice.PlatformChange -> if (isBefore) IconResources.platformChangeBefore else IconResources.platformChange
            Notice.ReplacementService -> NO_ICON
        }
    }
}
