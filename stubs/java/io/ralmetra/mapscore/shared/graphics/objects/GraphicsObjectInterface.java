// Stand-in for the absent map engine: an object drawn in the map's render loop.
package io.ralmetra.mapscore.shared.graphics.objects;

import io.ralmetra.mapscore.shared.graphics.RenderPassConfig;
import io.ralmetra.mapscore.shared.graphics.RenderingContextInterface;
import io.ralmetra.mapscore.shared.graphics.common.Vec3D;

/**
 * Abstract drawable: setup, clear, masking, and render taking matrices as long handles.
 */
public abstract class GraphicsObjectInterface {
    public abstract boolean isReady();

    public abstract void setup(RenderingContextInterface context);

    public abstract void clear();

    public abstract void setIsInverseMasked(boolean inversed);

    public abstract void setDebugLabel(String label);

    public abstract void render(RenderingContextInterface context, RenderPassConfig renderPass, long vpMatrix,
            long mMatrix, Vec3D origin, boolean isMasked, double screenPixelAsRealMeterFactor,
            boolean isScreenSpaceCoords);
}
