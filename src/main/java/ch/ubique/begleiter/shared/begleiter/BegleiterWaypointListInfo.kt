/*
 * Payload for updateWaypointList: the waypoint infos plus an optional segment info.
 */
package ch.ubique.begleiter.shared.begleiter

data class BegleiterWaypointListInfo(
    var waypointInfos: ArrayList<BegleiterWaypointInfo>,
    var segmentInfo: BegleiterSegmentInfo?,
)
