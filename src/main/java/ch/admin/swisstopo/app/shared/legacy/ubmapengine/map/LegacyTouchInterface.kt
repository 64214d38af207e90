/*
 * Declares the touch events that a map view forwards to the map engine, and a proxy that passes
 * each event on to a native object. Every event method takes a `high` flag, and all of them except
 * clearTouch return a Boolean. CppProxy holds one native handle, `nativeRef`. Each override checks
 * the `destroyed` flag with an assert and then calls a private external function, passing that
 * handle first. The handle is checked for zero and registered with NativeObjectManager when the
 * proxy is built.
 */
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Interface to notify the map engine about user interaction with the mapview.
 */
abstract class LegacyTouchInterface {
    /**
     * clearTouch is the only event that returns nothing, so callers cannot read a result from it.
     */
    abstract fun clearTouch(high: Boolean)
    abstract fun onClickConfirmed(screenX: Float, screenY: Float, high: Boolean): Boolean
    abstract fun onClickUnconfirmed(screenX: Float, screenY: Float, high: Boolean): Boolean
    abstract fun onDoubleClick(screenX: Float, screenY: Float, high: Boolean): Boolean
    abstract fun onLongPress(screenX: Float, screenY: Float, high: Boolean): Boolean
    /**
     * onMove receives screen deltas rather than an absolute position, so the caller must track
     * where the previous move ended.
     */
    abstract fun onMove(deltaScreenX: Float, deltaScreenY: Float, confirmed: Boolean, doubleClick: Boolean, high: Boolean): Boolean
    abstract fun onMoveComplete(high: Boolean): Boolean
    abstract fun onTouch(screenX: Float, screenY: Float, high: Boolean): Boolean
    /**
     * The two-finger events pack their coordinates into ArrayList<Float> values, and the proxy
     * hands these lists straight to native code.
     */
    abstract fun onTwoFingerClick(doubleTouchPointer: ArrayList<Float>, high: Boolean): Boolean
    abstract fun onTwoFingerMove(posScreenOld: ArrayList<Float>, posScreenNew: ArrayList<Float>, high: Boolean): Boolean
    /**
     * The constructor is private, so other Kotlin code cannot create a proxy; instances only come
     * in through JNI.
     */
    class CppProxy private constructor(
        private val nativeRef: Long,
    ) : LegacyTouchInterface() {

        /**
         * The flag is read before every call, and calls may come from more than one thread, which
         * is why it is an AtomicBoolean.
         */
        private val destroyed: AtomicBoolean = AtomicBoolean(false)

        init {
            // A zero handle is rejected before registering, so no proxy ever holds or registers a
            // null native pointer.
            if (nativeRef == 0L) throw IllegalStateException("nativeRef is zero")
            // Registration happens only after the zero check passes, handing NativeObjectManager
            // both this proxy and the native handle it wraps.
            NativeObjectManager.register(this, nativeRef)
        }

        companion object {
            /**
             * nativeDestroy is static and takes the raw handle, so the native object can be
             * released without a live proxy instance.
             */
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }

        override fun clearTouch(high: Boolean) {
            // This is a Kotlin assert, so the check only runs when JVM assertions are enabled;
            // otherwise the call goes through unchecked.
            assert(!destroyed.get())
            // This is the pattern every override follows: pass the stored handle first, then the
            // arguments in their declared order, and return the native result as is.
            native_clearTouch(nativeRef, high)
        }
        private external fun native_clearTouch(_nativeRef: Long, high: Boolean)

        override fun onClickConfirmed(screenX: Float, screenY: Float, high: Boolean): Boolean {
            assert(!destroyed.get())
            return native_onClickConfirmed(nativeRef, screenX, screenY, high)
        }
        private external fun native_onClickConfirmed(_nativeRef: Long, screenX: Float, screenY: Float, high: Boolean): Boolean

        override fun onClickUnconfirmed(screenX: Float, screenY: Float, high: Boolean): Boolean {
            assert(!destroyed.get())
            return native_onClickUnconfirmed(nativeRef, screenX, screenY, high)
        }
        private external fun native_onClickUnconfirmed(_nativeRef: Long, screenX: Float, screenY: Float, high: Boolean): Boolean

        override fun onDoubleClick(screenX: Float, screenY: Float, high: Boolean): Boolean {
            assert(!destroyed.get())
            return native_onDoubleClick(nativeRef, screenX, screenY, high)
        }
        private external fun native_onDoubleClick(_nativeRef: Long, screenX: Float, screenY: Float, high: Boolean): Boolean

        override fun onLongPress(screenX: Float, screenY: Float, high: Boolean): Boolean {
            assert(!destroyed.get())
            return native_onLongPress(nativeRef, screenX, screenY, high)
        }
        private external fun native_onLongPress(_nativeRef: Long, screenX: Float, screenY: Float, high: Boolean): Boolean

        override fun onMove(deltaScreenX: Float, deltaScreenY: Float, confirmed: Boolean, doubleClick: Boolean, high: Boolean): Boolean {
            assert(!destroyed.get())
            return native_onMove(nativeRef, deltaScreenX, deltaScreenY, confirmed, doubleClick, high)
        }
        private external fun native_onMove(_nativeRef: Long, deltaScreenX: Float, deltaScreenY: Float, confirmed: Boolean, doubleClick: Boolean, high: Boolean): Boolean

        override fun onMoveComplete(high: Boolean): Boolean {
            assert(!destroyed.get())
            return native_onMoveComplete(nativeRef, high)
        }
        private external fun native_onMoveComplete(_nativeRef: Long, high: Boolean): Boolean

        override fun onTouch(screenX: Float, screenY: Float, high: Boolean): Boolean {
            assert(!destroyed.get())
            return native_onTouch(nativeRef, screenX, screenY, high)
        }
        private external fun native_onTouch(_nativeRef: Long, screenX: Float, screenY: Float, high: Boolean): Boolean

        override fun onTwoFingerClick(doubleTouchPointer: ArrayList<Float>, high: Boolean): Boolean {
            assert(!destroyed.get())
            return native_onTwoFingerClick(nativeRef, doubleTouchPointer, high)
        }
        private external fun native_onTwoFingerClick(_nativeRef: Long, doubleTouchPointer: ArrayList<Float>, high: Boolean): Boolean

        override fun onTwoFingerMove(posScreenOld: ArrayList<Float>, posScreenNew: ArrayList<Float>, high: Boolean): Boolean {
            assert(!destroyed.get())
            return native_onTwoFingerMove(nativeRef, posScreenOld, posScreenNew, high)
        }
        private external fun native_onTwoFingerMove(_nativeRef: Long, posScreenOld: ArrayList<Float>, posScreenNew: ArrayList<Float>, high: Boolean): Boolean
    }
}
