// Stand-in for the absent map engine: the result of loading a texture.
package io.ralmetra.mapscore.shared.map.loader;

import io.ralmetra.mapscore.shared.graphics.objects.TextureHolderInterface;

public final class TextureLoaderResult {
    private final TextureHolderInterface data;
    private final String etag;
    private final LoaderStatus status;
    private final String errorCode;

    public TextureLoaderResult(TextureHolderInterface data, String etag, LoaderStatus status, String errorCode) {
        this.data = data;
        this.etag = etag;
        this.status = status;
        this.errorCode = errorCode;
    }

    public TextureHolderInterface getData() { return data; }
    public String getEtag() { return etag; }
    public LoaderStatus getStatus() { return status; }
    public String getErrorCode() { return errorCode; }
}
