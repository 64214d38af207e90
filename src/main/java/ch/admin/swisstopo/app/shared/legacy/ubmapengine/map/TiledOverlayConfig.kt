/*
 * Describes a tiled map overlay to the map engine: how tile indices and a zoom become a URL, how
 * float zoom levels map to integer zoom names, scales, resolutions and real-world sizes, how a
 * point inside a tile becomes a MapCoordinate, and how to step between zoom levels. CppProxy is
 * the native-backed implementation. It holds a non-zero native pointer and registers itself with
 * NativeObjectManager when constructed. Every override asserts the destroyed flag is false, then
 * forwards that pointer and its arguments to a private external function of the same name with a
 * native_ prefix.
 */
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

import com.snapchat.djinni.NativeObjectManager

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Callers depend only on this abstract type, so a Kotlin subclass and the native-backed CppProxy
 * are interchangeable; all twenty methods are abstract, so a subclass must supply every one.
 */
@Suppress("unused", "RedundantSuppression", "KotlinRedundantDiagnosticSuppress")
abstract class TiledOverlayConfig {

    abstract fun tileOverlayIdentifier(): String
    /**
     * CppProxy forwards these as zoomLevelName, x and y, so zoom is an integer zoom name, left is
     * passed as x and top as y.
     */
    abstract fun getUrl(zoom: Int, left: Int, top: Int): String
    abstract fun getTextureCoordinates(): ImageTextureCoordinates
    abstract fun getBitmapSize(): Int
    abstract fun isPartOfMultilayer(): Boolean
    abstract fun getAlpha(): Float
    abstract fun getAlphaFactor(): Float
    abstract fun getDrawSeveralZoomLayers(): Boolean
    abstract fun getImageType(): ImageType
    abstract fun overlayName(): String
    /**
     * Yields the Int kind of value that getUrl's native side calls zoomLevelName, as opposed to
     * the continuous Float zoom level the other zoom methods take.
     */
    abstract fun zoomNameForZoomLevel(zoomLevel: Float): Int
    abstract fun getZoomLevel(zoom: Float): Float
    abstract fun getZoomLevelRealSizeMeters(zoomLevel: Float): Float
    abstract fun getZoomLevelPreferredScale(zoomLevel: Float): Int
    abstract fun getZoomLevelExactScale(zoomLevel: Float): Int
    abstract fun getResolution(zoomLevel: Float): Float
    /**
     * left and top pick the tile, and xRelative and yRelative, forwarded as tileXRelative and
     * tileYRelative, place the point inside that tile; zoomLevel here is the Float level, not the
     * integer name.
     */
    abstract fun getMapCoordinateFromTile(
        left: Int,
        top: Int,
        zoomLevel: Float,
        xRelative: Float,
        yRelative: Float
    ): MapCoordinate
    abstract fun previousZoomLevel(zoomLevel: Float): Float
    abstract fun nextZoomLevel(zoomLevel: Float): Float
    /**
     * Unlike getUrl, zoom comes last here; CppProxy forwards left, top and zoom as xPosLeft,
     * yPosTop and zoomLevel, so keep this order when implementing or calling.
     */
    abstract fun existsImageTile(left: Int, top: Int, zoom: Int): Boolean
    /**
     * The constructor is private, so instances are not built from Kotlin callers but handed over
     * from native code through JNI; the proxy holds only the raw pointer and the destroyed flag.
     */
    class CppProxy private constructor(
        private val nativeRef: Long
    ) : TiledOverlayConfig() {
        /**
         * Each override asserts this is false before touching native code; Kotlin's assert only
         * runs when JVM assertions are enabled, so in other builds the check is skipped.
         */
        private val destroyed: AtomicBoolean = AtomicBoolean(false)

        init {
            // A zero pointer would leave every native_ call and the later release without a native
            // object, so construction fails before registration.
            if (nativeRef == 0L) throw IllegalStateException("nativeRef is zero")
            // Djinni's NativeObjectManager ties release of the native object to this proxy
            // becoming unreachable.
            NativeObjectManager.register(this, nativeRef)
        }

        /**
         * Like every override below, this only asserts the proxy is live and passes nativeRef plus
         * the arguments straight through, with no caching or conversion on the Kotlin side.
         */
        override fun tileOverlayIdentifier(): String {
            assert(!destroyed.get())
            return native_tileOverlayIdentifier(this.nativeRef)
        }

        private external fun native_tileOverlayIdentifier(
            nativeRef: Long
        ): String

        override fun getUrl(zoom: Int, left: Int, top: Int): String {
            assert(!destroyed.get())
            return native_getUrl(this.nativeRef, zoom, left, top)
        }

        private external fun native_getUrl(
            nativeRef: Long,
            zoomLevelName: Int,
            x: Int,
            y: Int
        ): String

        override fun getTextureCoordinates(): ImageTextureCoordinates {
            assert(!destroyed.get())
            return native_getTextureCoordinates(this.nativeRef)
        }

        private external fun native_getTextureCoordinates(
            nativeRef: Long
        ): ImageTextureCoordinates

        override fun getBitmapSize(): Int {
            assert(!destroyed.get())
            return native_getBitmapSize(this.nativeRef)
        }

        private external fun native_getBitmapSize(
            nativeRef: Long
        ): Int

        override fun isPartOfMultilayer(): Boolean {
            assert(!destroyed.get())
            return native_isPartOfMultilayer(this.nativeRef)
        }

        private external fun native_isPartOfMultilayer(
            nativeRef: Long
        ): Boolean

        override fun getAlpha(): Float {
            assert(!destroyed.get())
            return native_getAlpha(this.nativeRef)
        }

        private external fun native_getAlpha(
            nativeRef: Long
        ): Float

        override fun getAlphaFactor(): Float {
            assert(!destroyed.get())
            return native_getAlphaFactor(this.nativeRef)
        }

        private external fun native_getAlphaFactor(
            nativeRef: Long
        ): Float

        override fun getDrawSeveralZoomLayers(): Boolean {
            assert(!destroyed.get())
            return native_getDrawSeveralZoomLayers(this.nativeRef)
        }

        private external fun native_getDrawSeveralZoomLayers(
            nativeRef: Long
        ): Boolean

        override fun getImageType(): ImageType {
            assert(!destroyed.get())
            return native_getImageType(this.nativeRef)
        }

        private external fun native_getImageType(
            nativeRef: Long
        ): ImageType

        override fun overlayName(): String {
            assert(!destroyed.get())
            return native_overlayName(this.nativeRef)
        }

        private external fun native_overlayName(
            nativeRef: Long
        ): String

        override fun zoomNameForZoomLevel(zoomLevel: Float): Int {
            assert(!destroyed.get())
            return native_zoomNameForZoomLevel(this.nativeRef, zoomLevel)
        }

        private external fun native_zoomNameForZoomLevel(
            nativeRef: Long,
            zoomLevel: Float
        ): Int

        override fun getZoomLevel(zoom: Float): Float {
            assert(!destroyed.get())
            return native_getZoomLevel(this.nativeRef, zoom)
        }

        private external fun native_getZoomLevel(
            nativeRef: Long,
            zoomLevelName: Float
        ): Float

        override fun getZoomLevelRealSizeMeters(zoomLevel: Float): Float {
            assert(!destroyed.get())
            return native_getZoomLevelRealSizeMeters(this.nativeRef, zoomLevel)
        }

        private external fun native_getZoomLevelRealSizeMeters(
            nativeRef: Long,
            zoomLevel: Float
        ): Float

        override fun getZoomLevelPreferredScale(zoomLevel: Float): Int {
            assert(!destroyed.get())
            return native_getZoomLevelPreferredScale(this.nativeRef, zoomLevel)
        }

        private external fun native_getZoomLevelPreferredScale(
            nativeRef: Long,
            zoomLevel: Float
        ): Int

        override fun getZoomLevelExactScale(zoomLevel: Float): Int {
            assert(!destroyed.get())
            return native_getZoomLevelExactScale(this.nativeRef, zoomLevel)
        }

        private external fun native_getZoomLevelExactScale(
            nativeRef: Long,
            zoomLevel: Float
        ): Int

        override fun getResolution(zoomLevel: Float): Float {
            assert(!destroyed.get())
            return native_getResolution(this.nativeRef, zoomLevel)
        }

        private external fun native_getResolution(
            nativeRef: Long,
            zoomLevel: Float
        ): Float

        override fun getMapCoordinateFromTile(
            left: Int,
            top: Int,
            zoomLevel: Float,
            xRelative: Float,
            yRelative: Float
        ): MapCoordinate {
            assert(!destroyed.get())
            return native_getMapCoordinateFromTile(this.nativeRef, left, top,
                    zoomLevel, xRelative, yRelative)
        }

        private external fun native_getMapCoordinateFromTile(
            nativeRef: Long,
            tileXOffsetLeft: Int,
            tileYOffsetTop: Int,
            zoomLevel: Float,
            tileXRelative: Float,
            tileYRelative: Float
        ): MapCoordinate

        override fun previousZoomLevel(zoomLevel: Float): Float {
            assert(!destroyed.get())
            return native_previousZoomLevel(this.nativeRef, zoomLevel)
        }

        private external fun native_previousZoomLevel(
            nativeRef: Long,
            zoomLevel: Float
        ): Float

        override fun nextZoomLevel(zoomLevel: Float): Float {
            assert(!destroyed.get())
            return native_nextZoomLevel(this.nativeRef, zoomLevel)
        }

        private external fun native_nextZoomLevel(
            nativeRef: Long,
            zoomLevel: Float
        ): Float

        override fun existsImageTile(
            left: Int,
            top: Int,
            zoom: Int
        ): Boolean {
            assert(!destroyed.get())
            return native_existsImageTile(this.nativeRef, left, top, zoom)
        }

        private external fun native_existsImageTile(
            nativeRef: Long,
            xPosLeft: Int,
            yPosTop: Int,
            zoomLevel: Int
        ): Boolean

        companion object {
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }
    }
}
