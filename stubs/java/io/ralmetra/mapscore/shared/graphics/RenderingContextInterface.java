// Stand-in for the absent map engine: the drawing context handed to graphics objects.
package io.ralmetra.mapscore.shared.graphics;

import io.ralmetra.mapscore.shared.graphics.common.Vec2I;

public abstract class RenderingContextInterface {
    public abstract Vec2I getViewportSize();
}
