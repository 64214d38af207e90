/*
 * Abstracts the graphics state a frame is drawn against. It covers a surface-created hook,
 * clearing to an RGBA color, the viewport size, a scissor rectangle, and getSelf, which yields a
 * RenderingContext reference. MapViewRenderer.create receives one instance, and the render methods
 * of the graphic objects take one as their first argument. This lets a Java subclass or a
 * native-backed CppProxy serve both. CppProxy forwards every call to a native method with its
 * nonzero handle and releases the handle at most once.
 */
package ch.ubique.ubmapengine.shared.map;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The rendering context maintains the environment state of the selected graphics context.
 */
 public abstract class RenderingContext {
    public abstract void onSurfaceCreated();

    /**
     * The four floats r, g, b and a are forwarded as given, with no clamping in Java.
     */
    public abstract void clearWithColor(float r, float g, float b, float a);

    /**
     * Takes only width and height; no origin is passed, so any offset is left to the
     * implementation.
     */
    public abstract void setViewport(int width, int height);

    /**
     * Clamp the drawn buffer to the specified screen coordinates
     */
    public abstract void applyScissorRect(ScissorRect rect);
    
    /** return itself */
    public abstract RenderingContext getSelf();

    public static final class CppProxy extends RenderingContext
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
        public void applyScissorRect(ScissorRect rect)
        {
            native_applyScissorRect(this.nativeRef, rect);
        }
        private native void native_applyScissorRect(long _nativeRef, ScissorRect rect);

        @Override
        public void clearWithColor(float r, float g, float b, float a)
        {
            native_clearWithColor(this.nativeRef, r, g, b, a);
        }
        private native void native_clearWithColor(long _nativeRef, float r, float g, float b, float a);

        @Override
        public RenderingContext getSelf()
        {
            // Returns the object produced by native_getSelf; the proxy does not return this from
            // Java.
            return native_getSelf(this.nativeRef);
        }
        private native RenderingContext native_getSelf(long _nativeRef);

        @Override
        public void onSurfaceCreated()
        {
            native_onSurfaceCreated(this.nativeRef);
        }
        private native void native_onSurfaceCreated(long _nativeRef);

        @Override
        public void setViewport(int width, int height)
        {
            native_setViewport(this.nativeRef, width, height);
        }
        private native void native_setViewport(long _nativeRef, int width, int height);
    }
}
