package app.departures

import ch.admin.swisstopo.R

/**
 * Resources of transit items drawn on the map: the canceled marker and the colours of the
 * platform kinds.
 */
object MapResources {
    val canceled = R.drawable.ic_map_canceled
    val gleis = R.color.platform_gleis
    val steg = R.color.platform_steg
    val kante = R.color.platform_kante
}
