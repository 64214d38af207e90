/*
 * Controls a textured rectangle drawn on the map. setFrame sets its geometry and texture region,
 * and textures are attached from a map of integer keys to TextureHolder objects and later removed.
 * Texture count and magnification filter configure sampling, and render draws the rectangle with a
 * given RenderingContext. loadTextures and removeTextures take the renderer and a rectangle object
 * as explicit arguments besides the receiver. CppProxy forwards each method to a native
 * counterpart with its handle and frees that handle at most once.
 */
package ch.ubique.ubmapengine.shared.map;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Graphic object for a textured rectangle that is rendered with a RenderingContext.
 */
 public abstract class RectangleGraphicObjectInterface {
    /**
     * Sets the frame
     */
    abstract public void setFrame(float mapX, float mapY, float mapWidth, float mapHeight, float texX, float texY, float texWidth, float texHeight);

    /**
     * Loads the textures belonging to this frame.
     */
    public abstract void loadTextures(MapViewRenderer mapViewRenderer, RectangleGraphicObjectInterface rectangleGraphicObjectInterface, HashMap<Integer, TextureHolder> textures);

    /**
     * Counterpart to loadTextures: it takes the same renderer and rectangle arguments but no
     * texture map.
     */
    public abstract void removeTextures(MapViewRenderer mapViewRenderer, RectangleGraphicObjectInterface rectangleGraphicObjectInterface);

    public abstract void render(RenderingContext renderingContext, long paramHandle);

    /**
     * Takes one of the two SamplingMinMagFilter values, LINEAR or NEAREST.
     */
    public abstract void setMagFilter(SamplingMinMagFilter filter);

    /**
     * textureCount is an int passed unchanged; Java does not compare it with the size of the map
     * given to loadTextures.
     */
    public abstract void setTextureCount(int textureCount);

    public static final class CppProxy extends RectangleGraphicObjectInterface
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        @Override
        public void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void loadTextures(MapViewRenderer mapViewRenderer, RectangleGraphicObjectInterface rectangleGraphicObjectInterface, HashMap<Integer, TextureHolder> textures)
        {
            // The HashMap reference itself reaches native code; Java makes no copy before the
            // call, so changes the caller makes to the map afterwards are not isolated here.
            native_loadTextures(this.nativeRef, mapViewRenderer, rectangleGraphicObjectInterface, textures);
        }
        private native void native_loadTextures(long _nativeRef, MapViewRenderer mapViewRenderer, RectangleGraphicObjectInterface rectangleGraphicObjectInterface, HashMap<Integer, TextureHolder> textures);

        @Override
        public void removeTextures(MapViewRenderer mapViewRenderer, RectangleGraphicObjectInterface rectangleGraphicObjectInterface)
        {
            native_removeTextures(this.nativeRef, mapViewRenderer, rectangleGraphicObjectInterface);
        }
        private native void native_removeTextures(long _nativeRef, MapViewRenderer mapViewRenderer, RectangleGraphicObjectInterface rectangleGraphicObjectInterface);

        @Override
        public void render(RenderingContext renderingContext, long paramHandle)
        {
            native_render(this.nativeRef, renderingContext, paramHandle);
        }
        private native void native_render(long _nativeRef, RenderingContext renderingContext, long paramHandle);

        @Override
        public void setFrame(float mapX, float mapY, float mapWidth, float mapHeight, float texX, float texY, float texWidth, float texHeight)
        {
            // Eight floats in fixed order, map position and size first and then texture position
            // and size. Swapping the two groups would feed texture coordinates in as map geometry.
            native_setFrame(this.nativeRef, mapX, mapY, mapWidth, mapHeight, texX, texY, texWidth, texHeight);
        }
        private native void native_setFrame(long _nativeRef, float mapX, float mapY, float mapWidth, float mapHeight, float texX, float texY, float texWidth, float texHeight);

        @Override
        public void setMagFilter(SamplingMinMagFilter filter)
        {
            // The enum constant is passed as an object reference; null is not checked in Java.
            native_setMagFilter(this.nativeRef, filter);
        }
        private native void native_setMagFilter(long _nativeRef, SamplingMinMagFilter filter);

        @Override
        public void setTextureCount(int textureCount)
        {
            native_setTextureCount(this.nativeRef, textureCount);
        }
        private native void native_setTextureCount(long _nativeRef, int textureCount);
    }
}
