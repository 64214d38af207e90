// Stand-in for the absent map engine: loads tiles and data for the map's layers.
package io.ralmetra.mapscore.shared.map.loader;

import com.snapchat.djinni.Future;

public abstract class LoaderInterface {
    public abstract TextureLoaderResult loadTexture(String url, String etag);

    public abstract DataLoaderResult loadData(String url, String etag);

    public abstract Future<TextureLoaderResult> loadTextureAsync(String url, String etag);

    public abstract Future<DataLoaderResult> loadDataAsync(String url, String etag);

    public abstract void cancel(String url);
}
