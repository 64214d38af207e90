/*
 * Abstract factory that builds line, polygon and rectangle graphic objects from map coordinates or
 * float geometry plus a shader. CppProxy implements each method by asserting it is not marked
 * destroyed. It then forwards the stored handle and all arguments, unchanged and in order, to a
 * matching private native function. The handle must be nonzero and is registered with Djinni's
 * NativeObjectManager. Every result is nullable, so callers must check it.
 */
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

import com.snapchat.djinni.NativeObjectManager
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

abstract class GraphicObjectFactory {
    /**
     * Elements of the coordinate list may be null, as its type allows, and the list is passed on
     * without filtering.
     */
    abstract fun createLine(
        lineCoordinates: ArrayList<MapCoordinate?>,
        isDashed: Boolean,
        lineShader: LegacyLineShaderProgramInterface
    ): LineGraphicObjectInterface?

    abstract fun createPolygon(
        polygonCoordinates: ArrayList<MapCoordinate?>,
        holes: ArrayList<ArrayList<MapCoordinate?>?>,
        shader: LegacyShaderProgramInterface,
        allIsConvex: Boolean
    ): PolygonGraphicObjectInterface?

    abstract fun createRectangle(
        originX: Float,
        originY: Float,
        width: Float,
        height: Float,
        textureMinX: Float,
        textureMinY: Float,
        textureMaxX: Float,
        textureMaxY: Float,
        shader: LegacyShaderProgramInterface
    ): RectangleGraphicObjectInterface?

    class CppProxy private constructor(private val nativeRef: Long) :
        GraphicObjectFactory() {
        // Each public method asserts that this flag is false before it uses nativeRef.
        private val destroyed = AtomicBoolean(false)
        init {
            // A zero handle throws IllegalStateException here, before registration, so a
            // constructed proxy never holds a zero handle.
            check(nativeRef != 0L) { "nativeRef is zero" }
            NativeObjectManager.register(this, nativeRef)
        }

        override fun createLine(
            lineCoordinates: ArrayList<MapCoordinate?>,
            isDashed: Boolean,
            lineShader: LegacyLineShaderProgramInterface
        ): LineGraphicObjectInterface? {
            assert(!destroyed.get())
            return native_createLine(nativeRef, lineCoordinates, isDashed, lineShader)
        }

        // holes is a list of coordinate lists, and each of them may be null. It goes to native
        // code together with the outer coordinates and allIsConvex.
        override fun createPolygon(
            polygonCoordinates: ArrayList<MapCoordinate?>,
            holes: ArrayList<ArrayList<MapCoordinate?>?>,
            shader: LegacyShaderProgramInterface,
            allIsConvex: Boolean
        ): PolygonGraphicObjectInterface? {
            assert(!destroyed.get())
            return native_createPolygon(
                nativeRef,
                polygonCoordinates,
                holes,
                shader,
                allIsConvex
            )
        }

        // The nine floats are forwarded in their declared order, so swapped texture minimum and
        // maximum values at a call site are not caught here.
        override fun createRectangle(
            originX: Float,
            originY: Float,
            width: Float,
            height: Float,
            textureMinX: Float,
            textureMinY: Float,
            textureMaxX: Float,
            textureMaxY: Float,
            shader: LegacyShaderProgramInterface
        ): RectangleGraphicObjectInterface? {
            assert(!destroyed.get())
            return native_createRectangle(
                nativeRef,
                originX,
                originY,
                width,
                height,
                textureMinX,
                textureMinY,
                textureMaxX,
                textureMaxY,
                shader
            )
        }
        // Each native function takes the handle as its first argument, so every call reaches the
        // native instance that this proxy was built with.
        private external fun native_createLine(
            _nativeRef: Long,
            lineCoordinates: ArrayList<MapCoordinate?>,
            isDashed: Boolean,
            lineShader: LegacyLineShaderProgramInterface
        ): LineGraphicObjectInterface?

        private external fun native_createPolygon(
            _nativeRef: Long,
            polygonCoordinates: ArrayList<MapCoordinate?>,
            holes: ArrayList<ArrayList<MapCoordinate?>?>,
            shader: LegacyShaderProgramInterface,
            allIsConvex: Boolean
        ): PolygonGraphicObjectInterface?

        private external fun native_createRectangle(
            _nativeRef: Long,
            originX: Float,
            originY: Float,
            width: Float,
            height: Float,
            textureMinX: Float,
            textureMinY: Float,
            textureMaxX: Float,
            textureMaxY: Float,
            shader: LegacyShaderProgramInterface
        ): RectangleGraphicObjectInterface?
        companion object {
            // It is static and takes a handle, so it can release the native object without a live
            // proxy instance.
            @JvmStatic
            external fun nativeDestroy(nativeRef: Long)
        }
    }
}
