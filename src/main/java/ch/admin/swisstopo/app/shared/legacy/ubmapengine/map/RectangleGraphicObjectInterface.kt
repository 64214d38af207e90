/*
 * Declares the native-backed operations for a textured rectangle: drawing it, setting a texture
 * count, loading and removing textures through a renderer, setting its frame with texture bounds,
 * and choosing a filter. CppProxy implements each operation the same way. It asserts that the
 * proxy is not marked destroyed, then calls a private external function that takes the stored
 * native handle first and the Kotlin arguments after it. The proxy holds no other state, and its
 * constructor registers it with NativeObjectManager together with that handle.
 */
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

import com.snapchat.djinni.NativeObjectManager
import java.util.concurrent.atomic.AtomicBoolean

abstract class RectangleGraphicObjectInterface {

    abstract fun render(context: RenderingContext, mvpMatrix: Long)

    abstract fun setTextureCount(count: Int)

    /**
     * The object is passed in again explicitly as sharedPtrToThis, alongside the renderer and a
     * map of TextureHolder values keyed by Int.
     */
    abstract fun loadTextures(
        renderer: MapViewRenderer,
        sharedPtrToThis: RectangleGraphicObjectInterface,
        textureHolders: HashMap<Int, TextureHolder>
    )

    /**
     * All eight floats reach native_setFrame unchanged and in this order, with no validation on
     * the Kotlin side.
     */
    abstract fun setFrame(originX: Float, originY: Float, width: Float, height: Float, textureMinX: Float, textureMinY: Float, textureMaxX: Float, textureMaxY: Float)
    abstract fun setMagFilter(filter: SamplingMinMagFilter)

    abstract fun removeTextures(renderer: MapViewRenderer, sharedPtrToThis: RectangleGraphicObjectInterface)

    /**
     * The constructor is private, so no other Kotlin code can build a proxy from a raw handle.
     */
    class CppProxy private constructor(private val nativeRef: Long) : RectangleGraphicObjectInterface() {
        private val destroyed = AtomicBoolean(false)
        init {
            // A zero handle throws here, before registration, so a constructed proxy never carries
            // a zero nativeRef.
            if (nativeRef == 0L) throw IllegalStateException("nativeRef is zero")
            NativeObjectManager.register(this, nativeRef)
        }
        companion object {
            /**
             * It takes only a handle and no instance, so it can be called with a handle when no
             * proxy is at hand.
             */
            @JvmStatic external fun nativeDestroy(nativeRef: Long)
        }

        override fun render(context: RenderingContext, mvpMatrix: Long) {
            // This check runs only when JVM assertions are enabled; otherwise the call reaches
            // native code whatever the destroyed flag holds.
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_render(this.nativeRef, context, mvpMatrix)
        }

        override fun setTextureCount(count: Int) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_setTextureCount(this.nativeRef, count)
        }

        override fun loadTextures(
            renderer: MapViewRenderer,
            sharedPtrToThis: RectangleGraphicObjectInterface,
            textureHolders: HashMap<Int, TextureHolder>
        ) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_loadTextures(this.nativeRef, renderer, sharedPtrToThis, textureHolders)
        }

        override fun setFrame(
            originX: Float,
            originY: Float,
            width: Float,
            height: Float,
            textureMinX: Float,
            textureMinY: Float,
            textureMaxX: Float,
            textureMaxY: Float
        ) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_setFrame(this.nativeRef, originX, originY, width, height, textureMinX, textureMinY, textureMaxX, textureMaxY)
        }

        override fun setMagFilter(filter: SamplingMinMagFilter) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_setMagFilter(this.nativeRef, filter)
        }

        override fun removeTextures(renderer: MapViewRenderer, sharedPtrToThis: RectangleGraphicObjectInterface) {
            assert(!destroyed.get()) { "trying to use a destroyed object" }
            native_removeTextures(this.nativeRef, renderer, sharedPtrToThis)
        }

        private external fun native_render(_nativeRef: Long, context: RenderingContext, mvpMatrix: Long)

        private external fun native_setTextureCount(_nativeRef: Long, count: Int)

        private external fun native_loadTextures(_nativeRef: Long, renderer: MapViewRenderer, sharedPtrToThis: RectangleGraphicObjectInterface, textureHolders: HashMap<Int, TextureHolder>)

        private external fun native_setFrame(_nativeRef: Long, originX: Float, originY: Float, width: Float, height: Float, textureMinX: Float, textureMinY: Float, textureMaxX: Float, textureMaxY: Float)

        private external fun native_setMagFilter(_nativeRef: Long, filter: SamplingMinMagFilter)

        private external fun native_removeTextures(_nativeRef: Long, renderer: MapViewRenderer, sharedPtrToThis: RectangleGraphicObjectInterface)
    }
}
