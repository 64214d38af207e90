// Stand-in for the absent map engine: the camera of the stand-in map. Screen pixels become metres through the map scale and the screen's pixels per inch; moves are applied at once and reported to the listeners.
package io.ralmetra.mapscore.shared.map.camera;

import io.ralmetra.mapscore.shared.graphics.common.Vec2F;
import io.ralmetra.mapscore.shared.graphics.common.Vec3D;
import io.ralmetra.mapscore.shared.map.coordinates.Coord;
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateConversionHelperInterface;
import io.ralmetra.mapscore.shared.map.coordinates.CoordinateSystemIdentifiers;
import io.ralmetra.mapscore.shared.map.coordinates.RectCoord;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Converts each incoming coordinate to the EPSG2056 system and keeps the centre, zoom, rotation
 * (normalised to 0 up to 360 degrees), view size and padding, with metres per pixel as zoom times
 * 0.0254 over pixelsPerInch. Every move applies at once, whatever the animated flag says, and ends
 * in changed. Once the view has a size, changed sends each listener a column-major view and
 * projection matrix and the visible bounds. It adds the rotation only if it turned and an
 * interaction call only for moveByScreenDistance and zoomByFactor, then runs onChange. A bounding
 * box asked for before the view has room is kept and tried again when setViewportSize sets a
 * positive size.
 */
public final class MapCamera2d extends MapCameraInterface {
    private static final double METERS_PER_INCH = 0.0254;

    private final float pixelsPerInch;
    private final Runnable onChange;
    private final CopyOnWriteArrayList<MapCameraListenerInterface> listeners = new CopyOnWriteArrayList<>();

    private Coord center = new Coord(CoordinateSystemIdentifiers.EPSG2056(), 2660000.0, 1190000.0, 0.0);
    private double zoom = 1_000_000.0;
    private float rotation;
    private int width;
    private int height;
    private int paddingLeft;
    private int paddingBottom;
    private RectCoord pendingBoundingBox;
    private float pendingPaddingPc;
    private RectCoord lastViewBounds;
    private Float lastRotation;

    public MapCamera2d(float pixelsPerInch, Runnable onChange) {
        this.pixelsPerInch = pixelsPerInch;
        this.onChange = onChange;
    }

    /** The size of the view the map is shown in; a bounding box asked for before it is known is applied now. */
    public synchronized void setViewportSize(int width, int height) {
        if (this.width == width && this.height == height) return;
        this.width = width;
        this.height = height;
        if (pendingBoundingBox != null && width > 0 && height > 0) {
            RectCoord box = pendingBoundingBox;
            pendingBoundingBox = null;
            moveToBoundingBox(box, pendingPaddingPc, false, null, null);
        } else {
            changed(false, false);
        }
    }

    public synchronized boolean hasViewport() {
        return width > 0 && height > 0;
    }

    /** Called once a frame is drawn: the bounds and rotation of that frame. */
    public synchronized void frameDrawn() {
        if (!hasViewport()) return;
        lastViewBounds = getVisibleRect();
        lastRotation = rotation;
    }

    /** Metres of the map per screen pixel at the current zoom. */
    public synchronized double metersPerPixel() {
        return zoom * METERS_PER_INCH / pixelsPerInch;
    }

    private static Coord lv95(Coord c) {
        return CoordinateConversionHelperInterface.independentInstance().convert(CoordinateSystemIdentifiers.EPSG2056(), c);
    }

    /** Screen position of the camera centre: the middle of the view less its padding. */
    private float centerX() { return paddingLeft + (width - paddingLeft) / 2f; }

    private float centerY() { return (height - paddingBottom) / 2f; }

