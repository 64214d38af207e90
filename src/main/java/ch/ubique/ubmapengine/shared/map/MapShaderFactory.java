/*
 * Supplies the renderer with alpha, color-line and color shader objects through three abstract
 * factory methods. The nested CppProxy wraps a native implementation. Each of its methods passes
 * the stored native handle to a matching native method and returns that method's result. Each
 * proxy owns one handle, which _djinni_private_destroy releases once, whether it is called
 * directly or from finalize at garbage collection.
 */
package ch.ubique.ubmapengine.shared.map;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Factory to create the proper shaders depending on the platform implementation.
 */
 public abstract class MapShaderFactory {
    public abstract AlphaShaderInterface createAlphaShader();

    public abstract ColorLineShaderInterface createColorLineShader();

    public abstract ColorShaderInterface createColorShader();

    public static final class CppProxy extends MapShaderFactory
    {
        /**
         * Nonzero native handle fixed at construction; every forwarding method passes it as the
         * first argument.
         */
        private final long nativeRef;
        /**
         * Starts false and is set to true by the first destroy call, so nativeDestroy runs at most
         * once per proxy.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected before any field is set, so no proxy exists whose calls
            // would pass zero to native code.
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
        public AlphaShaderInterface createAlphaShader()
        {
            return native_createAlphaShader(this.nativeRef);
        }
        private native AlphaShaderInterface native_createAlphaShader(long _nativeRef);

        @Override
        public ColorLineShaderInterface createColorLineShader()
        {
            return native_createColorLineShader(this.nativeRef);
        }
        private native ColorLineShaderInterface native_createColorLineShader(long _nativeRef);

        @Override
        public ColorShaderInterface createColorShader()
        {
            return native_createColorShader(this.nativeRef);
        }
        private native ColorShaderInterface native_createColorShader(long _nativeRef);
    }
}
