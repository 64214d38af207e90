// Stand-in for the absent map engine: told how ready the map is for a requested frame.
package io.ralmetra.mapscore.shared.map;

public abstract class MapReadyCallbackInterface {
    public abstract void stateDidUpdate(LayerReadyState state);
}
