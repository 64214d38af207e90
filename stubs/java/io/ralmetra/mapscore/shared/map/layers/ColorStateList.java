// Stand-in for the absent map engine: a colour for the normal and the highlighted state.
package io.ralmetra.mapscore.shared.map.layers;

import io.ralmetra.mapscore.shared.graphics.common.Color;

public final class ColorStateList {
    private final Color normal;
    private final Color highlighted;

    public ColorStateList(Color normal, Color highlighted) {
        this.normal = normal;
        this.highlighted = highlighted;
    }

    public Color getNormal() { return normal; }
    public Color getHighlighted() { return highlighted; }
}
