/*
 * Lets the renderer ask how the scale bar should be measured and report each new result back. It
 * supplies the unit configuration, the screen's pixels per inch and the target bar width as a
 * fraction of screen width, and onScaleChanged receives each ScaleInfo. A Java subclass can be
 * registered through MapViewRenderer.addScaleDelegate. The nested CppProxy instead wraps a native
 * implementation and forwards each of the four methods to a native counterpart with its stored
 * handle. As with the other proxies, that handle is released at most once, through
 * _djinni_private_destroy or finalize.
 */
package ch.ubique.ubmapengine.shared.map;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Delegate for monitoring the scale of the MapView.
 */
 public abstract class MapViewRendererScaleDelegate {

    /**
     * Returns a ScaleUnitConfiguration, which bundles a meters-to-unit float with an int factor
     * and divisor for a larger unit.
     */
    public abstract ScaleUnitConfiguration getUnitConfiguration();

    /**
     * @return the pixels per inch setting of screen
     */
    public abstract float getPixelsPerInch();

    /**
     * @return the ratio at which the width of the scale bar in proportion to the screen width
     */
    public abstract float getTargetWidthRatio();

    /**
     * Receives a ScaleInfo with five int values; the proxy passes the object reference to native
     * code without copying it in Java.
     */
    public abstract void onScaleChanged(ScaleInfo scaleInfo);

    public static final class CppProxy extends MapViewRendererScaleDelegate
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused at construction, so the four forwarding calls never send
            // zero to native code.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // Only the first caller sees false, so nativeDestroy cannot run twice even if finalize
            // follows an explicit destroy.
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
        public float getPixelsPerInch()
        {
            return native_getPixelsPerInch(this.nativeRef);
        }
        private native float native_getPixelsPerInch(long _nativeRef);

        @Override
        public float getTargetWidthRatio()
        {
            return native_getTargetWidthRatio(this.nativeRef);
        }
        private native float native_getTargetWidthRatio(long _nativeRef);

        @Override
        public ScaleUnitConfiguration getUnitConfiguration()
        {
            return native_getUnitConfiguration(this.nativeRef);
        }
        private native ScaleUnitConfiguration native_getUnitConfiguration(long _nativeRef);

        @Override
        public void onScaleChanged(ScaleInfo scaleInfo)
        {
            native_onScaleChanged(this.nativeRef, scaleInfo);
        }
        private native void native_onScaleChanged(long _nativeRef, ScaleInfo scaleInfo);
    }
}
