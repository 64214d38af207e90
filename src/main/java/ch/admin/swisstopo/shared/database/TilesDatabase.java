/*
 * Gives Java code a tiles database whose work is done in native code. The static factory
 * tilesDatabase delegates to a native method that returns the instance. The nested CppProxy
 * implements every abstract operation by passing its stored native handle, followed by the
 * arguments unchanged, to a matching private native method and returning that result as is.
 * CppProxy keeps one handle for its lifetime and releases the native object at most once, either
 * through _djinni_private_destroy or when the garbage collector finalizes the proxy. CppProxy does
 * no Java-side validation, caching or conversion.
 */
package ch.admin.swisstopo.shared.database;

import ch.admin.swisstopo.shared.map.Lv95Coordinate;
import ch.ubique.ubmapengine.shared.map.TiledOverlayConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Provides offline map features through a native tiles database.
 */
public abstract class TilesDatabase {
    /**
     * Opens the tiles database through the native implementation.
     */
    public static TilesDatabase tilesDatabase(String tilesPath, String databasePath, boolean useWellenia, TileDownloadCallbacks listener) {
        // The native side builds the database object. The paths, the Wellenia flag and the listener
        // are all handed to it unchanged.
        return CppProxy.tilesDatabase(tilesPath, databasePath, useWellenia, listener);
    }

    /**
     * Get offline tilesets
     */
    public abstract ArrayList<OfflineTileset> allTilesets();
    /**
     * Tries to stop the current running download.
     */
    public abstract void cancelCurrentDownload();
    /**
     * In CppProxy this only forwards to native code; the proxy keeps its nativeRef unchanged, so
     * the same Java object is still the handle afterwards.
     */
    public abstract void deleteAndRecreateDatabase();
    /**
     * deletes the tileset with given id.
     */
    public abstract void deleteTileset(long setId);
    /**
     * Takes a tileset id, as deleteTileset and tilesetInfo do, and returns the native long result;
     * totalDownloadedDiskSpace below takes no id.
     */
    public abstract long downloadedDiskSpace(long id);
    /**
     * Takes an OfflineTile value and the overlay configs and returns a DownloadInfo built
     * natively; unlike prepareDownloadRectangle it needs no polygon bytes or title.
     */
    public abstract DownloadInfo getDownloadInfoWithRectangleAndOverlays(OfflineTile tiles, ArrayList<TiledOverlayConfig> overlays);
    /**
     * Route counterpart of the rectangle query: the area is given as a list of Lv95Coordinate
     * values instead of an OfflineTile.
     */
    public abstract DownloadInfo getDownloadInfoWithRouteAndOverlays(ArrayList<Lv95Coordinate> routePolygon, ArrayList<TiledOverlayConfig> overlays);
    /**
     * Returns the Up-To-Date information of the offline tiles.
     */
    public abstract TileUpToDateInfo getOfflineTilesMaxUpToDateInfo();
    /**
     * returns the number of available tiles for this set.
     */
    public abstract long numberOfTiles(long id);
    /**
     * reports the number of available sets.
     */
    public abstract long numberOfTilesets();
    /**
     * Takes the same tiles and overlays as getDownloadInfoWithRectangleAndOverlays, plus a raw
     * polygon byte array and a title. All four reach native code unchanged, and the long it
     * returns is passed back as is.
     */
    public abstract long prepareDownloadRectangle(OfflineTile tiles, ArrayList<TiledOverlayConfig> overlays, byte[] polygon, String title);
    /**
     * Route counterpart of prepareDownloadRectangle, with the list of Lv95Coordinate values in
     * place of the OfflineTile.
     */
    public abstract long prepareDownloadRoute(ArrayList<Lv95Coordinate> routePolygon, ArrayList<TiledOverlayConfig> overlays, byte[] polygon, String title);
    /**
     * The wifiOnly flag is only passed through; no connectivity check happens on the Java side.
     */
    public abstract void prepareUpdateTiles(boolean wifiOnly);
    /**
     * Returns the native float for the given tileset id; nothing on the Java side limits it to a
     * range.
     */
    public abstract float proportionOfTilesForTileset(long id);
    /**
     * reset the cachedUpToDate values.
     */
    public abstract void resetUpToDateCache();
    /**
     * Takes the tileset id and returns the native boolean; the Java side starts no thread of its
     * own, so the call returns when the native method does.
     */
    public abstract boolean runDownloadTasks(long tilesetid);
    /**
     * Turn on or off Wellenia mode.
     */
    public abstract void setWelleniaMode(boolean enable);
    /**
     * Set the last update date for all existing tiles manually.
     */
    public abstract void setTilesLastUpdated(Date fromDate);
    /**
     * Returns the amount of space left on the device.
     */
    public abstract double spaceLeftOnDevice();
    /**
     * return the specific tile as bytes.
     */
    public abstract byte[] tile(long x, long y, long z, String tilesetName);
    /**
     * Returns all data for the provided tileset id
     */
    public abstract OfflineTileset tilesetInfo(long setId);
    /**
     * Takes no id, unlike downloadedDiskSpace, and returns the native long result.
     */
    public abstract long totalDownloadedDiskSpace();
    /**
     * Returns a float from native code; like totalDownloadedDiskSpace it takes no tileset id.
     */
    public abstract float totalDownloadedMapArea();

