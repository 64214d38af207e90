// Stand-in for the absent map engine: the LayerInterface of a stand-in layer; it only keeps whether it is hidden.
package io.ralmetra.mapscore.shared.map.layers;

import io.ralmetra.mapscore.shared.map.LayerInterface;

public final class SimpleLayer extends LayerInterface {
    private boolean hidden;

    @Override public void hide() { hidden = true; }

    @Override public void show() { hidden = false; }

    public boolean isHidden() { return hidden; }
}
