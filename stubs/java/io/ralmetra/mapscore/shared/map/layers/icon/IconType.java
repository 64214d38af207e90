// Stand-in for the absent map engine: how an icon scales and turns with the map.
package io.ralmetra.mapscore.shared.map.layers.icon;

public enum IconType {
    FIXED,
    SCALE_INVARIANT,
    ROTATION_INVARIANT,
    INVARIANT
}
