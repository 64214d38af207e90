// Stand-in for the absent map engine: a layer of the map, which can be hidden and shown.
package io.ralmetra.mapscore.shared.map;

public abstract class LayerInterface {
    public abstract void hide();

    public abstract void show();
}
