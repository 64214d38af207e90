// Stand-in for the absent map engine: the map view. A plain FrameLayout that keeps its map (camera and layers), draws only a plain background, runs a frame of the render loop (the render objects of its layers) after each change, turns touches into gestures for the map's touch listeners (and pans/zooms the camera when none handles them), runs tasks on the map's scheduler and renders itself into images on request.
package ch.admin.geo.openswissmaps.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.render.FrameCallback
import app.render.FrameRequest
import io.ralmetra.mapscore.shared.graphics.RenderingContextInterface
import io.ralmetra.mapscore.shared.graphics.common.Vec2F
import io.ralmetra.mapscore.shared.graphics.common.Vec2I
import io.ralmetra.mapscore.shared.graphics.common.Vec3D
import io.ralmetra.mapscore.shared.map.LayerInterface
import io.ralmetra.mapscore.shared.map.MapInterface
import io.ralmetra.mapscore.shared.map.loader.LoaderInterface
import io.ralmetra.mapscore.shared.map.scheduling.TaskInterface
import mapview.MapState
import java.io.ByteArrayOutputStream
import java.util.concurrent.atomic.AtomicBoolean

open class SwisstopoMapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), MapState {

    private val mainHandler = Handler(Looper.getMainLooper())

    private val map: MapInterface = MapInterface.create(resources.displayMetrics.densityDpi.toFloat()) { requestFrame() }

    /** A frame of the render loop is posted and not yet run. */
    private val framePending = AtomicBoolean(false)

    /** The loaders given to [setupMap], for the layers that load tiles. */
    val loaders = ArrayList<LoaderInterface>()

    /** When false, touches are not handled. */
    var touchEnabled = true

    /** Frames per second the map is drawn at while it changes. */
    private var frameRate = 60

    /** True between ON_PAUSE and ON_RESUME of the registered lifecycle. */
    var isPaused = false
        private set