    @Override public void addListener(MapCameraListenerInterface listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    @Override public void removeListener(MapCameraListenerInterface listener) {
        listeners.remove(listener);
    }

    @Override public synchronized void moveToCenterPositionZoom(Coord centerPosition, double zoom, boolean animated) {
        this.center = lv95(centerPosition);
        if (zoom > 0) this.zoom = zoom;
        changed(false, false);
    }

    @Override public synchronized void moveToCenterPosition(Coord centerPosition, boolean animated) {
        this.center = lv95(centerPosition);
        changed(false, false);
    }

    @Override public synchronized void moveToBoundingBox(RectCoord boundingBox, float paddingPc, boolean animated, Double minZoom, Double maxZoom) {
        Coord a = lv95(boundingBox.getTopLeft());
        Coord b = lv95(boundingBox.getBottomRight());
        center = new Coord(CoordinateSystemIdentifiers.EPSG2056(), (a.getX() + b.getX()) / 2, (a.getY() + b.getY()) / 2, 0.0);
        float usableWidth = (width - paddingLeft) * (1 - 2 * paddingPc);
        float usableHeight = (height - paddingBottom) * (1 - 2 * paddingPc);
        if (usableWidth <= 0 || usableHeight <= 0) {
            // No view size yet: the box is framed once the size is known.
            pendingBoundingBox = boundingBox;
            pendingPaddingPc = paddingPc;
            changed(false, false);
            return;
        }
        double mpp = Math.max(Math.abs(b.getX() - a.getX()) / usableWidth, Math.abs(a.getY() - b.getY()) / usableHeight);
        double newZoom = mpp * pixelsPerInch / METERS_PER_INCH;
        // minZoom is the widest scale allowed, maxZoom the closest.
        if (minZoom != null) newZoom = Math.min(newZoom, minZoom);
        if (maxZoom != null) newZoom = Math.max(newZoom, maxZoom);
        if (newZoom > 0) zoom = newZoom;
        changed(false, false);
    }

    @Override public synchronized Coord getCenterPosition() { return center; }

    @Override public synchronized double getZoom() { return zoom; }

    @Override public synchronized void setZoom(double zoom, boolean animated) {
        if (zoom > 0) this.zoom = zoom;
        changed(false, false);
    }

    @Override public synchronized float getRotation() { return rotation; }

    @Override public synchronized void setRotation(float angle, boolean animated) {
        float normalized = ((angle % 360f) + 360f) % 360f;
        boolean turned = normalized != rotation;
        rotation = normalized;
        changed(false, turned);
    }

    @Override public synchronized void setPaddingLeft(int padding) {
        paddingLeft = padding;
        changed(false, false);
    }

    @Override public synchronized void setPaddingBottom(int padding) {
        paddingBottom = padding;
        changed(false, false);
    }

    @Override public synchronized Coord coordFromScreenPosition(Vec2F posScreen) {
        double mpp = metersPerPixel();
        double dx = (posScreen.getX() - centerX()) * mpp;
        double dy = (centerY() - posScreen.getY()) * mpp;
        double r = Math.toRadians(rotation);
        return new Coord(CoordinateSystemIdentifiers.EPSG2056(),
                center.getX() + dx * Math.cos(r) - dy * Math.sin(r),
                center.getY() + dx * Math.sin(r) + dy * Math.cos(r), 0.0);
    }

    @Override public synchronized Vec2F screenPosFromCoord(Coord coord) {
        Coord c = lv95(coord);
        double mpp = metersPerPixel();
        double ex = c.getX() - center.getX();
        double ey = c.getY() - center.getY();
        double r = Math.toRadians(rotation);
        double dx = ex * Math.cos(r) + ey * Math.sin(r);
        double dy = -ex * Math.sin(r) + ey * Math.cos(r);
        return new Vec2F((float) (centerX() + dx / mpp), (float) (centerY() - dy / mpp));
    }

    @Override public synchronized boolean coordIsVisibleOnScreen(Coord coord, float paddingPc) {
        if (!hasViewport()) return false;
        Vec2F p = screenPosFromCoord(coord);
        float w = width - paddingLeft;
        float h = height - paddingBottom;
        return p.getX() >= paddingLeft + w * paddingPc && p.getX() <= paddingLeft + w * (1 - paddingPc)
                && p.getY() >= h * paddingPc && p.getY() <= h * (1 - paddingPc);
    }

    private RectCoord rectOf(float left, float top, float right, float bottom) {
        Coord[] corners = {
                coordFromScreenPosition(new Vec2F(left, top)), coordFromScreenPosition(new Vec2F(right, top)),
                coordFromScreenPosition(new Vec2F(left, bottom)), coordFromScreenPosition(new Vec2F(right, bottom))};
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (Coord c : corners) {
            minX = Math.min(minX, c.getX());
            maxX = Math.max(maxX, c.getX());
            minY = Math.min(minY, c.getY());
            maxY = Math.max(maxY, c.getY());
        }
        int system = CoordinateSystemIdentifiers.EPSG2056();
        return new RectCoord(new Coord(system, minX, maxY, 0.0), new Coord(system, maxX, minY, 0.0));
    }

    @Override public synchronized RectCoord getVisibleRect() {
        return rectOf(0, 0, width, height);
    }

    @Override public synchronized RectCoord getPaddingAdjustedVisibleRect() {
        return rectOf(paddingLeft, 0, width, height - paddingBottom);
    }

    @Override public synchronized RectCoord getLastVpMatrixViewBounds() { return lastViewBounds; }

    @Override public synchronized Float getLastVpMatrixRotation() { return lastRotation; }

    /** A pan by a screen distance, as from a drag. */
    public synchronized void moveByScreenDistance(float dx, float dy) {
        Coord from = coordFromScreenPosition(new Vec2F(centerX(), centerY()));
        Coord to = coordFromScreenPosition(new Vec2F(centerX() - dx, centerY() - dy));
        center = new Coord(CoordinateSystemIdentifiers.EPSG2056(),
                center.getX() + to.getX() - from.getX(), center.getY() + to.getY() - from.getY(), 0.0);
        changed(true, false);
    }

    /** A zoom by a factor (&gt; 1 zooms in) that keeps the map point under the focus in place. */
    public synchronized void zoomByFactor(float factor, Vec2F focus) {
        if (factor <= 0) return;
        Coord before = coordFromScreenPosition(focus);
        zoom = zoom / factor;
        Coord after = coordFromScreenPosition(focus);
        center = new Coord(CoordinateSystemIdentifiers.EPSG2056(),
                center.getX() + before.getX() - after.getX(), center.getY() + before.getY() - after.getY(), 0.0);
        changed(true, false);
    }

    private void changed(boolean byUser, boolean turned) {
        if (hasViewport()) {
            RectCoord bounds = getVisibleRect();
            double mpp = metersPerPixel();
            double r = Math.toRadians(rotation);
            float c = (float) (Math.cos(r) / mpp);
            float s = (float) (Math.sin(r) / mpp);
            float tx = (float) -(center.getX() * c + center.getY() * s);
            float ty = (float) (center.getX() * s - center.getY() * c);
            // Column-major: map metres to screen pixels around the centre, then pixels to clip space.
            ArrayList<Float> view = new ArrayList<>(Arrays.asList(c, -s, 0f, 0f, s, c, 0f, 0f, 0f, 0f, 1f, 0f, tx, ty, 0f, 1f));
            ArrayList<Float> projection = new ArrayList<>(Arrays.asList(2f / width, 0f, 0f, 0f, 0f, 2f / height, 0f, 0f,
                    0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f));
            Vec3D origin = new Vec3D(center.getX(), center.getY(), center.getZ());
            for (MapCameraListenerInterface l : listeners) {
                l.onCameraChange(view, projection, origin, 0f, 0f, width, height, (float) center.getZ(), center, (float) zoom);
                l.onVisibleBoundsChanged(bounds, zoom);
                if (turned) l.onRotationChanged(rotation);
                if (byUser) l.onMapInteraction();
            }
        } else if (turned) {
            for (MapCameraListenerInterface l : listeners) l.onRotationChanged(rotation);
        }
        if (onChange != null) onChange.run();
    }
}
