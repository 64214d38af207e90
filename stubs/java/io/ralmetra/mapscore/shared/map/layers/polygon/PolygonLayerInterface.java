// Stand-in for the absent map engine: a layer that keeps the polygons added to it.
package io.ralmetra.mapscore.shared.map.layers.polygon;

import io.ralmetra.mapscore.shared.map.LayerInterface;
import io.ralmetra.mapscore.shared.map.layers.SimpleLayer;
import java.util.ArrayList;

public abstract class PolygonLayerInterface {
    public abstract void add(PolygonInfo polygon);

    public abstract void remove(PolygonInfo polygon);

    public abstract void clear();

    public abstract ArrayList<PolygonInfo> getPolygons();

    public abstract LayerInterface asLayerInterface();

    public static PolygonLayerInterface create() {
        return new PolygonLayerInterface() {
            private final ArrayList<PolygonInfo> polygons = new ArrayList<>();
            private final SimpleLayer layer = new SimpleLayer();

            @Override public synchronized void add(PolygonInfo polygon) { polygons.add(polygon); }
            @Override public synchronized void remove(PolygonInfo polygon) { polygons.remove(polygon); }
            @Override public synchronized void clear() { polygons.clear(); }
            @Override public synchronized ArrayList<PolygonInfo> getPolygons() { return new ArrayList<>(polygons); }
            @Override public LayerInterface asLayerInterface() { return layer; }
        };
    }
}
