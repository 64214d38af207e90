/*
 * Pairs a tour's details with the offline download records that belong to it.
 */
package app.offline

import ch.admin.swisstopo.app.shared.database.TourDetail
import ch.admin.swisstopo.app.shared.download.OfflineDownloadInfo

data class TourDownloadInfoWrapper(
    val tourDetail: TourDetail,
    val offlineDownloadInfo: List<OfflineDownloadInfo>
)
