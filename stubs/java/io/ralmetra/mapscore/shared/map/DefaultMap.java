// Stand-in for the absent map engine: the map behind MapInterface.create.
package io.ralmetra.mapscore.shared.map;

import io.ralmetra.mapscore.shared.map.camera.MapCamera2d;
import io.ralmetra.mapscore.shared.map.controls.TouchHandlerInterface;
import io.ralmetra.mapscore.shared.map.coordinates.RectCoord;
import io.ralmetra.mapscore.shared.map.scheduling.ExecutionEnvironment;
import io.ralmetra.mapscore.shared.map.scheduling.SchedulerInterface;
import io.ralmetra.mapscore.shared.map.scheduling.TaskConfig;
import io.ralmetra.mapscore.shared.map.scheduling.TaskInterface;
import io.ralmetra.mapscore.shared.map.scheduling.TaskPriority;
import java.util.ArrayList;

/**
 * Keeps layers sorted by a parallel index list and runs the invalidate callback on each change.
 * addLayer takes one past the highest index; insertLayerAt removes the layer first and places it
 * after those with an equal index. drawReadyFrame frames the bounds, then a task handed to the
 * scheduler polls every 50 ms until the camera has a viewport or the timeout passes, and reports
 * the outcome.
 */
final class DefaultMap extends MapInterface {
    private static final long READY_POLL_MS = 50;

    private final Runnable onInvalidate;
    private final MapCamera2d camera;
    private final TouchHandlerInterface touchHandler = TouchHandlerInterface.create();
    private final SchedulerInterface scheduler = SchedulerInterface.create();
    private final ArrayList<LayerInterface> layers = new ArrayList<>();
    private final ArrayList<Integer> layerIndices = new ArrayList<>();

    DefaultMap(float pixelsPerInch, Runnable onInvalidate) {
        this.onInvalidate = onInvalidate;
        this.camera = new MapCamera2d(pixelsPerInch, this::invalidate);
    }

    @Override public MapCamera2d getCamera() { return camera; }

    @Override public TouchHandlerInterface getTouchHandler() { return touchHandler; }

    @Override public SchedulerInterface getScheduler() { return scheduler; }

    @Override public synchronized void addLayer(LayerInterface layer) {
        int last = layerIndices.isEmpty() ? 0 : layerIndices.get(layerIndices.size() - 1) + 1;
        insertLayerAt(layer, last);
    }

    @Override public synchronized void insertLayerAt(LayerInterface layer, int atIndex) {
        removeLayer(layer);
        int pos = 0;
        while (pos < layerIndices.size() && layerIndices.get(pos) <= atIndex) pos++;
        layers.add(pos, layer);
        layerIndices.add(pos, atIndex);
        invalidate();
    }

    @Override public synchronized void removeLayer(LayerInterface layer) {
        int pos = layers.indexOf(layer);
        if (pos < 0) return;
        layers.remove(pos);
        layerIndices.remove(pos);
        invalidate();
    }

    @Override public synchronized ArrayList<LayerInterface> getLayers() { return new ArrayList<>(layers); }

    @Override public void setViewportSize(int width, int height) { camera.setViewportSize(width, height); }

    @Override public void invalidate() {
        if (onInvalidate != null) onInvalidate.run();
    }

    @Override public void forceReload() { invalidate(); }

    @Override public void drawReadyFrame(RectCoord bounds, float paddingPc, float timeout, MapReadyCallbackInterface callbacks) {
        camera.moveToBoundingBox(bounds, paddingPc, false, null, null);
        long deadline = System.currentTimeMillis() + (long) (timeout * 1000);
        // The stand-in layers draw nothing, so a frame is ready as soon as the map has a size.
        scheduler.addTask(new TaskInterface() {
            @Override public TaskConfig getConfig() {
                return new TaskConfig("drawReadyFrame", 0, TaskPriority.HIGH, ExecutionEnvironment.COMPUTATION);
            }

            @Override public void run() {
                callbacks.stateDidUpdate(LayerReadyState.NOT_READY);
                while (!camera.hasViewport() && System.currentTimeMillis() < deadline) {
                    try {
                        Thread.sleep(READY_POLL_MS);
                    } catch (InterruptedException e) {
                        callbacks.stateDidUpdate(LayerReadyState.ERROR);
                        return;
                    }
                }
                if (camera.hasViewport()) {
                    camera.frameDrawn();
                    callbacks.stateDidUpdate(LayerReadyState.READY);
                } else {
                    callbacks.stateDidUpdate(LayerReadyState.TIMEOUT_ERROR);
                }
            }
        });
    }
}
