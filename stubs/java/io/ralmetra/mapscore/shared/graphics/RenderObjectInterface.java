// Stand-in for the absent map engine: a graphics object with its model matrix, as put into a render pass.
package io.ralmetra.mapscore.shared.graphics;

import io.ralmetra.mapscore.shared.graphics.objects.GraphicsObjectInterface;
import java.util.ArrayList;

public abstract class RenderObjectInterface {
    public abstract GraphicsObjectInterface getGraphicsObject();

    public abstract boolean hasCustomModelMatrix();

    public abstract boolean isScreenSpaceCoords();

    public abstract ArrayList<Float> getCustomModelMatrix();

    public abstract void setHidden(boolean hidden);

    public abstract boolean isHidden();
}
