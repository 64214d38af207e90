/*
 * Delivers touch gestures to a native handler and returns its verdict for each one. The abstract
 * class lists the callbacks: raw touch, confirmed and unconfirmed click, double click, long press,
 * one-finger move, two-finger click and move, and move completion. CppProxy forwards every call,
 * with its stored native reference, to an external function and returns the native Boolean as it
 * comes. The proxy keeps no touch state of its own, so any state carried across calls lives on the
 * native side.
 */
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

import com.snapchat.djinni.NativeObjectManager
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Listen to touches on the map
 */
abstract class LegacyTouchHandlerListenerInterface {
    // reset all touch states
    abstract fun clearTouch()

    /**
     * The Boolean returned by this and the other gesture callbacks comes straight from native code
     * and is not changed here.
     */
    abstract fun onTouch(screenX: Float, screenY: Float): Boolean

    abstract fun onClickConfirmed(screenX: Float, screenY: Float): Boolean

    abstract fun onClickUnconfirmed(screenX: Float, screenY: Float): Boolean

    abstract fun onDoubleClick(screenX: Float, screenY: Float): Boolean

    abstract fun onLongPress(screenX: Float, screenY: Float): Boolean

    /**
     * Takes deltas rather than absolute positions, plus confirmed and doubleClick flags that are
     * forwarded without being checked here.
     */
    abstract fun onMove(
        deltaScreenX: Float,
        deltaScreenY: Float,
        confirmed: Boolean,
        doubleClick: Boolean,
    ): Boolean

    /**
     * Positions arrive as a flat ArrayList<Float>, and this class sets no length or order for the
     * list, so the caller and the native handler must agree on both.
     */
    abstract fun onTwoFingerClick(doubleTouchPointer: ArrayList<Float>): Boolean

    /**
     * The old and new positions are two separate lists, forwarded exactly as given.
     */
    abstract fun onTwoFingerMove(
        posScreenOld: ArrayList<Float>,
        posScreenNew: ArrayList<Float>,
    ): Boolean

    /**
     * Reports the end of a move without any position.
     */
    abstract fun onMoveComplete(): Boolean

    /**
     * The constructor is private, so no code outside this class creates a proxy; init rejects a
     * zero reference and registers with NativeObjectManager.
     */
    class CppProxy private constructor(private val nativeRef: Long) : LegacyTouchHandlerListenerInterface() {
        private val destroyed = AtomicBoolean(false)

        init {
            if (nativeRef == 0L) error("nativeRef is zero")
            NativeObjectManager.register(this, nativeRef)
        }

        override fun clearTouch() {
            // assert runs only with JVM assertions enabled; without them, the call goes to native
            // code whatever the flag holds.
            assert(!destroyed.get())
            native_clearTouch(this.nativeRef)
        }

        override fun onTouch(screenX: Float, screenY: Float): Boolean {
            assert(!destroyed.get())
            return native_onTouch(this.nativeRef, screenX, screenY)
        }

        override fun onClickConfirmed(screenX: Float, screenY: Float): Boolean {
            assert(!destroyed.get())
            return native_onClickConfirmed(this.nativeRef, screenX, screenY)
        }

        override fun onClickUnconfirmed(screenX: Float, screenY: Float): Boolean {
            assert(!destroyed.get())
            return native_onClickUnconfirmed(this.nativeRef, screenX, screenY)
        }

        override fun onDoubleClick(screenX: Float, screenY: Float): Boolean {
            assert(!destroyed.get())
            return native_onDoubleClick(this.nativeRef, screenX, screenY)
        }

        override fun onLongPress(screenX: Float, screenY: Float): Boolean {
            assert(!destroyed.get())
            return native_onLongPress(this.nativeRef, screenX, screenY)
        }

        override fun onMove(
            deltaScreenX: Float,
            deltaScreenY: Float,
            confirmed: Boolean,
            doubleClick: Boolean,
        ): Boolean {
            assert(!destroyed.get())
            return native_onMove(this.nativeRef, deltaScreenX, deltaScreenY, confirmed, doubleClick)
        }

        /**
         * The list object itself is handed to native code; this method neither copies nor checks
         * it.
         */
        override fun onTwoFingerClick(doubleTouchPointer: ArrayList<Float>): Boolean {
            assert(!destroyed.get())
            return native_onTwoFingerClick(this.nativeRef, doubleTouchPointer)
        }

        override fun onTwoFingerMove(
            posScreenOld: ArrayList<Float>,
            posScreenNew: ArrayList<Float>,
        ): Boolean {
            assert(!destroyed.get())
            return native_onTwoFingerMove(this.nativeRef, posScreenOld, posScreenNew)
        }

        override fun onMoveComplete(): Boolean {
            assert(!destroyed.get())
            return native_onMoveComplete(this.nativeRef)
        }

        private external fun native_clearTouch(_nativeRef: Long)

        private external fun native_onTouch(_nativeRef: Long, screenX: Float, screenY: Float): Boolean

        private external fun native_onClickConfirmed(_nativeRef: Long, screenX: Float, screenY: Float): Boolean

        private external fun native_onClickUnconfirmed(_nativeRef: Long, screenX: Float, screenY: Float): Boolean

        private external fun native_onDoubleClick(_nativeRef: Long, screenX: Float, screenY: Float): Boolean

        private external fun native_onLongPress(_nativeRef: Long, screenX: Float, screenY: Float): Boolean

        private external fun native_onMove(
            _nativeRef: Long,
            deltaScreenX: Float,
            deltaScreenY: Float,
            confirmed: Boolean,
            doubleClick: Boolean,
        ): Boolean

        /**
         * Lists cross the JNI boundary as Java ArrayList objects, so the native side reads the
         * boxed Float elements through JNI rather than receiving a primitive array.
         */
        private external fun native_onTwoFingerClick(_nativeRef: Long, doubleTouchPointer: ArrayList<Float>): Boolean

        private external fun native_onTwoFingerMove(
            _nativeRef: Long,
            posScreenOld: ArrayList<Float>,
            posScreenNew: ArrayList<Float>,
        ): Boolean

        private external fun native_onMoveComplete(_nativeRef: Long): Boolean

        companion object {
            /**
             * Static, so it can run with only the reference and needs no live proxy; Djinni's
             * NativeObjectManager uses it for cleanup.
             */
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }
    }
}
