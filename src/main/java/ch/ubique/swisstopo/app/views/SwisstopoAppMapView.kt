/*
 * Android map view that sets up the Swisstopo map on BaseMapView and exposes its overlays, GPS
 * marker and image capture. initMap must run before the handlers or callback are used, because the
 * lateinit fields it assigns throw if read earlier. It routes every overlay, error and GPS
 * callback to one MapEventCallback. GPS location, heading and mode are cached in fields and
 * replayed once the GPS handler exists. Image capture is a handoff: captureImage sets a flag, and
 * the next onDrawFrame reads the drawn pixels and returns them through post.
 */
package ch.ubique.swisstopo.app.views

import android.content.Context
import android.graphics.Bitmap
import android.location.Location
import android.opengl.GLES20
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import ch.admin.swisstopo.app.shared.Layer.BackgroundMapLayer
import ch.admin.swisstopo.app.shared.errors.ErrorStateManager
import ch.admin.swisstopo.app.shared.map.MiniOfflineImagePart
import ch.admin.swisstopo.app.shared.map.SwisstopoAppOverlayHandler
import ch.admin.swisstopo.shared.map.GpsMode
import ch.admin.swisstopo.shared.map.GpsOverlayCallbacks
import ch.admin.swisstopo.shared.map.GpsOverlayHandler
import ch.admin.swisstopo.shared.map.Lv95Coordinate
import ch.admin.swisstopo.shared.map.SwisstopoConfigFactory
import ch.admin.swisstopo.shared.map.SwisstopoOpenglShaderFactory
import ch.admin.swisstopo.shared.map.SwisstopoOverlayFactory
import ch.ubique.ubmapengine.shared.map.MapViewRenderer
import ch.ubique.ubmapengine.shared.map.MapViewRendererScaleDelegate
import ch.ubique.ubmapengine.shared.map.ScaleInfo
import ch.ubique.ubmapengine.shared.map.ScaleUnitConfiguration
import ch.ubique.ubmapengine.shared.map.TextureHolder

import lib.app.core.R
import lib.app.core.map.view.callback.MapEventCallback
import lib.mapview.api.map.actions.MapViewActions
import lib.mapview.api.map.image.MapImageCallback
import lib.mapview.engine.bridge.DrawableTextureHolder
import lib.mapview.engine.bridge.MapViewCallback
import lib.mapview.engine.view.BaseMapView

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.ShortBuffer

import javax.microedition.khronos.opengles.GL10

