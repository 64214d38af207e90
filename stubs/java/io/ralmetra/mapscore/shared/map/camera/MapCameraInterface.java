// Stand-in for the absent map engine: the camera of a 2D map: centre (LV95), zoom (map scale 1:zoom), rotation and screen padding.
package io.ralmetra.mapscore.shared.map.camera;

import io.ralmetra.mapscore.shared.graphics.common.Vec2F;
import io.ralmetra.mapscore.shared.map.coordinates.Coord;
import io.ralmetra.mapscore.shared.map.coordinates.RectCoord;

public abstract class MapCameraInterface {
    public abstract void addListener(MapCameraListenerInterface listener);

    public abstract void removeListener(MapCameraListenerInterface listener);

    public abstract void moveToCenterPositionZoom(Coord centerPosition, double zoom, boolean animated);

    public abstract void moveToCenterPosition(Coord centerPosition, boolean animated);

    public abstract void moveToBoundingBox(RectCoord boundingBox, float paddingPc, boolean animated, Double minZoom, Double maxZoom);

    public abstract Coord getCenterPosition();

    public abstract double getZoom();

    public abstract void setZoom(double zoom, boolean animated);

    public abstract float getRotation();

    public abstract void setRotation(float angle, boolean animated);

    public abstract void setPaddingLeft(int padding);

    public abstract void setPaddingBottom(int padding);

    public abstract Coord coordFromScreenPosition(Vec2F posScreen);

    public abstract Vec2F screenPosFromCoord(Coord coord);

    public abstract boolean coordIsVisibleOnScreen(Coord coord, float paddingPc);

    public abstract RectCoord getVisibleRect();

    public abstract RectCoord getPaddingAdjustedVisibleRect();

    public abstract RectCoord getLastVpMatrixViewBounds();

    public abstract Float getLastVpMatrixRotation();
}
