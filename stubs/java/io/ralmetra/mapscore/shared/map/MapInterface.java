// Stand-in for the absent map engine: a 2D map: its camera, its touch handler, its scheduler and its layers in drawing order.
package io.ralmetra.mapscore.shared.map;

import io.ralmetra.mapscore.shared.map.camera.MapCamera2d;
import io.ralmetra.mapscore.shared.map.controls.TouchHandlerInterface;
import io.ralmetra.mapscore.shared.map.coordinates.RectCoord;
import io.ralmetra.mapscore.shared.map.scheduling.SchedulerInterface;
import java.util.ArrayList;

public abstract class MapInterface {
    public abstract MapCamera2d getCamera();

    public abstract TouchHandlerInterface getTouchHandler();

    public abstract SchedulerInterface getScheduler();

    public abstract void addLayer(LayerInterface layer);

    /** The index orders the layers: lower indices are drawn first. */
    public abstract void insertLayerAt(LayerInterface layer, int atIndex);

    public abstract void removeLayer(LayerInterface layer);

    public abstract ArrayList<LayerInterface> getLayers();

    public abstract void setViewportSize(int width, int height);

    public abstract void invalidate();

    public abstract void forceReload();

    public abstract void drawReadyFrame(RectCoord bounds, float paddingPc, float timeout, MapReadyCallbackInterface callbacks);

    /** pixelsPerInch: of the screen; onInvalidate: asks the view to draw again. */
    public static MapInterface create(float pixelsPerInch, Runnable onInvalidate) {
        return new DefaultMap(pixelsPerInch, onInvalidate);
    }
}
