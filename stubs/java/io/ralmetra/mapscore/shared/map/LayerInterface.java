// Stand-in for the absent map engine: a layer of the map, which can be hidden and shown, with the render passes drawn for it.
package io.ralmetra.mapscore.shared.map;

import io.ralmetra.mapscore.shared.graphics.RenderPassInterface;
import java.util.ArrayList;

public abstract class LayerInterface {
    /** The render passes the map draws for this layer in each frame; none unless the layer has its own. */
    public ArrayList<RenderPassInterface> buildRenderPasses() { return new ArrayList<>(); }

    public abstract void hide();

    public abstract void show();
}
