/*
 * Supplies a raw byte array together with a TextureDownloadStatus for errors.
 */
package ch.ubique.ubmapengine.shared.map;

public abstract class VectorHolder {
    public abstract byte[] getBinary();

    public abstract TextureDownloadStatus getErrorStatus();

}
