/*
 * Describes a tiled custom map or overlay: how to build a tile's URL and whether that tile exists,
 * how it is drawn (alpha, alpha factor, bitmap size, image type, texture coordinates), and how map
 * zoom, resolution, tile zoom levels and map coordinates convert into each other. The nested
 * CppProxy implements every abstract method by passing its stored native handle and the unchanged
 * arguments to a matching native method, so each result comes from native code. The proxy owns
 * that handle and releases it through one guarded path, called either directly or from
 * finalization.
 */
package ch.ubique.ubmapengine.shared.map;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 *
 * Specifies a custom map or an overlay on top of a normal map.
 */
public abstract class TiledOverlayConfig {
    /**
     * URL for image tiles.
     */
    public abstract String getUrl(int tileX, int tileY, int zoomLevel);

    public abstract String overlayName();
    public abstract String tileOverlayIdentifier();
    public abstract float getAlpha();
    public abstract int getBitmapSize();
    public abstract float getAlphaFactor();
    public abstract ImageType getImageType();
    public abstract ImageTextureCoordinates getTextureCoordinates();
    /**
     * Whether the tile with the given index exists.
     */
    public abstract boolean existsImageTile(int tileX, int tileY, int zoomLevel);
    public abstract boolean getDrawSeveralZoomLayers();
    public abstract int getZoomLevelExactScale(float mapviewZoom);
    public abstract MapCoordinate getMapCoordinateFromTile(int originTileX, int originTileY, float offsetX, float offsetY, float zoom);
    public abstract float getResolution(float mapviewZoom);
    public abstract int zoomNameForZoomLevel(float zoomLevel);
    public abstract float getZoomLevelRealSizeMeters(float zoom);
    public abstract float nextZoomLevel(float zoomLevel);
    public abstract float previousZoomLevel(float zoomLevel);
    public abstract float getZoomLevel(float resolution);

    public abstract int getZoomLevelPreferredScale(float resolution);

    public abstract boolean isPartOfMultilayer();

