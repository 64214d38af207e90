/*
 * Adapts a legacy map renderer so the map engine's render loop can draw it as an ordinary graphics
 * object. On each render call it sizes the legacy surface to the viewport, reads the visible
 * bounds and rotation from the engine camera, and converts them into a centre, angle and zoom for
 * the legacy renderer before it draws. The renderer is set up lazily on the first render. A nested
 * render pass and render object let the engine find this object in its pass lists.
 */
package app.map

import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.CoordinateSystemHelper
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.MapCoordinate
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.MapViewRenderer

import io.ralmetra.mapscore.shared.graphics.RenderObjectInterface
import io.ralmetra.mapscore.shared.graphics.RenderPassConfig
import io.ralmetra.mapscore.shared.graphics.RenderPassInterface
import io.ralmetra.mapscore.shared.graphics.RenderingContextInterface
import io.ralmetra.mapscore.shared.graphics.common.RectI
import io.ralmetra.mapscore.shared.graphics.common.Vec3D
import io.ralmetra.mapscore.shared.graphics.objects.GraphicsObjectInterface
import io.ralmetra.mapscore.shared.graphics.objects.MaskingObjectInterface
import io.ralmetra.mapscore.shared.map.MapInterface

class LegacyMapRenderObject(
    val renderer: MapViewRenderer,
    val map: MapInterface,
    val high: Boolean,
) : GraphicsObjectInterface() {

    /**
     * Becomes true after the first frame that actually drew; frames skipped for missing camera
     * data leave it unchanged.
     */
    var rendered = false
    var isSetUp = false

    fun isRendered() = rendered

    override fun isReady() = true

    override fun setIsInverseMasked(inversed: Boolean) {}

    override fun setDebugLabel(label: String) {}

    override fun render(
        context: RenderingContextInterface,
        renderPass: RenderPassConfig,
        vpMatrix: Long,
        mMatrix: Long,
        origin: Vec3D,
        isMasked: Boolean,
        screenPixelAsRealMeterFactor: Double,
        isScreenSpaceCoords: Boolean
    ) {

        // Setup runs lazily here, so the legacy surface is created before its first size or draw
        // call even when the engine never calls setup directly.
        if (!isSetUp) {
            setup(context)
        }

        val size = context.viewportSize
        // The viewport size is pushed on every frame, not only when it changes.
        renderer.onSurfaceChanged(size.x, size.y)

        // Until the camera has computed a view-projection matrix its bounds and rotation are null,
        // and the frame is skipped without drawing.
        val boundingBox = map.camera.lastVpMatrixViewBounds ?: return

        val rotation = map.camera.lastVpMatrixRotation ?: return

        // The camera bounds are in LV95, so both corners are converted into the legacy renderer's
        // map coordinates before the centre is taken.
        val topLeft = CoordinateSystemHelper.lv95ToMap(Lv95Coordinate(boundingBox.topLeft.x, boundingBox.topLeft.y))
        val bottomRight = CoordinateSystemHelper.lv95ToMap(Lv95Coordinate(boundingBox.bottomRight.x, boundingBox.bottomRight.y))

        // The centre is the midpoint of the converted corners, and the zoom scales linearly with
        // metres per screen pixel: a factor of 2.0 gives a zoom of 0.05.
        renderer.setCenterAndAngle(
            MapCoordinate(
                x = (topLeft.x + bottomRight.x) / 2f,
                y = (topLeft.y + bottomRight.y) / 2f,
            ),
            rotation,
            zoom = (screenPixelAsRealMeterFactor / 40.0).toFloat()
        )

        renderer.onDrawFrame(high)
        rendered = true
    }

    override fun setup(context: RenderingContextInterface) {
        renderer.onSurfaceCreated()
        isSetUp = true
    }

    override fun clear() {}

    /**
     * A fixed pass holding only this object; objects added through addRenderObject are ignored.
     */
    private val renderPass = object : RenderPassInterface() {
        override fun addRenderObject(renderObject: RenderObjectInterface) {}

        override fun getMaskingObject(): MaskingObjectInterface? = null

        override fun getRenderObjects(): ArrayList<RenderObjectInterface> = this@LegacyMapRenderObject.renderObjects

        override fun getRenderPassConfig(): RenderPassConfig = RenderPassConfig(0, false, null)

        override fun getScissoringRect(): RectI? = null

    }

    fun getRenderPass() = renderPass

    private val renderObject = object : RenderObjectInterface() {
        override fun getCustomModelMatrix(): ArrayList<Float> = arrayListOf()

        override fun getGraphicsObject(): GraphicsObjectInterface? = this@LegacyMapRenderObject

        override fun hasCustomModelMatrix(): Boolean = false

        override fun isHidden(): Boolean = false

        override fun isScreenSpaceCoords(): Boolean = false

        override fun setHidden(hidden: Boolean) {}
    }


    /**
     * Declared after renderObject so the list is built with an initialised element; the pass reads
     * it only when the engine queries it.
     */
    private val renderObjects = arrayListOf<RenderObjectInterface>(renderObject)

}