class SwisstopoAppMapView(context: Context, attributeSet: AttributeSet?) :
    BaseMapView(context, attributeSet), MapViewActions {

    /**
     * Assigned in initMap, so reading overlayHandler before initMap throws.
     */
    private lateinit var swisstopoAppOverlayHandler: SwisstopoAppOverlayHandler

    override val overlayHandler: SwisstopoAppOverlayHandler
        get() = swisstopoAppOverlayHandler

    /**
     * Readable from outside but assigned only here, once, in initMap.
     */
    override lateinit var gpsOverlayHandler: GpsOverlayHandler
        private set

    override fun reloadOverlays() {
        mapViewRenderer.reloadOverlays()
    }

    override fun rotateToNorth() {
        mapViewRenderer.rotateToNorth()
    }

    /**
     * Being a getter, each access builds a new delegate. initMap reads it once to attach it to the
     * background layer. Its unit configuration and scale changes go through swisstopoMapCallback.
     */
    override val scaleDelegate: MapViewRendererScaleDelegate
        get() = object : MapViewRendererScaleDelegate() {
            override fun getPixelsPerInch(): Float = resources.displayMetrics.xdpi
            override fun getUnitConfiguration(): ScaleUnitConfiguration = swisstopoMapCallback.scaleUnitConfiguration()
            override fun getTargetWidthRatio(): Float = 0.3f
            override fun onScaleChanged(scaleInfo: ScaleInfo) {
                swisstopoMapCallback.onScaleChanged(scaleInfo)
            }
        }

    /**
     * The requested mode; while no location is known, the overlay is shown the no-permission mode
     * instead.
     */
    private var gpsMode: GpsMode = GpsMode.STANDARD_WITHOUT_PERMISSION
    private var gpsLocation: Location? = null
    private var compassHeading: Float? = null
    /**
     * Set when a mode was requested without a location, so the first non-null location applies
     * gpsMode.
     */
    private var gpsModePending: Boolean = false

    private var pendingCallback: MapImageCallback? = null
    /**
     * Volatile because captureImage sets it and onDrawFrame checks and clears it.
     */
    @Volatile private var imagePending = false
    /**
     * Crop region as fractions of the view; null captures the whole view.
     */
    private var offlineImagePart: MiniOfflineImagePart? = null

    private lateinit var swisstopoMapCallback: MapEventCallback

    val swisstopoMapViewRenderer: MapViewRenderer
        get() = mapViewRenderer

    /**
     * The frame is drawn first, so a pending capture reads the pixels just rendered.
     */
    override fun onDrawFrame(gl: GL10?) {
        mapViewRenderer.onDrawFrame()
        if (imagePending) {
            // Cleared before capturing so each request is served once.
            imagePending = false
            captureMapBitmap()
        }
    }

    /**
     * Only one callback is kept; a second request before the next frame replaces the first, and
     * the first is never answered.
     */
    override fun captureImage(
        offlineImagePart: MiniOfflineImagePart?,
        callback: MapImageCallback
    ) {
        pendingCallback = callback
        this.offlineImagePart = offlineImagePart
        imagePending = true
        invalidate()
    }

    /**
     * A null heading is cached, but the overlay is not told.
     */
    fun setCompassHeading(heading: Float?) {
        compassHeading = heading
        heading?.let { gpsOverlayHandler.setHeading(it) }
    }

    /**
     * A null location is cached, but the overlay is not updated.
     */
    fun setGpsLocation(location: Location?) {
        gpsLocation = location
        if (location != null) {
            gpsOverlayHandler.setPosition(location.latitude, location.longitude, location.accuracy)
            // Applies a mode that setGpsMode deferred for lack of a location.
            if (gpsModePending) {
                gpsModePending = false
                gpsOverlayHandler.setMode(gpsMode)
            }
        }
    }

    /**
     * For example, requesting mode M with no location shows STANDARD_WITHOUT_PERMISSION and marks
     * M pending; the next non-null setGpsLocation applies M.
     */
    fun setGpsMode(mode: GpsMode) {
        gpsMode = mode
        if (gpsLocation != null) {
            gpsModePending = false
            gpsOverlayHandler.setMode(mode)
        } else {
            gpsModePending = true
            gpsOverlayHandler.setMode(GpsMode.STANDARD_WITHOUT_PERMISSION)
        }
    }

    override fun setNetworkAvailable(available: Boolean) {
        // Passes availability as the flag for clearing errors on map-bounds updates.
        errorManger.setClearsErrorsOnMapBoundsUpdate(available)
    }

    fun invalidateMapScale() {
        mapViewRenderer.invalidateScale()
    }

    /**
     * Reads from the current GL framebuffer, so it runs where onDrawFrame runs. Success and any
     * exception are both answered through post and then clear pendingCallback.
     */
    fun captureMapBitmap() {
        try {
            // Example with width 1000, left 0.2 and right 0.8: x is 200, right is 800, and width
            // is 600.
            val x = offlineImagePart?.left?.times(this.width) ?.toInt() ?: 0 // to lower left corner of the frame
            val right = offlineImagePart?.right?.times(this.width) ?.toInt() ?: this.width // one after lower right
            // The part's fractions run from the top, but glReadPixels counts rows from the bottom,
            // hence 1 minus the value. Example with height 2000, top 0.3 and bottom 0.6: top is
            // 0.8 and bottom is 0.3, so y is 600 and height is 1000.
            val top = offlineImagePart?.top?.let { top -> 1 - top + 0.1f } ?: 1f // get relative top and add 0.1 as margin
            val bottom = offlineImagePart?.bottom?.let { bottom -> 1 -bottom - 0.1f } ?: 0f // get relative bottom and subtract 0.1 as margin
            val y = (bottom * this.height).toInt()
            val width = right - x
            val height = (top * this.height).toInt() - y
            val bitmapBuffer = IntArray(height * width)
            // Direct buffer in native byte order, four RGBA bytes per pixel, so each pixel reads
            // back as one int.
            val intBuffer = ByteBuffer.allocateDirect(bitmapBuffer.size * Int.SIZE_BYTES)
            intBuffer.order(ByteOrder.nativeOrder())
            GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, intBuffer)
            intBuffer.asIntBuffer().get(bitmapBuffer)
            // RGB_565 drops alpha and stores 16 bits per pixel.
            var bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            // A negative stride with the offset at the last row flips the rows, since GL rows run
            // bottom-up and Bitmap rows run top-down.
            bitmap.setPixels(bitmapBuffer, bitmapBuffer.size - width, -width, 0, 0, width, height)
            val size = context.resources.getDimensionPixelSize(R.dimen.map_image_size)
            // Scaled to a square map_image_size pixels wide, whatever the region's aspect ratio,
            // without filtering.
            bitmap = Bitmap.createScaledBitmap(bitmap, size, size, false)
            // One short per RGB_565 pixel, matching the bitmap's 16-bit layout.
            val arr = ShortArray(bitmap.width * bitmap.height)
            val buff = ShortBuffer.wrap(arr)
            bitmap.copyPixelsToBuffer(buff)
            // swap the red and blue channels of each RGB_565 pixel
            for (i in arr.indices) {
                val v = arr[i].toLong()
                // On a little-endian device, RGBA bytes read as ints have red and blue in the
                // opposite places from Android's ARGB, which this undoes. Example: 0xF800 becomes
                // 0x001F.
                arr[i] = (((v and 0xF800L) shr 11) or ((v and 0x001FL) shl 11) or (v and 0x07E0L)).toInt().toShort()
            }
            // copyPixelsToBuffer left the position at the end; without rewinding, nothing would be
            // read back.
            buff.rewind()
            bitmap.copyPixelsFromBuffer(buff)
            // The callback receives raw RGB_565 pixel bytes, height times rowBytes long, not an
            // encoded image file.
            val byteBuffer = ByteBuffer.allocate(bitmap.height * bitmap.rowBytes)
            bitmap.copyPixelsToBuffer(byteBuffer)
            byteBuffer.rewind()
            val imageBytes = ByteArray(byteBuffer.remaining())
            byteBuffer.get(imageBytes)
            // Answered through post rather than on the current thread.
            post {
                pendingCallback?.onImageCaptured(imageBytes)
                pendingCallback = null
            }
        } catch (e: Exception) {
            // Any failure above, including a bad region size, ends here instead of propagating.
            post {
                pendingCallback?.onCaptureFailed()
                pendingCallback = null
            }
        }
    }

    /**
     * Order matters: setupMap runs first because the handlers below are built on mapViewRenderer.
     * The callback field is set before the scale delegate can use it. The overlay handler exists
     * before a layer and delegate are attached to it.
     */
    fun initMap(mapViewCallback: MapViewCallback, swisstopoMapCallback: MapEventCallback, isProd: Boolean) {
        super.setupMap(mapViewCallback, SwisstopoConfigFactory.createSwisstopoMapConfig())
        this.swisstopoMapCallback = swisstopoMapCallback
        swisstopoAppOverlayHandler = SwisstopoAppOverlayHandler.create(mapViewRenderer, isProd,
            PublicTransportCallbackAdapter(swisstopoMapCallback),
            RestrictedTrailCallbacks(swisstopoMapCallback),
            MapSelectionCallbacks(swisstopoMapCallback),
            ObstacleCallbacks(swisstopoMapCallback)
        )

        // Error-state changes reach swisstopoMapCallback through ErrorStateListener. The manager
        // receives errorManger, the same object that setNetworkAvailable configures.
        ErrorStateManager.create().apply {
            addErrorListener(ErrorStateListener(swisstopoMapCallback))
            setErrorManager(errorManger)
        }

        val backgroundMapLayer = BackgroundMapLayer.LANDESKARTE
        swisstopoAppOverlayHandler.setBackgroundLayer(backgroundMapLayer, true)
        // The scale delegate is attached to the same layer chosen as background.
        swisstopoAppOverlayHandler.addScaleDelegateToLayer(backgroundMapLayer , scaleDelegate)

        // Each image method builds a new DrawableTextureHolder from the view's context. The gray
        // variants reuse the normal point and heading drawables.
        gpsOverlayHandler = SwisstopoOverlayFactory.addGpsOverlay(mapViewRenderer, SwisstopoOpenglShaderFactory.createOpengl(), object :
            GpsOverlayCallbacks() {
            override fun pointImage(): TextureHolder = DrawableTextureHolder(ContextCompat.getDrawable(context, R.drawable.point))
            override fun headingImage(): TextureHolder = DrawableTextureHolder(ContextCompat.getDrawable(context, R.drawable.heading))
            override fun focusedPointImage(): TextureHolder = DrawableTextureHolder(ContextCompat.getDrawable(context, R.drawable.focused_point))
            override fun focusedHeadingImage(): TextureHolder = DrawableTextureHolder(ContextCompat.getDrawable(context, R.drawable.focused_heading))
            override fun pointImageGray(): TextureHolder = DrawableTextureHolder(ContextCompat.getDrawable(context, R.drawable.point))
            override fun headingImageGray(): TextureHolder = DrawableTextureHolder(ContextCompat.getDrawable(context, R.drawable.heading))
            // Taps on the GPS marker and user-caused position changes go to swisstopoMapCallback.
            override fun onClickPosition(coord: Lv95Coordinate, zoom: Int) {
                swisstopoMapCallback.onPositionClicked(coord, zoom)
            }
            override fun positionChangedByUser() {
                swisstopoMapCallback.onPositionChangedByUser()
            }
        })
        // Replays the cached state into the new handler. setGpsMode comes last so it sees whether
        // a location is known and either applies the mode or defers it.
        setGpsLocation(gpsLocation)
        setCompassHeading(compassHeading)
        setGpsMode(gpsMode)
    }
}
