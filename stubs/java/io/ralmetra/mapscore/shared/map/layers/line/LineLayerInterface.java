// Stand-in for the absent map engine: a layer that keeps the lines added to it.
package io.ralmetra.mapscore.shared.map.layers.line;

import io.ralmetra.mapscore.shared.map.LayerInterface;
import io.ralmetra.mapscore.shared.map.layers.SimpleLayer;
import java.util.ArrayList;

public abstract class LineLayerInterface {
    public abstract void add(LineInfoInterface line);

    public abstract void setLines(ArrayList<LineInfoInterface> lines);

    public abstract void remove(LineInfoInterface line);

    public abstract void clear();

    public abstract ArrayList<LineInfoInterface> getLines();

    public abstract LayerInterface asLayerInterface();

    public static LineLayerInterface create() {
        return new LineLayerInterface() {
            private final ArrayList<LineInfoInterface> lines = new ArrayList<>();
            private final SimpleLayer layer = new SimpleLayer();

            @Override public synchronized void add(LineInfoInterface line) { lines.add(line); }
            @Override public synchronized void setLines(ArrayList<LineInfoInterface> list) {
                lines.clear();
                lines.addAll(list);
            }
            @Override public synchronized void remove(LineInfoInterface line) { lines.remove(line); }
            @Override public synchronized void clear() { lines.clear(); }
            @Override public synchronized ArrayList<LineInfoInterface> getLines() { return new ArrayList<>(lines); }
            @Override public LayerInterface asLayerInterface() { return layer; }
        };
    }
}
