/*
 * Pairs a download status type with an error code that may be null.
 */
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

import java.io.Serializable

data class TextureDownloadStatus (val type: TextureDownloadStatusType,
                     val errorCode: String?): Serializable {

}