    /**
     * Final, so the one-to-one forwarding cannot be overridden; each public method is paired with
     * a private native method of the same name prefixed by native_.
     */
    public static final class CppProxy extends TiledOverlayConfig
    {
        /**
         * Set once in the constructor and never changed; it is the first argument of every native
         * call, including the destroy call.
         */
        private final long nativeRef;
        /**
         * Shared by the explicit destroy path and finalize, which can run on different threads, so
         * an atomic flag decides which single caller frees the native object.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Private, so no other Java class can build a proxy around an arbitrary handle.
         */
        private CppProxy(long nativeRef)
        {
            // A zero handle is refused at construction, so every proxy that exists holds a nonzero
            // reference to pass to native code.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet reads and sets the flag in one atomic step: the first caller gets false
            // and calls nativeDestroy, and any later caller gets true and does nothing. For
            // example, an explicit destroy followed by finalize frees the native object exactly
            // once.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        @Override
        public void finalize() throws java.lang.Throwable
        {
            // Releases the native object if the owner never destroyed it explicitly; the flag
            // turns this into a no-op when it already was.
            _djinni_private_destroy();
            // Called after the native release so the superclass finalizer still runs even when the
            // proxy freed its handle here.
            super.finalize();
        }

        @Override
        public String getUrl(int tileX, int tileY, int zoomLevel)
        {
            // The same forwarding pattern repeats for every method below: no checks or conversions
            // happen on the Java side, so argument ranges and the meaning of the returned value
            // are decided by the native implementation.
            return native_getUrl(this.nativeRef, tileX, tileY, zoomLevel);
        }
        /**
         * Declared as an instance method yet handed the handle explicitly, so the native side
         * reads the object from the argument rather than from this proxy's fields.
         */
        private native String native_getUrl(long _nativeRef, int tileX, int tileY, int zoomLevel);

        @Override
        public String overlayName()
        {
            return native_overlayName(this.nativeRef);
        }
        private native String native_overlayName(long _nativeRef);

        @Override
        public String tileOverlayIdentifier()
        {
            return native_tileOverlayIdentifier(this.nativeRef);
        }
        private native String native_tileOverlayIdentifier(long _nativeRef);

        @Override
        public float getAlpha()
        {
            return native_getAlpha(this.nativeRef);
        }
        private native float native_getAlpha(long _nativeRef);

        @Override
        public int getBitmapSize()
        {
            return native_getBitmapSize(this.nativeRef);
        }
        private native int native_getBitmapSize(long _nativeRef);

        @Override
        public float getAlphaFactor()
        {
            return native_getAlphaFactor(this.nativeRef);
        }
        private native float native_getAlphaFactor(long _nativeRef);

        @Override
        public ImageType getImageType()
        {
            return native_getImageType(this.nativeRef);
        }
        private native ImageType native_getImageType(long _nativeRef);

        @Override
        public ImageTextureCoordinates getTextureCoordinates()
        {
            return native_getTextureCoordinates(this.nativeRef);
        }
        private native ImageTextureCoordinates native_getTextureCoordinates(long _nativeRef);

        @Override
        public boolean existsImageTile(int tileX, int tileY, int zoomLevel)
        {
            return native_existsImageTile(this.nativeRef, tileX, tileY, zoomLevel);
        }
        private native boolean native_existsImageTile(long _nativeRef, int tileX, int tileY, int zoomLevel);

        @Override
        public boolean getDrawSeveralZoomLayers()
        {
            return native_getDrawSeveralZoomLayers(this.nativeRef);
        }
        private native boolean native_getDrawSeveralZoomLayers(long _nativeRef);

        @Override
        public int getZoomLevelExactScale(float mapviewZoom)
        {
            return native_getZoomLevelExactScale(this.nativeRef, mapviewZoom);
        }
        private native int native_getZoomLevelExactScale(long _nativeRef, float mapviewZoom);

        @Override
        public MapCoordinate getMapCoordinateFromTile(int originTileX, int originTileY, float offsetX, float offsetY, float zoom)
        {
            // Passes the origin tile indices, the two offsets and the zoom unchanged; the returned
            // MapCoordinate object is produced on the native side.
            return native_getMapCoordinateFromTile(this.nativeRef, originTileX, originTileY, offsetX, offsetY, zoom);
        }
        private native MapCoordinate native_getMapCoordinateFromTile(long _nativeRef, int originTileX, int originTileY, float offsetX, float offsetY, float zoom);

        @Override
        public float getResolution(float mapviewZoom)
        {
            return native_getResolution(this.nativeRef, mapviewZoom);
        }
        private native float native_getResolution(long _nativeRef, float mapviewZoom);

        @Override
        public int zoomNameForZoomLevel(float zoomLevel)
        {
            return native_zoomNameForZoomLevel(this.nativeRef, zoomLevel);
        }
        private native int native_zoomNameForZoomLevel(long _nativeRef, float zoomLevel);

        @Override
        public float getZoomLevelRealSizeMeters(float zoom)
        {
            return native_getZoomLevelRealSizeMeters(this.nativeRef, zoom);
        }
        private native float native_getZoomLevelRealSizeMeters(long _nativeRef, float zoom);

        @Override
        public float nextZoomLevel(float zoomLevel)
        {
            return native_nextZoomLevel(this.nativeRef, zoomLevel);
        }
        private native float native_nextZoomLevel(long _nativeRef, float zoomLevel);

        @Override
        public float previousZoomLevel(float zoomLevel)
        {
            return native_previousZoomLevel(this.nativeRef, zoomLevel);
        }
        private native float native_previousZoomLevel(long _nativeRef, float zoomLevel);

        @Override
        public float getZoomLevel(float resolution)
        {
            return native_getZoomLevel(this.nativeRef, resolution);
        }
        private native float native_getZoomLevel(long _nativeRef, float resolution);

        @Override
        public int getZoomLevelPreferredScale(float resolution)
        {
            return native_getZoomLevelPreferredScale(this.nativeRef, resolution);
        }

        /**
         * Paired with getZoomLevelPreferredScale above; like getZoomLevel, it takes a resolution
         * and not a map zoom.
         */
        private native int native_getZoomLevelPreferredScale(long _nativeRef, float resolution);

        @Override
        public boolean isPartOfMultilayer()
        {
            return native_isPartOfMultilayer(this.nativeRef);
        }
        private native boolean native_isPartOfMultilayer(long _nativeRef);
    }

}
