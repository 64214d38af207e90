package app.departures

import ch.admin.swisstopo.R

/**
 * Drawables of the departure and trip lists: notice markers (each also in a "before" form for
 * stops already passed) and vehicle icons.
 */
object IconResources {
    val canceled = R.drawable.ic_notice_canceled
    val canceledBefore = R.drawable.ic_notice_canceled_before
    val construction = R.drawable.ic_notice_construction
    val constructionBefore = R.drawable.ic_notice_construction_before
    val disruption = R.drawable.ic_notice_disruption
    val disruptionBefore = R.drawable.ic_notice_disruption_before
    val event = R.drawable.ic_notice_event
    val eventBefore = R.drawable.ic_notice_event_before
    val info = R.drawable.ic_notice_info
    val infoBefore = R.drawable.ic_notice_info_before
    val platformChange = R.drawable.ic_notice_platform_change
    val platformChangeBefore = R.drawable.ic_notice_platform_change_before

    val train = R.drawable.ic_train_l
    val bus = R.drawable.ic_bus_l
    val boat = R.drawable.ic_boat_l
    val tram = R.drawable.ic_tram_l
    val cableway = R.drawable.ic_gondola_l
    val funicular = R.drawable.ic_funicular_l
}
