/*
 * Mutable, serializable pair of a TextureDownloadStatusType and an error code string, returned by
 * TextureHolder.getErrorStatus.
 */
package ch.ubique.ubmapengine.shared.map;

import java.io.Serializable;

/**
 * Status of the download of a texture, with an error code for failures.
 */
public final class TextureDownloadStatus implements Serializable {
    public TextureDownloadStatusType type;
    /**
     * Not null-checked; when it is null, toString prints errorCode=null through string
     * concatenation.
     */
    public String errorCode;
    public TextureDownloadStatus(
        TextureDownloadStatusType type,
        String errorCode
    ) {
        this.type = type;
        this.errorCode = errorCode;
    }
    public String getErrorCode() {
        return errorCode;
    }
    public TextureDownloadStatusType getType() {
        return type;
    }
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
    public void setType(TextureDownloadStatusType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "TextureDownloadStatus{" +
                "type=" + type +
                ",errorCode=" + errorCode +
                "}";
    }
}
