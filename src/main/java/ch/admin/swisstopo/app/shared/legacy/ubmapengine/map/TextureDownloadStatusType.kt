/*
 * Outcome kinds for a texture download: success or one of four errors.
 */
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

enum class TextureDownloadStatusType {
    OK
    ,
    ERROR_404
    ,
    ERROR_TIMEOUT
    ,
    ERROR_NETWORK
    ,
    ERROR_OTHER

}
