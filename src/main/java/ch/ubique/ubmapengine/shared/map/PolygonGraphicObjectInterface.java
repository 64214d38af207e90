/*
 * Draws a polygon through a single render call, which takes the RenderingContext to draw into and
 * a long paramHandle. CppProxy forwards that call to native code with its nonzero handle and
 * releases the handle at most once, from _djinni_private_destroy or finalize.
 */
package ch.ubique.ubmapengine.shared.map;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Graphic object for a polygon that is rendered with a RenderingContext.
 */
 public abstract class PolygonGraphicObjectInterface {
    /**
     * paramHandle is a raw long passed through unchanged; Java never interprets it.
     */
    public abstract void render(RenderingContext renderingContext, long paramHandle);

    public static final class CppProxy extends PolygonGraphicObjectInterface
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
            // getAndSet lets only the first destroy call, explicit or from finalize, free the
            // native polygon.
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
        public void render(RenderingContext renderingContext, long paramHandle)
        {
            native_render(this.nativeRef, renderingContext, paramHandle);
        }
        private native void native_render(long _nativeRef, RenderingContext renderingContext, long paramHandle);
    }
}
