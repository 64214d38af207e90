package ch.ubique.ubmapengine.shared.map;

/**
 * Kind of result of a texture download.
 */
public enum TextureDownloadStatusType {
    /**
     * OK is the only success value. The rest separate kinds of failure.
     */
    OK,
    ERROR_404,
    ERROR_TIMEOUT,
    ERROR_NETWORK,
    ERROR_OTHER
}
