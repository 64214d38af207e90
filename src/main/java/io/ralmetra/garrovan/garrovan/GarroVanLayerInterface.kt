/*
 * Exposes a natively implemented tour-editing map layer to Kotlin through a Djinni proxy. Three
 * static factories build the layer from a routing interface, a callback handler, two flags and a
 * duration helper, and the result is then driven through the abstract methods. CppProxy implements
 * every abstract method the same way: it asserts it is not marked destroyed, then forwards its
 * arguments, with the stored native pointer first, to a matching private external function. Kotlin
 * keeps only that pointer and the flag, so any tour, waypoint or undo state is held behind the
 * pointer.
 */
package io.ralmetra.garrovan.garrovan

import com.snapchat.djinni.NativeObjectManager
import io.ralmetra.mapscore.shared.map.LayerInterface
import java.util.concurrent.atomic.AtomicBoolean

abstract class GarroVanLayerInterface {
    companion object {
        /**
         * The three factories share one parameter list and differ only in which native function
         * they reach; every argument is nullable and the result may be null, so callers must check
         * it before use.
         */
        @JvmStatic
        external fun create(
            garroVanRoutingInterface: GarroVanRoutingInterface?,
            callbackHandler: GarroVanLayerCallbackInterface?,
            hasWaypointDeleteButton: Boolean,
            undoRedoWaypointsOnly: Boolean,
            durationHelper: DurationHelperInterface?,
        ): GarroVanLayerInterface?

        @JvmStatic
        external fun createDirectRoutingLayer(
            garroVanRoutingInterface: GarroVanRoutingInterface?,
            callbackHandler: GarroVanLayerCallbackInterface?,
            hasWaypointDeleteButton: Boolean,
            undoRedoWaypointsOnly: Boolean,
            durationHelper: DurationHelperInterface?,
        ): GarroVanLayerInterface?

        @JvmStatic
        external fun createDrawOnClickLayer(
            garroVanRoutingInterface: GarroVanRoutingInterface?,
            callbackHandler: GarroVanLayerCallbackInterface?,
            hasWaypointDeleteButton: Boolean,
            undoRedoWaypointsOnly: Boolean,
            durationHelper: DurationHelperInterface?,
        ): GarroVanLayerInterface?
    }

    /**
     * Returns the same layer as the map library's generic LayerInterface; the result is nullable.
     */
    abstract fun asLayerInterface(): LayerInterface?

    abstract fun setTourType(type: GarroVanTourType, speedFactor: Double, recompute: Boolean)

    /**
     * progress is nullable and is forwarded unchanged, so null reaches the native side as null
     * rather than being replaced by a default here.
     */
    abstract fun setScrubberPosition(progress: Double?, moveCamera: Boolean)

    abstract fun setOpacity(editingOpacity: Double, nonEditingOpacity: Double)

    abstract fun setRoutingInterface(garroVanRoutingInterface: GarroVanRoutingInterface)

    abstract fun setGarroVanAlgorithm(algorithm: GarroVanAlgorithm)

    /**
     * GarroVanRoutingInterface has a setter of the same name; this one goes only to the layer's
     * own native function, and nothing in Kotlin passes the value on to the routing interface.
     */
    abstract fun setPauseSmartRouting(pauseSmartRouting: Boolean)

    abstract fun appendWaypoint(waypoint: GarroVanTourWaypoint)

    /**
     * progress and index are forwarded together with no range check, so any bounds rule for either
     * one is applied, if at all, natively.
     */
    abstract fun insertWaypointAtProgress(progress: Double, index: Long)

    abstract fun deleteWaypoint(identifier: Long)

    /**
     * undo and redo return nothing, so whether a step was actually available cannot be seen from
     * Kotlin.
     */
    abstract fun undo()

    abstract fun redo()

    /**
     * notify is only forwarded; nothing on the Kotlin side calls the callback handler.
     */
    abstract fun resetTourToInitialUndoState(notify: Boolean)

    /**
     * updateTour and setTour take the same argument and reach separate native functions; Kotlin
     * does nothing to tell them apart.
     */
    abstract fun updateTour(tour: GarroVanTour)

    abstract fun setTour(tour: GarroVanTour)

    abstract fun reverse()

    /**
     * Nullable result, so a caller must handle the case where no tour comes back.
     */
    abstract fun getTour(): GarroVanTour?

    abstract fun setInteractive(interactive: Boolean)

    /**
     * colorHex is passed on as a plain String, with no parsing or format check here.
     */
    abstract fun setColor(colorHex: String)

    /**
     * The speed factor can also be set together with the tour type through setTourType; this
     * setter changes it alone.
     */
    abstract fun setTourSpeedFactor(speedFactor: Double)

