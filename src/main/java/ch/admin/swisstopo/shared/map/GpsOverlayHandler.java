/*
 * Feeds position, heading, mode and display flags into a native GPS overlay. Each abstract setter
 * is implemented by CppProxy, which forwards the value with its native handle to a matching
 * private native method. The proxy owns that handle and releases the native object at most once,
 * through _djinni_private_destroy or finalization.
 */
package ch.admin.swisstopo.shared.map;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class GpsOverlayHandler {
    public abstract void setHeading(float heading);
    /**
     * Easting, northing and accuracy go as three separate doubles rather than as an
     * Lv95Coordinate, and they reach native code unchanged.
     */
    public abstract void setPosition(double easting, double northing, double accuracy);
    /**
     * The GpsMode enum value itself is passed to native code; no mapping happens in Java.
     */
    public abstract void setMode(GpsMode mode);
    public abstract void setFocusedMode(boolean isFocused);
    public abstract void setFresh(boolean isFresh);
    public abstract void setAllowsZoom(boolean allowsZoom);

    public static final class CppProxy extends GpsOverlayHandler {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        /**
         * Private, so Java code outside this class cannot create a proxy; a zero handle is refused
         * with a RuntimeException.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef == 0L) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy() {
            // getAndSet lets only the first caller, whether explicit or from finalize, release the
            // native object.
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
        public void setHeading(float heading) {
            native_setHeading(nativeRef, heading);
        }

        @Override
        public void setPosition(double easting, double northing, double accuracy) {
            native_setPosition(nativeRef, easting, northing, accuracy);
        }

        @Override
        public void setMode(GpsMode mode) {
            native_setMode(nativeRef, mode);
        }

        @Override
        public void setFocusedMode(boolean isFocused) {
            native_setFocusedMode(nativeRef, isFocused);
        }

        @Override
        public void setFresh(boolean isFresh) {
            native_setFresh(nativeRef, isFresh);
        }

        @Override
        public void setAllowsZoom(boolean allowsZoom) {
            native_setAllowsZoom(nativeRef, allowsZoom);
        }

        private native void nativeDestroy(long nativeRef);

        private native void native_setHeading(long nativeRef, float heading);

        private native void native_setPosition(long nativeRef, double easting, double northing, double accuracy);

        private native void native_setMode(long nativeRef, GpsMode mode);

        private native void native_setFocusedMode(long nativeRef, boolean isFocused);

        private native void native_setFresh(long nativeRef, boolean isFresh);

        private native void native_setAllowsZoom(long nativeRef, boolean allowsZoom);
    }
}
