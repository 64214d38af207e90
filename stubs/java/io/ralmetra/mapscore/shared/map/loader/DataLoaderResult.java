// Stand-in for the absent map engine: the result of loading raw data.
package io.ralmetra.mapscore.shared.map.loader;

import java.nio.ByteBuffer;

public final class DataLoaderResult {
    private final ByteBuffer data;
    private final String etag;
    private final LoaderStatus status;
    private final String errorCode;

    public DataLoaderResult(ByteBuffer data, String etag, LoaderStatus status, String errorCode) {
        this.data = data;
        this.etag = etag;
        this.status = status;
        this.errorCode = errorCode;
    }

    public ByteBuffer getData() { return data; }
    public String getEtag() { return etag; }
    public LoaderStatus getStatus() { return status; }
    public String getErrorCode() { return errorCode; }
}
