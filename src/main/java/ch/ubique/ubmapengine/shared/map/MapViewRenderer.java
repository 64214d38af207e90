/*
 * Declares the controls of the map renderer: surface setup and per-frame drawing, pause and
 * resume, camera position, zoom and rotation, view bounds and padding, touch and wheel input,
 * scale-delegate registration, and the bodies of a loader thread and a timer thread. The static
 * create and createWithOpengl methods are the only construction paths shown, and both hand their
 * arguments to native factories in CppProxy. CppProxy implements every abstract method by calling
 * a native method with its nonzero handle. It releases that handle at most once, through
 * _djinni_private_destroy or finalize.
 */
package ch.ubique.ubmapengine.shared.map;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Main controller interface for the map renderer.
 */
 public abstract class MapViewRenderer {

    public abstract void onSurfaceCreated();

    abstract public void resetPositionInitialization();

    /**
     * Method that should be called if the Map View size changes
     * 
     * @param width
     *            The width of the resulting surface.
     * @param height
     *            The height of the resulting surface.
     */
    public abstract void onSurfaceChanged(int width, int height);

    /**
     * Renders a frame of the map view.
     */
    public abstract void onDrawFrame();

    public abstract void doPause();

    /**
     * Method that should be called before the Map view should be shown to user.
     */
    public abstract void setResumed();

    /**
     * Returns the position and zoom of the map
     */
    public abstract MapPosition getPosZoom();

    /**
     * Method that sets the map to certain zoom/position
     */
    public abstract void initPosZoom(float x, float y, float zoomLevel);

    /**
     * The ErrorManager reference is passed to native code as is; this class keeps no Java field
     * for it.
     */
    public abstract void setErrorManager(ErrorManager errorManager);

    /**
     * The rectangle is given as an int origin plus an int width and height. Padding for each edge
     * has its own setter below rather than being part of this call.
     */
    public abstract void setBounds(int x, int y, int width, int height);

    public abstract void setBoundsPaddingLeft(int paddingLeft);

    public abstract void setBoundsPaddingTop(int paddingTop);

    public abstract void setBoundsPaddingRight(int paddingRight);

    public abstract void setBoundsPaddingBottom(int paddingBottom);

    public abstract void reloadOverlays();

    public abstract void invalidateScale();

    /**
     * Takes a target coordinate and zoom; setCenterAndAngle takes the same two plus an angle.
     */
    abstract public void zoomToPosition(MapCoordinate mapCoordinate, float zoom);

    abstract public void setCenterAndAngle(MapCoordinate mapCoordinate, float zoom, float angle);

    /**
     * called whenever a touch event takes place in the MapView
     */
    public abstract void onTouchEvent(TouchEvent event);

    /**
     * will rotate the map to north
     */
    abstract public void rotateToNorth();

    /**
     * altKeyModifier is a float, not a boolean, so any numeric value the caller passes reaches
     * native code unchanged.
     */
    abstract public void onWheelScroll(float deltaX, float deltaY, float altKeyModifier);

    /**
     * register a MapViewRendererScaleDelegate with the map
     */
    abstract public void addScaleDelegate(TiledOverlayConfig secondaryConfig,
                                          MapViewRendererScaleDelegate scaleDelegate);

    /**
     * remove the registered MapViewRendererScaleDelegate
     */
    abstract public void removeScaleDelegate();

    /**
     * Called within the loader thread to load the resources needed by the map.
     */
    public abstract boolean runLoaderThread();

    /**
     * Runs the internal timer loop.
     */
    public abstract boolean runTimerThread();

    /**
     * Lets the caller supply its own graphic-object factory, shader factory and rendering context,
     * so Java subclasses of MapShaderFactory or RenderingContext can back the native renderer. The
     * result is whatever CppProxy.create returns.
     */
    public static MapViewRenderer create(ch.ubique.ubmapengine.shared.map.MapViewRendererDelegate mapContextDelegate, ch.ubique.ubmapengine.shared.map.GraphicObjectFactory graphicObjectFactory, ch.ubique.ubmapengine.shared.map.MapShaderFactory mapShaderFactory, ch.ubique.ubmapengine.shared.map.RenderingContext renderingContext, MapConfig mapConfig, float displayDensity)
    {
        return CppProxy.create(mapContextDelegate, graphicObjectFactory, mapShaderFactory, renderingContext, mapConfig, displayDensity);
    }

    /**
     * Takes no graphic-object factory, shader factory or rendering context, only the delegate,
     * config and display density. The object again comes from the native factory.
     */
    public static MapViewRenderer createWithOpengl(ch.ubique.ubmapengine.shared.map.MapViewRendererDelegate mapContextDelegate, MapConfig mapConfig, float displayDensity)
    {
        return CppProxy.createWithOpengl(mapContextDelegate, mapConfig, displayDensity);
    }

    public static final class CppProxy extends MapViewRenderer
    {
        /**
         * Handle of the native renderer; each overridden method passes it as the first argument of
         * its native call.
         */
        private final long nativeRef;
        /**
         * Records whether the native renderer has already been released for this proxy.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Rejecting zero here means none of the forwarding methods has to check the handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet atomically returns the old value and stores true. If an explicit destroy
            // and finalize race, only the call that sees false reaches nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Fallback release at garbage collection. If _djinni_private_destroy already ran, the flag
         * makes this call skip nativeDestroy before the superclass finalizer runs.
         */
        @Override
        public void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void addScaleDelegate(TiledOverlayConfig secondaryConfig, MapViewRendererScaleDelegate scaleDelegate)
        {
            // Both arguments go in one native call; the delegate may be a Java subclass of
            // MapViewRendererScaleDelegate or its CppProxy.
            native_addScaleDelegate(this.nativeRef, secondaryConfig, scaleDelegate);
        }
        private native void native_addScaleDelegate(long _nativeRef, TiledOverlayConfig secondaryConfig, MapViewRendererScaleDelegate scaleDelegate);

        @Override
        public void doPause()
        {
            native_doPause(this.nativeRef);
        }
        private native void native_doPause(long _nativeRef);

        @Override
        public MapPosition getPosZoom()
        {
            // Returns the MapPosition produced by the native call; nothing is cached on the Java
            // side, so each call crosses into native code.
            return native_getPosZoom(this.nativeRef);
        }
        private native MapPosition native_getPosZoom(long _nativeRef);

        @Override
        public void initPosZoom(float x, float y, float zoomLevel)
        {
            // x, y and zoomLevel are passed unchanged; no range check happens in Java.
            native_initPosZoom(this.nativeRef, x, y, zoomLevel);
        }
        private native void native_initPosZoom(long _nativeRef, float x, float y, float zoomLevel);

        @Override
        public void invalidateScale()
        {
            native_invalidateScale(this.nativeRef);
        }
        private native void native_invalidateScale(long _nativeRef);

        @Override
        public void onDrawFrame()
        {
            // Adds no Java work beyond the native call, so each frame costs one JNI transition
            // here.
            native_onDrawFrame(this.nativeRef);
        }
        private native void native_onDrawFrame(long _nativeRef);

        @Override
        public void onSurfaceChanged(int width, int height)
        {
            native_onSurfaceChanged(this.nativeRef, width, height);
        }
        private native void native_onSurfaceChanged(long _nativeRef, int width, int height);

        @Override
        public void onSurfaceCreated()
        {
            native_onSurfaceCreated(this.nativeRef);
        }
        private native void native_onSurfaceCreated(long _nativeRef);

        @Override
        public void onTouchEvent(TouchEvent event)
        {
            // The TouchEvent object is handed to native code as a reference; Java neither copies
            // nor inspects it.
            native_onTouchEvent(this.nativeRef, event);
        }
        private native void native_onTouchEvent(long _nativeRef, TouchEvent event);

        @Override
        public void onWheelScroll(float deltaX, float deltaY, float altKeyModifier)
        {
            // All three floats, including altKeyModifier, are forwarded without conversion.
            native_onWheelScroll(this.nativeRef, deltaX, deltaY, altKeyModifier);
        }
        private native void native_onWheelScroll(long _nativeRef, float deltaX, float deltaY, float altKeyModifier);

        @Override
        public void reloadOverlays()
        {
            native_reloadOverlays(this.nativeRef);
        }
        private native void native_reloadOverlays(long _nativeRef);

        @Override
        public void removeScaleDelegate()
        {
            native_removeScaleDelegate(this.nativeRef);
        }
        private native void native_removeScaleDelegate(long _nativeRef);

        @Override
        public void resetPositionInitialization()
        {
            native_resetPositionInitialization(this.nativeRef);
        }
        private native void native_resetPositionInitialization(long _nativeRef);

        @Override
        public void rotateToNorth()
        {
            native_rotateToNorth(this.nativeRef);
        }
        private native void native_rotateToNorth(long _nativeRef);

        @Override
        public boolean runLoaderThread()
        {
            // The boolean comes straight from the native loader body. The Java side does not loop
            // or interpret it, so any thread driving this method must act on the returned value
            // itself.
            return native_runLoaderThread(this.nativeRef);
        }
        private native boolean native_runLoaderThread(long _nativeRef);

        @Override
        public boolean runTimerThread()
        {
            // Same pattern as runLoaderThread: one native call per invocation, with the boolean
            // returned unchanged.
            return native_runTimerThread(this.nativeRef);
        }
        private native boolean native_runTimerThread(long _nativeRef);

        @Override
        public void setBounds(int x, int y, int width, int height)
        {
            // The four ints go to native code without validation, so negative or zero sizes are
            // not caught in Java.
            native_setBounds(this.nativeRef, x, y, width, height);
        }
        private native void native_setBounds(long _nativeRef, int x, int y, int width, int height);

        @Override
        public void setBoundsPaddingBottom(int paddingBottom)
        {
            native_setBoundsPaddingBottom(this.nativeRef, paddingBottom);
        }
        private native void native_setBoundsPaddingBottom(long _nativeRef, int paddingBottom);

        @Override
        public void setBoundsPaddingLeft(int paddingLeft)
        {
            native_setBoundsPaddingLeft(this.nativeRef, paddingLeft);
        }
        private native void native_setBoundsPaddingLeft(long _nativeRef, int paddingLeft);

        @Override
        public void setBoundsPaddingRight(int paddingRight)
        {
            native_setBoundsPaddingRight(this.nativeRef, paddingRight);
        }
        private native void native_setBoundsPaddingRight(long _nativeRef, int paddingRight);

        @Override
        public void setBoundsPaddingTop(int paddingTop)
        {
            native_setBoundsPaddingTop(this.nativeRef, paddingTop);
        }
        private native void native_setBoundsPaddingTop(long _nativeRef, int paddingTop);

        @Override
        public void setCenterAndAngle(MapCoordinate mapCoordinate, float zoom, float angle)
        {
            // Same forwarding as zoomToPosition, with the angle passed as a third value.
            native_setCenterAndAngle(this.nativeRef, mapCoordinate, zoom, angle);
        }
        private native void native_setCenterAndAngle(long _nativeRef, MapCoordinate mapCoordinate, float zoom, float angle);

        @Override
        public void setErrorManager(ErrorManager errorManager)
        {
            native_setErrorManager(this.nativeRef, errorManager);
        }
        private native void native_setErrorManager(long _nativeRef, ErrorManager errorManager);

        @Override
        public void setResumed()
        {
            native_setResumed(this.nativeRef);
        }
        private native void native_setResumed(long _nativeRef);

        @Override
        public void zoomToPosition(MapCoordinate mapCoordinate, float zoom)
        {
            // Coordinate and zoom are forwarded as given; Java applies no clamping.
            native_zoomToPosition(this.nativeRef, mapCoordinate, zoom);
        }
        private native void native_zoomToPosition(long _nativeRef, MapCoordinate mapCoordinate, float zoom);

        /**
         * Static native method, so it takes no handle. It builds the renderer from the supplied
         * factories and returns it as a Java MapViewRenderer.
         */
        public static native MapViewRenderer create(ch.ubique.ubmapengine.shared.map.MapViewRendererDelegate mapContextDelegate, ch.ubique.ubmapengine.shared.map.GraphicObjectFactory graphicObjectFactory, ch.ubique.ubmapengine.shared.map.MapShaderFactory mapShaderFactory, ch.ubique.ubmapengine.shared.map.RenderingContext renderingContext, MapConfig mapConfig, float displayDensity);
        /**
         * Static native counterpart used by createWithOpengl; like create, it needs no existing
         * proxy.
         */
        public static native MapViewRenderer createWithOpengl(ch.ubique.ubmapengine.shared.map.MapViewRendererDelegate mapContextDelegate, MapConfig mapConfig, float displayDensity);
    }
}
