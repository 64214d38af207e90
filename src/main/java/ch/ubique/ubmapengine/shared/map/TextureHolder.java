package ch.ubique.ubmapengine.shared.map;

/**
 * Defines the parameters of the texture.
 */
 public abstract class TextureHolder {
    /**
     * Attaches the image data to an OpenGL texture.
     */
    public abstract void attachToGLTexture();

    /**
     * Reports the download result as a TextureDownloadStatus, including OK on success.
     */
    public abstract TextureDownloadStatus getErrorStatus();

    /**
     * the real width and height of the image
     */
    public abstract int getImageHeight();

    public abstract int getImageWidth();

    /**
     * the width and height of the texture
     */
    public abstract int getTextureHeight();

    /**
     * Texture size is reported apart from image size. A 300-pixel-wide image in a 512-pixel-wide
     * texture covers 300/512, about 0.59, of the width.
     */
    public abstract int getTextureWidth();
}
