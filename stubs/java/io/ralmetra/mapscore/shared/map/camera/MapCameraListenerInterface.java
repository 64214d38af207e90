// Stand-in for the absent map engine: told when the map camera moves.
package io.ralmetra.mapscore.shared.map.camera;

import io.ralmetra.mapscore.shared.graphics.common.Vec3D;
import io.ralmetra.mapscore.shared.map.coordinates.Coord;
import io.ralmetra.mapscore.shared.map.coordinates.RectCoord;
import java.util.ArrayList;

public abstract class MapCameraListenerInterface {
    public abstract void onVisibleBoundsChanged(RectCoord visibleBounds, double zoom);

    public abstract void onRotationChanged(float angle);

    public abstract void onMapInteraction();

    public abstract void onCameraChange(ArrayList<Float> viewMatrix, ArrayList<Float> projectionMatrix, Vec3D origin,
            float verticalFov, float horizontalFov, float width, float height, float focusPointAltitude,
            Coord focusPointPosition, float zoom);
}
