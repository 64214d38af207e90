// Stand-in for the absent map engine: told about taps on the GPS point and GPS mode changes.
package io.ralmetra.gps.shared.gps;

import io.ralmetra.mapscore.shared.map.coordinates.Coord;

public interface GpsLayerCallbackInterface {
    void onPointClick(Coord coordinate);

    void modeDidChange(GpsMode mode);
}