    /**
     * Wraps one native object by its pointer; the private constructor keeps Kotlin code from
     * building a proxy around a pointer of its own.
     */
    class CppProxy private constructor(
        private val nativeRef: Long,
    ) : GarroVanLayerInterface() {
        // An AtomicBoolean, so a value set on one thread is visible to the checks in every
        // override on any other thread.
        private val destroyed = AtomicBoolean(false)

        init {
            // A zero pointer refers to no native object, so construction fails at once with
            // IllegalStateException from check rather than later inside a native call.
            check(nativeRef != 0L) { "nativeRef is zero" }
            // NativeObjectManager ties the native object's release, through the companion's
            // nativeDestroy, to this proxy becoming unreachable; registering after the zero check
            // keeps a zero pointer out of it.
            NativeObjectManager.register(this, nativeRef)
        }

        override fun asLayerInterface(): LayerInterface? {
            // Kotlin assert is evaluated only when the JVM runs with assertions enabled; in other
            // runs the call is forwarded without this check.
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            return native_asLayerInterface(nativeRef)
        }

        override fun setTourType(type: GarroVanTourType, speedFactor: Double, recompute: Boolean) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_setTourType(nativeRef, type, speedFactor, recompute)
        }

        override fun setScrubberPosition(progress: Double?, moveCamera: Boolean) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_setScrubberPosition(nativeRef, progress, moveCamera)
        }

        override fun setOpacity(editingOpacity: Double, nonEditingOpacity: Double) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_setOpacity(nativeRef, editingOpacity, nonEditingOpacity)
        }

        override fun setRoutingInterface(garroVanRoutingInterface: GarroVanRoutingInterface) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_setRoutingInterface(nativeRef, garroVanRoutingInterface)
        }

        override fun setGarroVanAlgorithm(algorithm: GarroVanAlgorithm) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_setGarroVanAlgorithm(nativeRef, algorithm)
        }

        override fun setPauseSmartRouting(pauseSmartRouting: Boolean) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_setPauseSmartRouting(nativeRef, pauseSmartRouting)
        }

        override fun appendWaypoint(waypoint: GarroVanTourWaypoint) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_appendWaypoint(nativeRef, waypoint)
        }

        override fun insertWaypointAtProgress(progress: Double, index: Long) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_insertWaypointAtProgress(nativeRef, progress, index)
        }

        override fun deleteWaypoint(identifier: Long) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_deleteWaypoint(nativeRef, identifier)
        }

        override fun undo() {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_undo(nativeRef)
        }

        override fun redo() {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_redo(nativeRef)
        }

        override fun resetTourToInitialUndoState(notify: Boolean) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_resetTourToInitialUndoState(nativeRef, notify)
        }

        override fun updateTour(tour: GarroVanTour) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_updateTour(nativeRef, tour)
        }

        override fun setTour(tour: GarroVanTour) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_setTour(nativeRef, tour)
        }

        override fun reverse() {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_reverse(nativeRef)
        }

        override fun getTour(): GarroVanTour? {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            return native_getTour(nativeRef)
        }

        override fun setInteractive(interactive: Boolean) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_setInteractive(nativeRef, interactive)
        }

        override fun setColor(colorHex: String) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_setColor(nativeRef, colorHex)
        }

        override fun setTourSpeedFactor(speedFactor: Double) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_setTourSpeedFactor(nativeRef, speedFactor)
        }

        // Each external function takes the pointer first so the native side can find its object;
        // object parameters are declared nullable even where the public methods take non-null
        // values, so non-null is enforced only by the Kotlin signatures above.
        private external fun native_asLayerInterface(_nativeRef: Long): LayerInterface?

        private external fun native_setTourType(
            _nativeRef: Long,
            type: GarroVanTourType?,
            speedFactor: Double,
            recompute: Boolean,
        )

        // progress travels as a boxed Double so that null can cross the boundary.
        private external fun native_setScrubberPosition(_nativeRef: Long, progress: Double?, moveCamera: Boolean)

        private external fun native_setOpacity(_nativeRef: Long, editingOpacity: Double, nonEditingOpacity: Double)

        private external fun native_setRoutingInterface(
            _nativeRef: Long,
            garroVanRoutingInterface: GarroVanRoutingInterface?,
        )

        private external fun native_setGarroVanAlgorithm(
            _nativeRef: Long,
            algorithm: GarroVanAlgorithm?,
        )

        private external fun native_setPauseSmartRouting(_nativeRef: Long, pauseSmartRouting: Boolean)

        private external fun native_appendWaypoint(_nativeRef: Long, waypoint: GarroVanTourWaypoint?)

        private external fun native_insertWaypointAtProgress(_nativeRef: Long, progress: Double, index: Long)

        private external fun native_deleteWaypoint(_nativeRef: Long, identifier: Long)

        private external fun native_undo(_nativeRef: Long)

        private external fun native_redo(_nativeRef: Long)

        private external fun native_resetTourToInitialUndoState(_nativeRef: Long, notify: Boolean)

        private external fun native_updateTour(_nativeRef: Long, tour: GarroVanTour?)

        private external fun native_setTour(_nativeRef: Long, tour: GarroVanTour?)

        private external fun native_reverse(_nativeRef: Long)

        private external fun native_getTour(_nativeRef: Long): GarroVanTour?

        private external fun native_setInteractive(_nativeRef: Long, interactive: Boolean)

        private external fun native_setColor(_nativeRef: Long, colorHex: String?)

        private external fun native_setTourSpeedFactor(_nativeRef: Long, speedFactor: Double)

        companion object {
            // Static so it can be called with just a pointer and no live proxy instance.
            @JvmStatic external fun nativeDestroy(nativeRef: Long)
        }
    }
}
