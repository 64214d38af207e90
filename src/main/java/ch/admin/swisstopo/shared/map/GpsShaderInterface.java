/*
 * Wraps a native shader that can take an RGBA color and be viewed as a ShaderProgramInterface.
 * CppProxy forwards both calls with its native handle and releases the native object at most once.
 */
package ch.admin.swisstopo.shared.map;

import ch.ubique.ubmapengine.shared.map.ShaderProgramInterface;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class GpsShaderInterface {
    /**
     * The caller passes a GpsShaderInterface as self, so native code receives that Java object
     * alongside the proxy's own handle when it produces the ShaderProgramInterface.
     */
    public abstract ShaderProgramInterface asShaderProgramInterface(GpsShaderInterface self);
    /**
     * Four floats in red, green, blue, alpha order; no clamping happens on the Java side.
     */
    public abstract void setColor(float red, float green, float blue, float alpha);

    public static final class CppProxy extends GpsShaderInterface {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        /**
         * A zero handle is refused with a RuntimeException, so every proxy holds a non-zero one.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef == 0L) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy() {
            if (!destroyed.getAndSet(true)) {
                nativeDestroy(nativeRef);
            }
        }

        @Override
        public void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public ShaderProgramInterface asShaderProgramInterface(GpsShaderInterface self) {
            return native_asShaderProgramInterface(nativeRef, self);
        }

        @Override
        public void setColor(float red, float green, float blue, float alpha) {
            native_setColor(nativeRef, red, green, blue, alpha);
        }

        private native void nativeDestroy(long nativeRef);

        private native ShaderProgramInterface native_asShaderProgramInterface(long nativeRef, GpsShaderInterface self);

        private native void native_setColor(long nativeRef, float red, float green, float blue, float alpha);
    }
}
