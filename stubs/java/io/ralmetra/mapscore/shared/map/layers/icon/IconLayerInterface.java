// Stand-in for the absent map engine: a layer that keeps the icons added to it.
package io.ralmetra.mapscore.shared.map.layers.icon;

import io.ralmetra.mapscore.shared.map.LayerInterface;
import io.ralmetra.mapscore.shared.map.layers.SimpleLayer;
import java.util.ArrayList;

public abstract class IconLayerInterface {
    public abstract void add(IconInfoInterface icon);

    public abstract void addList(ArrayList<IconInfoInterface> icons);

    public abstract void remove(IconInfoInterface icon);

    public abstract void clear();

    public abstract ArrayList<IconInfoInterface> getIcons();

    public abstract LayerInterface asLayerInterface();

    public static IconLayerInterface create() {
        return new IconLayerInterface() {
            private final ArrayList<IconInfoInterface> icons = new ArrayList<>();
            private final SimpleLayer layer = new SimpleLayer();

            @Override public synchronized void add(IconInfoInterface icon) { icons.add(icon); }
            @Override public synchronized void addList(ArrayList<IconInfoInterface> list) { icons.addAll(list); }
            @Override public synchronized void remove(IconInfoInterface icon) { icons.remove(icon); }
            @Override public synchronized void clear() { icons.clear(); }
            @Override public synchronized ArrayList<IconInfoInterface> getIcons() { return new ArrayList<>(icons); }
            @Override public LayerInterface asLayerInterface() { return layer; }
        };
    }
}
