/*
 * Places a terrain mesh, labelled points of interest and a gradient sky in an ARCore scene, and
 * turns touch gestures into heading, tilt and altitude changes or ray picks. Touch callbacks only
 * store the latest drag, tap, double tap or drag end. updateScene consumes them once per frame: it
 * inverts the camera and projection matrices, runs the gesture math, then rebuilds modelMatrix
 * from the anchor, the camera pose and the committed plus pending adjustments. drawWithLighting
 * draws only after updateScene has produced a valid pose, and every renderer shares that one model
 * matrix. initRenderers creates the alpha uniforms that applyArMode needs and enables the session
 * as its last step.
 */
package ch.admin.swisstopo.augmentedreality

import android.content.Context
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import app.ar.math.ArTrackingState
import app.ar.math.ArVectorMath
import app.ar.math.PoiLabelMesh
import app.ar.render.GradientShape
import app.ar.render.MeshRenderer
import app.ar.render.PoiRenderer
import app.ar.render.RenderLayer
import app.ar.render.UniformParam
import app.ar.render.UniformType
import app.ar.render.VertexAttribute
import app.prilania.TileData
import app.tour.texture.TourTexture
import app.util2.DragClickListener
import ar.calvevio.ItemPicker
import ch.admin.swisstopo.app.shared.ar.ArCoordinate
import ch.admin.swisstopo.app.shared.ar.ArDeviceOrientation
import ch.admin.swisstopo.app.shared.ar.ArHelper
import ch.admin.swisstopo.app.shared.ar.ArQuaternion
import ch.admin.swisstopo.app.shared.ar.ArTranslation
import ch.admin.swisstopo.app.shared.ar.ArVector2d
import ch.admin.swisstopo.app.shared.ar.ArVector3d
import ch.admin.swisstopo.augmentedreality.util.models.ArPoi
import com.google.ar.core.Anchor
import com.google.ar.core.Frame
import com.google.ar.core.Pose
import com.google.ar.core.TrackingState
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/**
 * Contains the ARCore session frame update, screen-space drag/click gesture math,
 * and OpenGL rendering for all scene content (mesh, POIs, skybox).
 */
