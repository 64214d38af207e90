// Stand-in for the absent map engine: the state of a map view: its map.
package mapview;

import io.ralmetra.mapscore.shared.map.MapInterface;

public interface MapState {
    MapInterface getMapInterface();
}
