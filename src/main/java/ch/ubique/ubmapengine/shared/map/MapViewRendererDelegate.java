package ch.ubique.ubmapengine.shared.map;

/**
 * Interface to the platform specifics of the map view implementation.
 */
 public abstract class MapViewRendererDelegate {
    /**
     * This class declares no CppProxy. Implementations are Java objects handed to
     * MapViewRenderer.create or createWithOpengl as the delegate.
     */
    public abstract void bindMainDrawable();

    public abstract void invalidate();

    /**
     * Gets called if a long press event happens in the MapView
     */
    public abstract void longPressed(MapCoordinate mapCoordinate, int pointerId);

    /**
     * called after rotation is processed
     */
    public abstract void didRotate(double radians);

    public abstract VectorHolder loadVector(String url, int ztItem, int x, int xMax, String fallbackUrl, boolean requestBlocking);

    public abstract TextureHolder loadImageToTexture(String url, int ztItem, int x, int xMax, String fallbackUrl, boolean requestBlocking);

    /**
     * called when the map is tapped at the given MapCoordinate
     */
     public abstract void didTap(MapCoordinate mapCoordinate);
}