class ArSceneRenderer(
    var eastLv95: Float,
    var northLv95: Float,
    var altitudeM: Float,
    private val offsetEast: Float,
    private val offsetNorth: Float,
    private val vrOnly: Boolean,
    private val onRendererReady: () -> Unit,
    private val onResetOrientation: () -> Unit,
    private val onCameraScreenUp: (ArVector2d) -> Unit,
    private val trackingStateListener: ((ArTrackingState) -> Unit)?,
    private val onPoiClick: ((ArPoi?, Boolean) -> Unit)?,
    private val onDoubleClick: ((ArVector3d, ArVector3d) -> Unit)?,
    private val onMeshHorizontalAngle: ((Float) -> Unit)?,
    onFatalArCoreSessionFail: (Exception, Boolean) -> Unit,
) : ArSessionRenderer(onFatalArCoreSessionFail) {

    /**
     * Supplies the thresholds for the drag classifier and receives the altitude slider position;
     * handleDragGesture compares touchSlop with the rotated drag delta in pixels.
     */
    interface VerticalSlideListener {
        val touchSlop: Float   // min drag distance to count as intentional
        val slideRange: Float  // fraction of the screen range that maps to 100% altitude
        /**
         * In AR mode a drag counts as an altitude slide only if it starts within this fraction of
         * the screen's extent along the on-screen up axis, measured from the lowest corner; with a
         * 2000 px extent and 0.3, that is the lowest 600 px.
         */
        val targetPercent: Float
        /**
         * Receives the committed fraction plus the live drag delta, clamped to 0..1, on each
         * vertical drag update.
         */
        fun setPercent(valuePc: Float)
    }

    /**
     * handleDragGesture reads this on the first drag, so it must be assigned before any drag
     * reaches updateScene.
     */
    lateinit var verticalSlideListener: VerticalSlideListener

    // ── AR scene state ────────────────────────────────────────────────────────
    var heading = 0f
    /**
     * Heading and tilt are radians: they feed cos and sin and wrap at 2π. Tilt changes only from
     * AR-mode drags that start above the targetPercent band.
     */
    private var tilt = 0f
    /**
     * Added to altitudeM for double-tap coordinates and passed to ArHelper. Only
     * setAltitudeCorrections and applyArMode change it, so drags alter altitudeCorrectionPc but
     * not this value.
     */
    var altitudeCorrection = 0f
        private set
    /**
     * Committed slider fraction, clamped to 0..1 when a drag is committed.
     */
    private var altitudeCorrectionPc = 0f

    /**
     * Deltas of the drag in progress, each measured from the drag's initial point rather than the
     * previous update, so every update overwrites them. updateScene adds them to the committed
     * values for a live preview and folds them in on drag end.
     */
    private var pendingAltitudePcDelta = 0f
    private var pendingHeadingDelta = 0f
    private var pendingTiltDelta = 0f

    /** null=undetermined, true=vertical (altitude), false=horizontal (rotation). */
    private var dragDirection: Boolean? = null

    /**
     * False whenever vrOnly is set, both here and in applyArMode.
     */
    private var arEnabled = !vrOnly
    /**
     * When false, drags still lock a direction and move the altitude slider, but they change
     * neither heading nor tilt.
     */
    var dragEnabled = true
    /**
     * handleClick and handleDoubleClick drop events while this is false.
     */
    private var clickEnabled = true

    // ── Pending drag/gesture state ────────────────────────────────────────────
    private var pendingDrag: DragClickListener.DragEvent? = null
    /**
     * Set on drag end. updateScene commits the pending deltas and clears the direction lock only
     * after it has processed any final drag update from the same frame.
     */
    private var resetRequested = false
    /**
     * Each pending event holds only the latest gesture; a newer one that arrives before the next
     * frame replaces it.
     */
    private var pendingClick: DragClickListener.ClickEvent? = null
    private var pendingDoubleClick: DragClickListener.ClickEvent? = null

    // ── Renderer state ────────────────────────────────────────────────────────
    private var anchor: Anchor? = null
    /**
     * Cleared at the start of each updateScene and set only at its end, so a frame without
     * tracking draws nothing.
     */
    private var hasValidPose = false
    /**
     * Rebuilt from identity on every tracked frame and shared by the sky, mesh and POI renderers.
     */
    private var modelMatrix = FloatArray(16)
    private var poiRenderer: PoiRenderer? = null
    private var poiUniforms: List<UniformParam> = mutableListOf()
    private var modelRenderer: MeshRenderer? = null
    /**
     * Filled in initRenderers. The fill and edge lists share one camera-position uniform object,
     * and the fill list shares its alpha uniform with the sky list.
     */
    private var edgeUniforms: MutableList<UniformParam> = mutableListOf()
    private var fillUniforms: MutableList<UniformParam> = mutableListOf()
    private var skyboxRenderer: GradientShape? = null
    private var skyboxUniforms: MutableList<UniformParam> = mutableListOf()

    /**
     * Both are named u_Alpha but sit in different programs' lists. applyArMode sets them to
     * complementary values, and because skyboxUniforms holds altitudeAlphaFill, the sky fades
     * together with the mesh fill.
     */
    private lateinit var altitudeAlphaFill: UniformParam
    private lateinit var altitudeAlphaEdge: UniformParam
    /**
     * Scene axes are x = east and z = south, hence the negated north; e.g. east 100 and north 50
     * with zero offsets give (100, 0, −50).
     */
    private val cameraPosition = floatArrayOf(eastLv95 + offsetEast, 0f, -(northLv95 + offsetNorth))

    private var pendingTourTexture: TourTexture? = null
    var lightDirection = floatArrayOf(-2f / 9f, -8f / 9f, -2f / 9f)
    private var displayDensity = 1f

    companion object {
        private val OBJECT_COLOR = floatArrayOf(0.8f, 0.8f, 0.8f, 0.8f)
        private val EDGE_COLOR = floatArrayOf(0.9f, 0.9f, 0.9f, 1.0f)
        private val LINE_COLOR = floatArrayOf(0.9f, 0.9f, 0.9f, 1.0f)
        private val SKY_TOP_COLOR = floatArrayOf(0.78f, 0.83f, 0.88f, 1.0f)
        private val SKY_BOTTOM_COLOR = floatArrayOf(0.25f, 0.5f, 0.83f, 1.0f)
    }

    // ── Screen-space gesture helpers ──────────────────────────────────────────

    private fun selectPoiAt(click: DragClickListener.ClickEvent, invCameraMatrix: FloatArray, invProjMatrix: FloatArray) {
        // Nothing is reported when the POI renderer is absent or has no rendered POIs; otherwise
        // onPoiClick always fires, with false marking a single tap.
        val pr = poiRenderer ?: return
        val pois = pr.getRenderedPois()?.takeIf { it.isNotEmpty() } ?: return

        val xPos = click.x
        val yPos = click.y
        // Pixels become NDC: x from 0 to width maps to −1 to 1, and y is flipped so the top edge
        // is +1; e.g. width 1080 and x 270 give −0.5. z = −1 places the point on the near plane.
        val px = 2f * xPos / getSurfaceWidth() - 1f
        val py = 1f - 2f * yPos / getSurfaceHeight()
        val rayClip = floatArrayOf(px, py, -1f, 1f)

        // The direction copy keeps the unprojected x and y but forces z to −1 and w to 0, so the
        // camera matrix rotates it without translating it.
        val rayEye = FloatArray(4)
        Matrix.multiplyMV(rayEye, 0, invProjMatrix, 0, rayClip, 0)
        val rayEyeDir = rayEye.clone()
        rayEyeDir[2] = -1f
        rayEyeDir[3] = 0f

        // Dividing by w turns the homogeneous point into a real near-plane position; it is then
        // moved to world space and divided again to become the ray origin.
        val rayEyePos = ArVectorMath.divideArray(rayEye, rayEye[3])
        val rayWorldPos = FloatArray(4)
        Matrix.multiplyMV(rayWorldPos, 0, invCameraMatrix, 0, rayEyePos, 0)
        val rayWorldPosNorm = ArVectorMath.divideArray(rayWorldPos, rayWorldPos[3])

        val rayWorldDir = FloatArray(4)
        Matrix.multiplyMV(rayWorldDir, 0, invCameraMatrix, 0, rayEyeDir, 0)

        val origin = rayWorldPosNorm.copyOfRange(0, 3)
        val direction = ArVectorMath.normalizeArray(rayWorldDir.copyOfRange(0, 3))
        val selectedPoi = ItemPicker.pickNearest(pois, origin, direction)

        onPoiClick?.invoke(selectedPoi, false)
    }

    private fun handleTapTransform(click: DragClickListener.ClickEvent, invCameraMatrix: FloatArray, invProjMatrix: FloatArray) {
        val px = 2f * click.x / getSurfaceWidth() - 1f
        val py = 1f - 2f * click.y / getSurfaceHeight()
        val rayClip = floatArrayOf(px, py, -1f, 1f)

        val rayEye = FloatArray(4)
        Matrix.multiplyMV(rayEye, 0, invProjMatrix, 0, rayClip, 0)
        val rayEyeDir = rayEye.clone()
        rayEyeDir[2] = -1f
        rayEyeDir[3] = 0f

        val rayEyePos = ArVectorMath.divideArray(rayEye, rayEye[3])
        val rayWorldPos = FloatArray(4)
        Matrix.multiplyMV(rayWorldPos, 0, invCameraMatrix, 0, rayEyePos, 0)
        val rayWorldPosNorm = ArVectorMath.divideArray(rayWorldPos, rayWorldPos[3])

        val rayWorldDir = FloatArray(4)
        Matrix.multiplyMV(rayWorldDir, 0, invCameraMatrix, 0, rayEyeDir, 0)

        val origin = rayWorldPosNorm.copyOfRange(0, 3)
        val direction = ArVectorMath.normalizeArray(rayWorldDir.copyOfRange(0, 3))

        // run tap on POI first
        val pois = poiRenderer?.getRenderedPois().takeIf { !it.isNullOrEmpty() }
        // A hit POI is reported with true. A miss is not reported here, and the coordinate below
        // is sent whether or not a POI was hit.
        if (pois != null) {
            val selectedPoi = ItemPicker.pickNearest(pois, origin, direction)
            if (selectedPoi != null) {
                onPoiClick?.invoke(selectedPoi, true)
            }
        }

        // Converts the near-plane origin back to map coordinates by undoing the negated north axis
        // and adding altitude plus correction; e.g. origin (3, 1.5, −4) with east 100, north 50,
        // altitude 400 and zero correction and offsets gives (103, 401.5, 54).
        val coordinate = ArVector3d(
            eastLv95 + origin[0] + offsetEast,
            altitudeM + origin[1] + altitudeCorrection,
            northLv95 - origin[2] + offsetNorth,
        )
        // Anchor-local → Earth-local: inverse of heading rotation (R_Y(−heading))
        val earthDir = ArVector3d(
            direction[0] * cos(heading) - direction[2] * sin(heading),
            direction[1],
            -(direction[0] * sin(heading) + direction[2] * cos(heading)),
        )

        // With heading π/2, a forward ray (0, 0, −1) becomes (1, 0, 0). The last component is
        // negated so the result counts north as positive.
        onDoubleClick?.invoke(coordinate, earthDir)
    }

    private fun handleDragGesture(
        drag: DragClickListener.DragEvent,
        invCameraMatrix: FloatArray,
        invProjMatrix: FloatArray,
        viewProjMatrix: FloatArray,
        upCamScr: ArVector2d,
        rightCamScr: ArVector2d,
    ) {
        // Both drag ends go to NDC the same way as taps. toEarth unprojects each into a unit
        // world-space direction, so the heading and tilt angles compare view rays, not pixel
        // positions.
        val initNdc = floatArrayOf(2f * drag.initialX / getSurfaceWidth() - 1f, 1f - 2f * drag.initialY / getSurfaceHeight(), -1f, 1f)
        val targNdc = floatArrayOf(2f * drag.targetX / getSurfaceWidth() - 1f, 1f - 2f * drag.targetY / getSurfaceHeight(), -1f, 1f)

        // Unlike the tap ray, eye is not divided by w here. Zeroing w makes it a pure direction
        // before it is normalized.
        fun toEarth(ndc: FloatArray): FloatArray {
            val eye = FloatArray(4)
            Matrix.multiplyMV(eye, 0, invProjMatrix, 0, ndc, 0)
            eye[2] = -1f; eye[3] = 0f
            val world = FloatArray(4)
            Matrix.multiplyMV(world, 0, invCameraMatrix, 0, eye, 0)
            val len = Matrix.length(world[0], world[1], world[2])
            for (i in 0..2) world[i] /= len
            return world
        }

        val from = toEarth(initNdc)
        val to = toEarth(targNdc)
        val initialEast = ArVector3d(from[0], from[1], from[2])
        val targetEast = ArVector3d(to[0], to[1], to[2])

        // Camera forward in world space. Crossing it with world up gives the tilt axis, which is
        // perpendicular to both.
        val camForwardEarthTmp = FloatArray(4)
        Matrix.multiplyMV(camForwardEarthTmp, 0, invCameraMatrix, 0, floatArrayOf(0f, 0f, -1f, 0f), 0)
        val camHorizontalForwardEast = ArVector3d(camForwardEarthTmp[0], camForwardEarthTmp[1], camForwardEarthTmp[2])
        val worldUpEast = ArVector3d(0f, 1f, 0f)
        val tiltAxisEarth = ArVectorMath.crossProduct(camHorizontalForwardEast, worldUpEast)

        // Screen points get y flipped so it grows upward and are re-expressed along the camera's
        // on-screen right and up axes, so vertical follows world up even on a rotated phone. The
        // two corner points give the screen's extent in that frame.
        val transformedPoints = ArVectorMath.transformVectors2d(rightCamScr, upCamScr, listOf(
            ArVector2d(drag.initialX, getSurfaceHeight() - drag.initialY),
            ArVector2d(drag.targetX, getSurfaceHeight() - drag.targetY),
            ArVector2d(getSurfaceWidth().toFloat(), 0f),
            ArVector2d(0f, getSurfaceHeight().toFloat()),
        ))
        val transformedScreenInitial = transformedPoints[0]
        val transformedScreenTarget = transformedPoints[1]
        val transformedScreenRight = transformedPoints[2]
        val transformedScreenUp = transformedPoints[3]

        val delta = ArVector2d(
            transformedScreenTarget.x - transformedScreenInitial.x,
            transformedScreenTarget.y - transformedScreenInitial.y
        )

        // The four corners (origin, right, up, right+up) bound the screen along the rotated up
        // axis; e.g. corner y values 0, −300, 1900 and 1600 give a minimum of −300 and a range of
        // 2200.
        val yBound = floatArrayOf(0f, transformedScreenRight.y, transformedScreenUp.y, transformedScreenRight.y + transformedScreenUp.y)
        val screenPortMinY = yBound.minOrNull() ?: 0f
        val screenPortMaxY = yBound.maxOrNull() ?: 0f
        val screenPortRange = screenPortMaxY - screenPortMinY

        // Always true when AR is off. In AR mode it is true only when the drag starts less than
        // targetPercent of the range above the minimum; e.g. a range of 2200 and 0.3 needs a start
        // under 660.
        val screenPositionOk = !(arEnabled && !((transformedScreenInitial.y - screenPortMinY) < verticalSlideListener.targetPercent * screenPortRange))

        // Classification needs one axis to dominate strictly and reach touchSlop, so equal |dx|
        // and |dy| match neither.
        val isVertical = abs(delta.x) < abs(delta.y) && abs(delta.y) >= verticalSlideListener.touchSlop
        val isHorizontal = abs(delta.x) > abs(delta.y) && abs(delta.x) >= verticalSlideListener.touchSlop
        // The direction locks on the first qualifying update and holds until drag end clears it.
        // Vertical is chosen only if the start position allowed it.
        if (dragDirection == null && ((screenPositionOk && isVertical) || isHorizontal)) {
            if (screenPositionOk && isVertical) dragDirection = true
            else if (isHorizontal) dragDirection = false
        }

        // Heading updates while the direction is horizontal or still undetermined. Tilt also needs
        // AR mode and a start above the altitude band, so one such drag can change heading and
        // tilt together.
        if (dragEnabled) {
            if (dragDirection != true) {
                pendingHeadingDelta = ArVectorMath.angleBetweenInPlane(initialEast, targetEast, ArVector3d(0f, 1f, 0f))
            }
            if (!vrOnly && arEnabled && dragDirection != true && !screenPositionOk) {
                pendingTiltDelta = ArVectorMath.angleBetweenInPlane(initialEast, targetEast, tiltAxisEarth)
            }
        }

        // With range 2200 and slideRange 0.5, 1100 px equals 100 %, so a 275 px drag adds 0.25.
        // The listener gets the clamped sum, while the unclamped delta is kept until commit.
        if (dragDirection == true) {
            val scaledRange = screenPortRange * verticalSlideListener.slideRange
            pendingAltitudePcDelta = delta.y / scaledRange
            verticalSlideListener.setPercent((altitudeCorrectionPc + pendingAltitudePcDelta).coerceIn(0f, 1f))
        }
    }

    fun clearSelectedPoi() {
        poiRenderer?.setSelectedPoi(null)
    }

    // ── Scene panel API ───────────────────────────────────────────────────────

    fun applyArMode(altitudeCorrection: Float, isAr: Boolean) {
        // Requires initRenderers to have run first, because the alpha uniforms are lateinit.
        // vrOnly forces an opaque fill, hidden edges and background alpha 0. Otherwise AR mode
        // shows edges and background at full alpha with a hidden fill, and non-AR mode does the
        // reverse.
        this.altitudeCorrection = altitudeCorrection
        arEnabled = !vrOnly && isAr
        if (vrOnly) {
            altitudeAlphaFill.setValue(1f); altitudeAlphaEdge.setValue(0f); setBackgroundAlpha(0f)
        } else {
            val alpha = if (isAr) 0f else 1f
            altitudeAlphaFill.setValue(alpha); altitudeAlphaEdge.setValue(1f - alpha); setBackgroundAlpha(1f - alpha)
        }
    }

    /**
     * Both values are stored as given. The fraction is not clamped here, although drag commits
     * clamp it.
     */
    fun setAltitudeCorrections(altitudeCorrection: Float, altitudeCorrectionPc: Float) {
        this.altitudeCorrection = altitudeCorrection
        this.altitudeCorrectionPc = altitudeCorrectionPc
    }

    /**
     * Does nothing until initBackground has created the POI renderer; the same holds for the POI
     * setters below.
     */
    fun setPoiObjects(poiObjects: List<PoiLabelMesh>) { poiRenderer?.uploadPois(poiObjects) }
    // The AR fragment's names: the slide listener state is the AR mode, the visible POIs are the
    // POIs, and the start light direction is set through setPois(FloatArray).
    fun setVerticalSlideListener(altitudeCorrection: Float, isAr: Boolean) = applyArMode(altitudeCorrection, isAr)
    fun setVisiblePois(pois: List<ArPoi>) = setPois(pois)
    /**
     * Only replaces the field. initRenderers reads it once into u_LightDirModel, so a call after
     * that leaves the uniform with the earlier array.
     */
    fun setPois(lightDirection: FloatArray) { this.lightDirection = lightDirection }
    fun setPois(pois: List<ArPoi>) { poiRenderer?.setPois(pois) }
    fun setSelectedObject(selectedObject: PoiLabelMesh) { poiRenderer?.setSelectedPoi(selectedObject) }

    /**
     * If the mesh renderer does not exist yet, the texture is held and initRenderers loads it once
     * the renderer is created. Only the latest held texture is kept.
     */
    fun setTourTexture(tourTexture: TourTexture) {
        modelRenderer?.loadTourTexture(tourTexture, offsetEast, offsetNorth) ?: run { pendingTourTexture = tourTexture }
    }

    // ── Rendering ─────────────────────────────────────────────────────────────

    override fun drawWithLighting(projectionMatrix: FloatArray, cameraMatrix: FloatArray, colorCorrectionRgba: FloatArray) {
        // Skips drawing until updateScene has built this frame's model matrix.
        if (!hasValidPose) return
        val modelView = FloatArray(16)
        val modelViewProjection = FloatArray(16)
        // MV = camera × model and MVP = projection × MV, computed once and shared by every draw
        // below.
        Matrix.multiplyMM(modelView, 0, cameraMatrix, 0, modelMatrix, 0)
        Matrix.multiplyMM(modelViewProjection, 0, projectionMatrix, 0, modelView, 0)

        // Draw order: sky first, then a solid mesh pass and a second layer-0 pass with the fill
        // uniforms, then edges from layer 1 with texture coordinates, and POIs last. The POI draw
        // also receives altitudeM.
        skyboxRenderer?.setModelMatrix(modelMatrix)
        skyboxRenderer?.draw(modelView, modelViewProjection, skyboxUniforms)

        modelRenderer?.setModelMatrix(modelMatrix)
        modelRenderer?.draw(modelView, modelViewProjection, fillUniforms, RenderLayer(0, isSolid = true))
        modelRenderer?.draw(modelView, modelViewProjection, fillUniforms, RenderLayer(0))
        modelRenderer?.draw(modelView, modelViewProjection, edgeUniforms, RenderLayer(1).withAttributes(listOf(VertexAttribute.TEXTURE_COORDS)))

        poiRenderer?.setModelMatrix(modelMatrix)
        poiRenderer?.draw(modelView, modelViewProjection, poiUniforms, RenderLayer(0), altitudeM)
    }

    fun updateTiles(tilePartition: TileData) {
        // Both loads are skipped until initRenderers has created the mesh renderer; meshes load
        // before textures.
        modelRenderer?.loadMeshes(tilePartition)
        modelRenderer?.loadTextures(tilePartition)
    }

    // ── Session lifecycle ─────────────────────────────────────────────────────

    override fun closeSession() {
        super.closeSession()
        // Renderer release is queued with postEvent after the base session closes, not done
        // inline.
        postEvent { disposeRenderers() }
    }

    private fun disposeRenderers() {
        modelRenderer?.release()
        poiRenderer?.release()
        skyboxRenderer?.release()
    }

    // ── Touch input ───────────────────────────────────────────────────────────

    private fun handleDragUpdate(dragEvent: DragClickListener.DragEvent) {
        // Drag updates are kept only while the session is active. Replacing an unprocessed update
        // loses nothing, because drag deltas are measured from the gesture start.
        if (!isSessionActive()) return
        pendingDrag = dragEvent
    }

    private fun handleDragEnd() {
        if (!isSessionActive()) return
        // The commit happens on the next tracked frame, not here.
        resetRequested = true
    }

    private fun handleClick(clickEvent: DragClickListener.ClickEvent) {
        if (!clickEnabled || !isSessionActive()) return
        pendingClick = clickEvent
    }

    private fun handleDoubleClick(doubleClickEvent: DragClickListener.ClickEvent) {
        if (!clickEnabled || !isSessionActive()) return
        pendingDoubleClick = doubleClickEvent
    }

    override fun onSurfaceAttached(view: GLSurfaceView) {
        // Routes the listener's four callbacks into the pending-event setters.
        setTouchListener(DragClickListener(view.context, ::handleDragUpdate, ::handleDragEnd, ::handleClick, ::handleDoubleClick))
    }

    // ── Frame update ──────────────────────────────────────────────────────────

    override fun updateScene(frame: Frame, projectionMatrix: FloatArray, cameraMatrix: FloatArray) {
        // Created once at the identity pose (origin, no rotation) and created again after tracking
        // loss.
        if (anchor == null) {
            anchor = session.createAnchor(Pose(floatArrayOf(0f, 0f, 0f), floatArrayOf(0f, 0f, 0f, 1f)))
        }
        hasValidPose = false

        val currentAnchor = anchor ?: return
        // The listener hears the anchor state every frame, including frames that end early below.
        trackingStateListener?.invoke(ArTrackingState.fromTrackingState(currentAnchor.trackingState))
        // On tracking loss the pending drag is dropped and the anchor is detached, so the next
        // frame creates a fresh one. Pending deltas and a requested commit survive.
        if (currentAnchor.trackingState != TrackingState.TRACKING) {
            pendingDrag = null; currentAnchor.detach(); anchor = null; onResetOrientation(); return
        }

        val width = getSurfaceWidth()
        val height = getSurfaceHeight()
        val up = FloatArray(4)
        val viewProjectionMatrix = FloatArray(16)
        // World up (w = 0), projected by view-projection and scaled by the surface size, gives the
        // on-screen up direction in pixels. Turning it a quarter turn as (−y, x) gives the
        // perpendicular axis the drag math uses as right.
        Matrix.multiplyMM(viewProjectionMatrix, 0, projectionMatrix, 0, cameraMatrix, 0)
        Matrix.multiplyMV(up, 0, viewProjectionMatrix, 0, floatArrayOf(0f, 1f, 0f, 0f), 0)
        up[0] *= width; up[1] *= height
        val upCamScrTmp = ArVectorMath.normalize2d(ArVector2d(up[0], up[1]))
        val rightCamScrTmp = ArVectorMath.normalize2d(ArVector2d(-up[1], up[0]))
        onCameraScreenUp(upCamScrTmp)

        // Each pending event is snapshotted and cleared before it is handled. The inverses are
        // computed only when at least one event is waiting, and events run in the order drag, tap,
        // double tap.
        val pendingDragSnapshot = pendingDrag
        val pendingClickSnapshot = pendingClick
        val pendingDoubleClickSnapshot = pendingDoubleClick
        if (pendingDragSnapshot != null || pendingClickSnapshot != null || pendingDoubleClickSnapshot != null) {
            val invProj = FloatArray(16).also { Matrix.invertM(it, 0, projectionMatrix, 0) }
            val invCam = FloatArray(16).also { Matrix.invertM(it, 0, cameraMatrix, 0) }
            if (pendingDragSnapshot != null) {
                pendingDrag = null
                handleDragGesture(pendingDragSnapshot, invCam, invProj, viewProjectionMatrix, upCamScrTmp, rightCamScrTmp)
            }
            if (pendingClickSnapshot != null) {
                pendingClick = null
                selectPoiAt(pendingClickSnapshot, invCam, invProj)
            }
            if (pendingDoubleClickSnapshot != null) {
                pendingDoubleClick = null
                handleTapTransform(pendingDoubleClickSnapshot, invCam, invProj)
            }
        }

        // Runs after the drag handling, so a final update that arrives with the drag end is
        // included. Kotlin's % keeps the sign, so heading and tilt stay within (−2π, 2π); e.g. 6.0
        // + 0.5 becomes about 0.217.
        if (resetRequested) {
            resetRequested = false
            heading = ((heading + pendingHeadingDelta) % (2 * PI)).toFloat(); pendingHeadingDelta = 0f
            tilt = ((tilt + pendingTiltDelta) % (2 * PI)).toFloat(); pendingTiltDelta = 0f
            altitudeCorrectionPc = (altitudeCorrectionPc + pendingAltitudePcDelta).coerceIn(0f, 1f); pendingAltitudePcDelta = 0f
            dragDirection = null
        }

        // deltaQuat is the camera rotation relative to the anchor.
        val anchorPose = currentAnchor.pose
        val anchorQuat = ArQuaternion(anchorPose.qw(), anchorPose.qx(), anchorPose.qy(), anchorPose.qz())
        val cameraPose = frame.camera.pose
        val cameraQuat = ArQuaternion(cameraPose.qw(), cameraPose.qx(), cameraPose.qy(), cameraPose.qz())
        val deltaQuat = ArVectorMath.multiplyQuaternions(cameraQuat, ArVectorMath.invertQuaternion(anchorQuat))
        // This local shadows the cameraPosition field; it holds the camera's position in session
        // space.
        val cameraPosition = ArVector3d(cameraPose.tx(), cameraPose.ty(), cameraPose.tz())

        // ArHelper receives the committed plus pending heading and tilt, so a drag is previewed
        // live before it is committed.
        val translations = ArHelper.transformationMatricesFor(
            ArDeviceOrientation.PORTRAIT,
            cameraPosition,
            deltaQuat,
            ArCoordinate(eastLv95.toDouble() + offsetEast, northLv95.toDouble() + offsetNorth, altitudeM.toDouble()),
            heading + pendingHeadingDelta,
            tilt + pendingTiltDelta,
            altitudeCorrection,
            0f,
            0f,
        )
        // Reports the camera rotation angle plus heading, converted to degrees and wrapped; e.g. a
        // total of π/2 rad gives 90. Negative totals stay negative.
        onMeshHorizontalAngle?.invoke((((ArVectorMath.getRotationAngle(cameraQuat) + heading + pendingHeadingDelta) * 180.0 / PI) % 360.0).toFloat())

        // Starts from a fresh identity, then applies the ArHelper transforms, then the deltaQuat
        // rotation, then the camera translation.
        Matrix.setIdentityM(modelMatrix, 0)
        translations.forEach { ArVectorMath.applyTransformation(it, modelMatrix) }
        ArVectorMath.applyRotation(modelMatrix, deltaQuat)
        ArVectorMath.applyTranslation(modelMatrix, ArTranslation(cameraPosition.x, cameraPosition.y, cameraPosition.z))

        hasValidPose = true
    }

    // ── GL initialization ─────────────────────────────────────────────────────

    override fun initBackground(context: Context) {
        // Background alpha starts at 0 for vrOnly and 1 otherwise. The tracking listener first
        // hears SEARCHING_TRACKABLE, and onRendererReady runs before the POI renderer exists.
        super.initBackground(context)
        setBackgroundAlpha(if (vrOnly) 0f else 1f)
        trackingStateListener?.invoke(ArTrackingState.SEARCHING_TRACKABLE)
        onRendererReady()
        initPoiRenderer(context)
    }

    private fun initPoiRenderer(context: Context) {
        // Uniforms for the single POI program, which is created with one face constant, GL_BACK.
        poiUniforms = mutableListOf(
            UniformParam(UniformType.VECTOR_4FV, "u_LineColor", LINE_COLOR),
            UniformParam(UniformType.FLOAT, "u_LineWidth", 0.00075f),
        )
        val renderer = PoiRenderer().also { r ->
            r.createPrograms(context, arrayOf("shaders/poi_object.vert"), arrayOf("shaders/poi_object.frag"), listOf(poiUniforms), intArrayOf(GLES20.GL_BACK))
        }
        poiRenderer = renderer
    }

    fun initRenderers(context: Context) {
        // These initial values match what applyArMode sets for vrOnly and for AR mode
        // respectively.
        altitudeAlphaFill = UniformParam(UniformType.FLOAT, "u_Alpha", if (vrOnly) 1f else 0f)
        altitudeAlphaEdge = UniformParam(UniformType.FLOAT, "u_Alpha", if (vrOnly) 0f else 1f)
        edgeUniforms.add(UniformParam(UniformType.VECTOR_4FV, "u_EdgeColor", EDGE_COLOR))
        // The edge width equals the display density; e.g. a density of 2.75 gives u_EdgeWidth
        // 2.75.
        displayDensity = context.resources.displayMetrics.density * 1f
        edgeUniforms.add(UniformParam(UniformType.FLOAT, "u_EdgeWidth", displayDensity))
        // One uniform object, built from the cameraPosition field, goes into both the edge and
        // fill lists.
        val camPosUniform = UniformParam(UniformType.VECTOR_3FV, "u_CamPosSeaLevel", cameraPosition)
        edgeUniforms.add(camPosUniform)
        edgeUniforms.add(altitudeAlphaEdge)
        fillUniforms.add(UniformParam(UniformType.VECTOR_4FV, "u_ObjColor", OBJECT_COLOR))
        fillUniforms.add(altitudeAlphaFill)
        fillUniforms.add(camPosUniform)
        fillUniforms.add(UniformParam(UniformType.VECTOR_3FV, "u_LightDirModel", lightDirection))
        val renderer = MeshRenderer()
        // Two programs: index 0 pairs the fill shaders with fillUniforms and GL_BACK, and index 1
        // pairs the edge shaders with edgeUniforms and GL_FRONT.
        renderer.createPrograms(
            context,
            arrayOf("shaders/object_basic_textured.vert", "shaders/object_edge_textured.vert"),
            arrayOf("shaders/object_basic_textured.frag", "shaders/object_edge_textured.frag"),
            listOf(fillUniforms, edgeUniforms),
            intArrayOf(GLES20.GL_BACK, GLES20.GL_FRONT),
        )
        modelRenderer = renderer
        // Loads a texture that setTourTexture held before the renderer existed, then clears it.
        pendingTourTexture?.let { renderer.loadTourTexture(it, offsetEast, offsetNorth); pendingTourTexture = null }
        skyboxUniforms.add(altitudeAlphaFill)
        val skybox = GradientShape()
        // The sky is centred on the same scene east and negated north as the cameraPosition field.
        skybox.initialize(context, 200_000f, eastLv95 + offsetEast, -(northLv95 + offsetNorth), SKY_TOP_COLOR, SKY_BOTTOM_COLOR, "shaders/skybox_gradient.vert", "shaders/skybox_gradient.frag", skyboxUniforms)
        skyboxRenderer = skybox
        // Set last, so the touch handlers, which check isSessionActive, accept input only after
        // all renderers exist.
        setSessionActive(true)
    }
}
