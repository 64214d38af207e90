package tours

import android.content.Context
import app.storage.TourDatabaseRepository
import ch.admin.swisstopo.app.shared.database.TourDetail
import importer.FileDownloadServiceController

/**
 * Imports tours straight from partner platforms: each partner id names a share-link URL template
 * ({ID} = the partner's tour id) served by the tours API; the tour file at the filled-in address
 * is downloaded and imported into the tour database.
 */
class PartnerImportController private constructor(context: Context) {

    private val appContext = context.applicationContext

    /** The import of one partner. */
    inner class PartnerImport(private val partnerId: String) {

        /** Downloads and imports the partner's tour [partnerTourId]; null when the partner is unknown. */
        suspend fun downloadAndImport(partnerTourId: String): TourDetail? {
            val template = TourDetailsServiceController.getInstance(appContext).getShareLinkUrls()[partnerId]
                ?: return null
            val url = template.replace("{ID}", partnerTourId)
            val content = FileDownloadServiceController.getInstance(appContext).fetchFileText(url)
            return TourDatabaseRepository.getInstance(appContext).importTour(content, "", url)
        }
    }

    fun getPartnerImport(partnerId: String) = PartnerImport(partnerId)

    companion object {
        @Volatile
        private var instance: PartnerImportController? = null

        fun getOrPutPartnerImportController(context: Context): PartnerImportController =
            instance ?: synchronized(this) {
                instance ?: PartnerImportController(context).also { instance = it }
            }
    }
}