    /**
     * Holds one native object behind a long handle. The constructor is private, so Java code
     * outside this class cannot create a proxy, and every override passes the handle first to its
     * private native counterpart.
     */
    public static final class CppProxy extends TilesDatabase {
        /**
         * Flips to true on the first call to _djinni_private_destroy. Because getAndSet makes test
         * and set one atomic step, concurrent calls, or an explicit call followed by finalize,
         * release the native object only once.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        /**
         * Final, so every native call made through this proxy uses the handle it was built with;
         * the constructor guarantees it is non-zero.
         */
        private final long nativeRef;

        private CppProxy(long nativeRef) {
            // Zero is refused with a RuntimeException before the field is set, so no proxy exists
            // with a zero handle.
            if (nativeRef == 0L) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        /**
         * Releases the native object; after the first call, further calls, including the one from
         * finalize, do nothing.
         */
        public void _djinni_private_destroy() {
            // getAndSet returns the previous value: the first call sees false and destroys, while
            // a second sees true and skips.
            if (!destroyed.getAndSet(true)) {
                nativeDestroy(nativeRef);
            }
        }

        /**
         * Lets the garbage collector release the native object for a proxy that was never
         * destroyed explicitly; super.finalize then runs as usual.
         */
        @Override
        public void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        /**
         * Like every override below, this passes nativeRef first and returns the native result
         * without conversion.
         */
        @Override
        public ArrayList<OfflineTileset> allTilesets() {
            return native_allTilesets(nativeRef);
        }

        @Override
        public void cancelCurrentDownload() {
            native_cancelCurrentDownload(nativeRef);
        }

        @Override
        public void deleteAndRecreateDatabase() {
            native_deleteAndRecreateDatabase(nativeRef);
        }

        @Override
        public void deleteTileset(long setId) {
            native_deleteTileset(nativeRef, setId);
        }

        @Override
        public long downloadedDiskSpace(long id) {
            return native_downloadedDiskSpace(nativeRef, id);
        }

        @Override
        public DownloadInfo getDownloadInfoWithRectangleAndOverlays(OfflineTile tiles, ArrayList<TiledOverlayConfig> overlays) {
            return native_getDownloadInfoWithRectangleAndOverlays(nativeRef, tiles, overlays);
        }

        @Override
        public DownloadInfo getDownloadInfoWithRouteAndOverlays(ArrayList<Lv95Coordinate> routePolygon, ArrayList<TiledOverlayConfig> overlays) {
            return native_getDownloadInfoWithRouteAndOverlays(nativeRef, routePolygon, overlays);
        }

        @Override
        public TileUpToDateInfo getOfflineTilesMaxUpToDateInfo() {
            return native_getOfflineTilesMaxUpToDateInfo(nativeRef);
        }

        @Override
        public long numberOfTiles(long id) {
            return native_numberOfTiles(nativeRef, id);
        }

        @Override
        public long numberOfTilesets() {
            return native_numberOfTilesets(nativeRef);
        }

        @Override
        public long prepareDownloadRectangle(OfflineTile tiles, ArrayList<TiledOverlayConfig> overlays, byte[] polygon, String title) {
            return native_prepareDownloadRectangle(nativeRef, tiles, overlays, polygon, title);
        }

        @Override
        public long prepareDownloadRoute(ArrayList<Lv95Coordinate> routePolygon, ArrayList<TiledOverlayConfig> overlays, byte[] polygon, String title) {
            return native_prepareDownloadRoute(nativeRef, routePolygon, overlays, polygon, title);
        }

        @Override
        public void prepareUpdateTiles(boolean wifiOnly) {
            native_prepareUpdateTiles(nativeRef, wifiOnly);
        }

        @Override
        public float proportionOfTilesForTileset(long id) {
            return native_proportionOfTilesForTileset(nativeRef, id);
        }

        @Override
        public void resetUpToDateCache() {
            native_resetUpToDateCache(nativeRef);
        }

        @Override
        public boolean runDownloadTasks(long tilesetid) {
            return native_runDownloadTasks(nativeRef, tilesetid);
        }

        @Override
        public void setWelleniaMode(boolean enable) {
            native_setWelleniaMode(nativeRef, enable);
        }

        @Override
        public void setTilesLastUpdated(Date fromDate) {
            native_setTilesLastUpdated(nativeRef, fromDate);
        }

        @Override
        public double spaceLeftOnDevice() {
            return native_spaceLeftOnDevice(nativeRef);
        }

        @Override
        public byte[] tile(long x, long y, long z, String tilesetName) {
            // x, y, z and the tileset name reach native code unchanged. No range check is made
            // here, and the byte array comes back as the native side produced it.
            return native_tile(nativeRef, x, y, z, tilesetName);
        }

        @Override
        public OfflineTileset tilesetInfo(long setId) {
            return native_tilesetInfo(nativeRef, setId);
        }

        @Override
        public long totalDownloadedDiskSpace() {
            return native_totalDownloadedDiskSpace(nativeRef);
        }

        @Override
        public float totalDownloadedMapArea() {
            return native_totalDownloadedMapArea(nativeRef);
        }

        /**
         * Takes the handle as a parameter, as every private native method here does, so the handle
         * travels explicitly with each call.
         */
        private native void nativeDestroy(long nativeRef);

        private native ArrayList<OfflineTileset> native_allTilesets(long nativeRef);

        private native void native_cancelCurrentDownload(long nativeRef);

        private native void native_deleteAndRecreateDatabase(long nativeRef);

        private native void native_deleteTileset(long nativeRef, long setId);

        private native long native_downloadedDiskSpace(long nativeRef, long id);

        private native DownloadInfo native_getDownloadInfoWithRectangleAndOverlays(long nativeRef, OfflineTile tiles, ArrayList<TiledOverlayConfig> overlays);

        private native DownloadInfo native_getDownloadInfoWithRouteAndOverlays(long nativeRef, ArrayList<Lv95Coordinate> routePolygon, ArrayList<TiledOverlayConfig> overlays);

        private native TileUpToDateInfo native_getOfflineTilesMaxUpToDateInfo(long nativeRef);

        private native long native_numberOfTiles(long nativeRef, long id);

        private native long native_numberOfTilesets(long nativeRef);

        private native long native_prepareDownloadRectangle(long nativeRef, OfflineTile tiles, ArrayList<TiledOverlayConfig> overlays, byte[] polygon, String title);

        private native long native_prepareDownloadRoute(long nativeRef, ArrayList<Lv95Coordinate> routePolygon, ArrayList<TiledOverlayConfig> overlays, byte[] polygon, String title);

        private native void native_prepareUpdateTiles(long nativeRef, boolean wifiOnly);

        private native float native_proportionOfTilesForTileset(long nativeRef, long id);

        private native void native_resetUpToDateCache(long nativeRef);

        private native boolean native_runDownloadTasks(long nativeRef, long tilesetid);

        private native void native_setWelleniaMode(long nativeRef, boolean enable);

        private native void native_setTilesLastUpdated(long nativeRef, Date fromDate);

        private native double native_spaceLeftOnDevice(long nativeRef);

        private native byte[] native_tile(long nativeRef, long x, long y, long z, String tilesetName);

        private native OfflineTileset native_tilesetInfo(long nativeRef, long setId);

        private native long native_totalDownloadedDiskSpace(long nativeRef);

        private native float native_totalDownloadedMapArea(long nativeRef);

        /**
         * Static, so it needs no handle; the outer tilesDatabase method delegates to it.
         */
        public static native TilesDatabase tilesDatabase(String tilesPath, String databasePath, boolean useWellenia, TileDownloadCallbacks listener);
    }
}