    private var baseLayer: LayerInterface? = null
    private var lifecycle: Lifecycle? = null
    private var moving = false
    private var twoFingerMoving = false
    private var lastTwoFingers: ArrayList<Vec2F>? = null

    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) {
            isPaused = false
            requestFrame()
        }

        override fun onPause(owner: LifecycleOwner) {
            isPaused = true
        }

        override fun onDestroy(owner: LifecycleOwner) {
            map.scheduler.clear()
            owner.lifecycle.removeObserver(this)
            lifecycle = null
        }
    }

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            map.touchHandler.dispatch { it.onTouchDown(e.pos()) }
            return true
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean =
            map.touchHandler.dispatch { it.onClickUnconfirmed(e.pos()) }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean =
            map.touchHandler.dispatch { it.onClickConfirmed(e.pos()) }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (!map.touchHandler.dispatch { it.onDoubleClick(e.pos()) }) {
                map.camera.zoomByFactor(2f, e.pos())
            }
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            map.touchHandler.dispatch { it.onLongPress(e.pos()) }
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (e2.pointerCount > 1) return false
            moving = true
            val delta = Vec2F(-distanceX, -distanceY)
            if (!map.touchHandler.dispatch { it.onMove(delta, true, false) }) {
                map.camera.moveByScreenDistance(-distanceX, -distanceY)
            }
            return true
        }
    })

    private val scaleGestures = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val focus = Vec2F(detector.focusX, detector.focusY)
            val old = lastTwoFingers
            val now = currentTwoFingers ?: return false
            twoFingerMoving = true
            lastTwoFingers = now
            if (old == null || !map.touchHandler.dispatch { it.onTwoFingerMove(old, now) }) {
                map.camera.zoomByFactor(detector.scaleFactor, focus)
            }
            return true
        }
    })

    private var currentTwoFingers: ArrayList<Vec2F>? = null

    init {
        setWillNotDraw(false)
        setBackgroundColor(BACKGROUND_COLOR)
    }

    /** Sets the loaders the map's tiled layers load with. */
    fun setupMap(loaders: ArrayList<LoaderInterface>) {
        this.loaders.clear()
        this.loaders.addAll(loaders)
    }

    /** Follows the lifecycle: drawing pauses while paused, tasks are dropped when destroyed. */
    fun registerLifecycle(lifecycle: Lifecycle) {
        this.lifecycle?.removeObserver(lifecycleObserver)
        this.lifecycle = lifecycle
        lifecycle.addObserver(lifecycleObserver)
    }

    /** The base layer, drawn below every other layer; null: none. */
    fun setBaseLayerType(layer: LayerInterface?) {
        baseLayer?.let { map.removeLayer(it) }
        baseLayer = layer
        layer?.let { map.insertLayerAt(it, Int.MIN_VALUE) }
    }

    override fun getMapInterface(): MapInterface = map

    fun addLayer(mapLayer: LayerInterface, layerIndex: Int) = map.insertLayerAt(mapLayer, layerIndex)

    fun removeLayer(mapLayer: LayerInterface) = map.removeLayer(mapLayer)

    /** Runs the task on the map's scheduler. */
    fun addTask(task: TaskInterface) = map.scheduler.addTask(task)

    fun setTargetFrameRate(frameRate: Int) {
        this.frameRate = frameRate
    }

    fun getTargetFrameRate(): Int = frameRate

    /** Renders the view into the requested image on the main thread and hands it to the callback. */
    fun saveFrame(spec: FrameRequest, callback: FrameCallback?) {
        mainHandler.post {
            if (width <= 0 || height <= 0) {
                callback?.onError()
                return@post
            }
            val left = (spec.left * width).toInt()
            val top = (spec.top * height).toInt()
            val cropWidth = width - left - (spec.right * width).toInt()
            val cropHeight = height - top - (spec.bottom * height).toInt()
            if (cropWidth <= 0 || cropHeight <= 0) {
                callback?.onError()
                return@post
            }
            val full = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            draw(Canvas(full))
            var image = Bitmap.createBitmap(full, left, top, cropWidth, cropHeight)
            if (spec.width > 0 && spec.height > 0) image = Bitmap.createScaledBitmap(image, spec.width, spec.height, true)
            if (spec.pixelFormat == FrameRequest.PixelFormat.RGB_565) image = image.copy(Bitmap.Config.RGB_565, false)
            when (spec.outputType) {
                FrameRequest.OutputType.BITMAP -> callback?.onBitmap(image)
                FrameRequest.OutputType.BYTE_ARRAY -> {
                    val out = ByteArrayOutputStream()
                    image.compress(Bitmap.CompressFormat.PNG, 100, out)
                    callback?.onResultByteArray(out.toByteArray())
                }
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        map.setViewportSize(w, h)
    }

    /** The map changed: the view is drawn again, and one frame of the render loop runs on the main thread. */
    private fun requestFrame() {
        postInvalidate()
        if (framePending.compareAndSet(false, true)) mainHandler.post { renderFrame() }
    }

    /** A frame of the render loop: the camera's bounds of this frame, then each layer's render objects. */
    private fun renderFrame() {
        framePending.set(false)
        if (isPaused || !map.camera.hasViewport()) return
        map.camera.frameDrawn()
        val context = object : RenderingContextInterface() {
            override fun getViewportSize() = Vec2I(width, height)
        }
        val center = map.camera.centerPosition
        for (layer in map.layers) for (pass in layer.buildRenderPasses()) for (obj in pass.renderObjects) {
            if (obj.isHidden) continue
            obj.graphicsObject?.render(context, pass.renderPassConfig, 0, 0, Vec3D(center.x, center.y, center.z), false,
                map.camera.metersPerPixel(), obj.isScreenSpaceCoords)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!touchEnabled) return false
        currentTwoFingers = if (event.pointerCount >= 2) {
            arrayListOf(Vec2F(event.getX(0), event.getY(0)), Vec2F(event.getX(1), event.getY(1)))
        } else null
        scaleGestures.onTouchEvent(event)
        gestures.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_POINTER_UP -> endTwoFingerMove()
            MotionEvent.ACTION_UP -> {
                endTwoFingerMove()
                if (moving) {
                    moving = false
                    map.touchHandler.dispatch { it.onMoveComplete() }
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                moving = false
                twoFingerMoving = false
                lastTwoFingers = null
                map.touchHandler.dispatch { it.clearTouch(); false }
            }
        }
        return true
    }

    private fun endTwoFingerMove() {
        lastTwoFingers = null
        if (twoFingerMoving) {
            twoFingerMoving = false
            map.touchHandler.dispatch { it.onTwoFingerMoveComplete() }
        }
    }

    private fun MotionEvent.pos() = Vec2F(x, y)

    companion object {
        private const val BACKGROUND_COLOR = 0xFFF2EFE9.toInt()
    }
}
