package ch.admin.swisstopo.augmentedreality

import android.content.Context
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.util.Log
import android.view.View
import app.ar.egl.EglConfigChooser
import app.ar.math.DisplayRotationHelper
import app.ar.render.BackgroundRenderer
import com.google.ar.core.Camera
import com.google.ar.core.Frame
import com.google.ar.core.Session
import com.google.ar.core.TrackingState
import com.google.ar.core.exceptions.CameraNotAvailableException
import com.google.ar.core.exceptions.FatalException
import com.google.ar.core.exceptions.UnavailableApkTooOldException
import com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException
import com.google.ar.core.exceptions.UnavailableSdkTooOldException
import com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException
import kotlinx.coroutines.channels.Channel
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * Wrapper for the [Session] that provides functionality for attaching an OpenGL [GLSurfaceView] that renders the AR
 * environment.
 *
 * It also manages the state of the session, i.e. resuming and pausing the session and the surface.
 */
abstract class ArSessionRenderer(
    private val onFatalArCoreSessionFail: ((Exception, Boolean) -> Unit)?
) : GLSurfaceView.Renderer {

    companion object {
        val TAG: String = ArSessionRenderer::class.java.canonicalName

        /**
         * ARCore world units are meters. Anything nearer than 8 mm or farther than 400 m is
         * clipped.
         */
        const val NEAR_PLANE = 0.008f
        const val FAR_PLANE = 400f
    }

    /**
     * The renderer never reads this flag itself. Callers store and query it through
     * setSessionActive and isSessionActive.
     */
    private var sessionActive: Boolean = false
    lateinit var surfaceView: GLSurfaceView
    lateinit var session: Session
    var sessionInitialized: Boolean = false
    lateinit var displayRotationHelper: DisplayRotationHelper
    val backgroundRenderer: BackgroundRenderer = BackgroundRenderer()

    /**
     * Ring buffer of the latest frame times in milliseconds.
     */
    private var sampleIndex = 0
    /**
     * The listener gets the mean of all 100 slots. Slots not yet written are 0, so early averages
     * come out lower.
     */
    private val frameTimeSampleCount = 100
    private val frameTimes = DoubleArray(frameTimeSampleCount)
    var frameTimeListener: ((Double) -> Unit)? = null

    /**
     * Store pending events/waiters that should be run/resumed on the renderer thread when it is resumed.
     */
    val isResumed = AtomicBoolean(false)
    val pendingEvents: ConcurrentLinkedQueue<() -> Unit> = ConcurrentLinkedQueue()
    val pendingFrameWaiters: ConcurrentLinkedQueue<Channel<Unit>> = ConcurrentLinkedQueue()

    /**
     * Allows for views to attach to the surface and configures the surface view.
     */
    fun attachSurfaceView(view: GLSurfaceView) {
        this.surfaceView = view
        // Keeps the GL context, and with it the background texture, across onPause where the
        // device allows it.
        surfaceView.preserveEGLContextOnPause = true
        // GLSurfaceView requires the client version and the config chooser to be set before
        // setRenderer.
        surfaceView.setEGLContextClientVersion(3)
        surfaceView.setEGLConfigChooser(EglConfigChooser())
        surfaceView.setRenderer(this)
        // Must come after setRenderer, which creates the GL thread this setting is applied to.
        surfaceView.renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY
        surfaceView.setWillNotDraw(false)
        // Created here, so attachSurfaceView must run before onPause or onResume.
        displayRotationHelper = DisplayRotationHelper(view.context)
        onSurfaceAttached(view)
    }

    open fun closeSession() {
        // session is lateinit and only assigned once creation succeeded.
        if (sessionInitialized) {
            session.close()
        }

        // Release the background renderer on the GLSurfaceView thread.
        postEvent {
            backgroundRenderer.release()
        }
    }

    /**
     * Creates the AR session.
     */
    fun createSession(context: Context): Boolean {
        var exception: Exception? = null
        try {
            session = Session(context)
        } catch (e: UnavailableArcoreNotInstalledException) {
            // Install and compatibility failures report true to the callback. Per-frame
            // FatalException and an unavailable camera report false.
            onFatalArCoreSessionFail?.invoke(e, true)
            exception = e
        } catch (e: UnavailableUserDeclinedInstallationException) {
            onFatalArCoreSessionFail?.invoke(e, true)
            exception = e
        } catch (e: UnavailableApkTooOldException) {
            onFatalArCoreSessionFail?.invoke(e, true)
            exception = e
        } catch (e: UnavailableSdkTooOldException) {
            onFatalArCoreSessionFail?.invoke(e, true)
            exception = e
        } catch (e: UnavailableDeviceNotCompatibleException) {
            onFatalArCoreSessionFail?.invoke(e, true)
            exception = e
        } catch (e: Exception) {
            // Any other failure is only logged.
            exception = e
        }

        if (exception != null) {
            Log.e(ArSessionRenderer::class.java.simpleName, exception.message, exception)
            // sessionInitialized stays false, so creation is retried on the next onResume.
            return false
        }

        return true
    }

    /** Called whenever the [GLSurfaceView] [surfaceView] is attached. */
    open fun onSurfaceAttached(view: GLSurfaceView) {
    }

    fun onPause() {
        // Cleared first so draws and events on the GL thread stop using the session before it is
        // paused.
        isResumed.set(false)
        displayRotationHelper.onPause()
        surfaceView.onPause()
        if (sessionInitialized) {
            session.pause()
        }
    }

    fun onResume(context: Context) {
        if (!sessionInitialized) {
            sessionInitialized = createSession(context)
            if (!sessionInitialized) {
                return
            }
        }
        // Resumed before the surface so the GL thread never finds a paused session. Drawing still
        // waits until isResumed is set below.
        try {
            session.resume()
        } catch (e: CameraNotAvailableException) {
            // Another application holds the camera.
            Log.e(TAG, e.message, e)
            onFatalArCoreSessionFail?.invoke(e, false)
            return
        }
        surfaceView.onResume()
        displayRotationHelper.onResume()
        // Runs on the UI thread after the calls above. Drained events go back through postEvent
        // and are checked again on the GL thread.
        surfaceView.post {
            // Mark the surface as resumed.
            isResumed.set(true)

            // Dispatch pending events.
            while (pendingEvents.isNotEmpty()) {
                pendingEvents.poll()?.let {
                    postEvent(it)
                }
            }

            // Resume any waiters.
            while (pendingFrameWaiters.isNotEmpty()) {
                // trySend never suspends the UI thread.
                pendingFrameWaiters.poll().trySend(Unit)
            }
        }
    }

    /**
     * Posts the given event to be run on the draw frame thread of [GLSurfaceView].
     */
    fun postEvent(event: () -> Unit) {
        // The resumed check happens when the GL thread runs the event, not when it is posted.
        surfaceView.queueEvent {
            if (isResumed.get()) {
                event()
                // Sanity check that resumed status did not change due to event.
                if (!isResumed.get()) {
                    Log.e("L1234", "not resumed after event!")
                }
            } else {
                Log.e("L1234", "not resumed when trying event!")
                // Kept for replay on the next onResume instead of being dropped.
                pendingEvents.offer(event)
            }
        }
    }

    /** The AR fragment's name for postEvent. */
    fun queueOnRenderThread(event: () -> Unit) = postEvent(event)

    /** The AR fragment's name for awaitNextFrame. */
    suspend fun awaitInitialized() = awaitNextFrame()

    /**
     * Sets the alpha of the background (camera feed) renderer.
     */
    fun setBackgroundAlpha(alpha: Float) {
        backgroundRenderer.setAlpha(alpha)
    }

    /**
     * Renders the AR scene, called every frame.
     */
    override fun onDrawFrame(gl: GL10?) {
        // Start time of this iteration for the frame time listener.
        val frameTimeStartNs: Long = System.nanoTime()

        // Prepare the rendering environment and clear the display
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)

        // Invalid draws will happen when the renderer is resuming or pausing.
        if (!sessionInitialized || !isResumed.get()) {
            // The screen was already cleared, so skipped frames show the black clear color.
            return
        }

        // Update display rotation if it has changed
        displayRotationHelper.updateSessionIfNeeded(session)

        // Update the session with the background texture (camera feed)
        session.setCameraTextureName(backgroundRenderer.textureId)

        // Updates the state of the session and returns the next Frame
        val frame = try {
            session.update()
        } catch (e: FatalException) {
            // This frame is skipped. The callback decides whether the session can continue.
            Log.e(TAG, e.message, e)
            onFatalArCoreSessionFail?.invoke(e, false)
            return
        } catch (e: CameraNotAvailableException) {
            Log.e(TAG, e.message, e)
            onFatalArCoreSessionFail?.invoke(e, false)
            return
        }

        // Grab the frames [Camera] that holds the transformation matrices
        val camera = frame.camera

        // Now tell the concrete renderer about the updated frame
        onFrameUpdate(camera, frame)

        // If the user (task) is interested in the iteration time, notify the listener
        frameTimeListener?.let {
            // Index 0 is first written on the 100th frame.
            sampleIndex = (sampleIndex + 1) % frameTimeSampleCount
            frameTimes[sampleIndex] = (System.nanoTime() - frameTimeStartNs) / 1000000.0
            // With 100 samples this fires every 25 frames.
            if (sampleIndex % (frameTimeSampleCount / 4) == 0) {
                it.invoke(frameTimes.sum() / frameTimeSampleCount)
            }
        }
    }

    /**
     * Called whenever the frame is updated.
     */
    open fun onFrameUpdate(camera: Camera, frame: Frame) {
        // Draw background.
        backgroundRenderer.draw(frame, camera.trackingState != TrackingState.TRACKING)

        // If not tracking, don't draw 3D objects.
        if (camera.trackingState != TrackingState.TRACKING) return

        // Get projection matrix.
        val projectionMatrix = FloatArray(16)
        camera.getProjectionMatrix(projectionMatrix, 0, NEAR_PLANE, FAR_PLANE)

        // Get camera matrix and draw.
        val cameraMatrix = FloatArray(16)
        camera.getViewMatrix(cameraMatrix, 0)

        // Get the lighting color correction
        val colorCorrectionRgba = FloatArray(4)
        frame.lightEstimate.getColorCorrection(colorCorrectionRgba, 0)

        // Update scene with the current frame data and draw with lighting
        updateScene(frame, projectionMatrix, cameraMatrix)
        // updateScene runs first, so drawing uses this frame's state.
        drawWithLighting(projectionMatrix, cameraMatrix, colorCorrectionRgba)
    }

    /**
     * Called whenever a surface changes. In turn this updates the display for the OpenGL viewport.
     */
    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        displayRotationHelper.onSurfaceChanged(width, height)
        GLES20.glViewport(0, 0, width, height)
    }

    /**
     * Called when the surface is created. Sets the clear color and initializes the background renderer.
     */
    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        // Set the clear color to black.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f)

        // Initialize any renderers that are needed.
        val context = surfaceView.context
        // Runs on the GL thread, which createOnGlThread needs for its GL calls.
        initBackground(context)
    }

    /**
     * Creates and initializes the background renderer.
     */
    open fun initBackground(context: Context) {
        backgroundRenderer.createOnGlThread(context)
    }

    /**
     * Suspends until the renderer is resumed. Returns immediately if it already is.
     */
    suspend fun awaitNextFrame() {
        if (!isResumed.get()) {
            // One buffered slot: onResume's posted block can send before receive suspends.
            val waiter = Channel<Unit>(1)
            pendingFrameWaiters.offer(waiter)
            waiter.receive()
        }
    }

    /**
     * Updates the scene and should be used to depict the environment or locations around the user.
     */
    abstract fun updateScene(frame: Frame, projectionMatrix: FloatArray, cameraMatrix: FloatArray)

    /**
     * Draws the scene with the lighting applied that was acquired from the environment.
     */
    abstract fun drawWithLighting(
        projectionMatrix: FloatArray,
        cameraMatrix: FloatArray,
        colorCorrectionRgba: FloatArray
    )

    fun setTouchListener(listener: View.OnTouchListener) {
        surfaceView.setOnTouchListener(listener)
    }

    fun setSessionActive(value: Boolean) {
        this.sessionActive = value
    }

    fun isSessionActive(): Boolean {
        return sessionActive
    }

    fun getSurfaceWidth(): Int {
        return surfaceView.width
    }

    fun getSurfaceHeight(): Int {
        return surfaceView.height
    }
}
