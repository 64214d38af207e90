// Stand-in for the absent map engine: a group of render objects drawn together.
package io.ralmetra.mapscore.shared.graphics;

import io.ralmetra.mapscore.shared.graphics.common.RectI;
import io.ralmetra.mapscore.shared.graphics.objects.MaskingObjectInterface;
import java.util.ArrayList;

public abstract class RenderPassInterface {
    public abstract ArrayList<RenderObjectInterface> getRenderObjects();

    public abstract void addRenderObject(RenderObjectInterface renderObject);

    public abstract RenderPassConfig getRenderPassConfig();

    public abstract MaskingObjectInterface getMaskingObject();

    public abstract RectI getScissoringRect();
}
