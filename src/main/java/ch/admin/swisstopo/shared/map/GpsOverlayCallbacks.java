/*
 * Supplies the point and heading textures in plain, gray and focused forms.
 */
package ch.admin.swisstopo.shared.map;

import ch.ubique.ubmapengine.shared.map.TextureHolder;

public abstract class GpsOverlayCallbacks {

    public abstract TextureHolder pointImage();
    public abstract TextureHolder pointImageGray();
    public abstract TextureHolder focusedPointImage();
    public abstract TextureHolder headingImage();
    public abstract TextureHolder headingImageGray();
    public abstract TextureHolder focusedHeadingImage();

    /**
     * Called without arguments, so any new position must be read elsewhere.
     */
    public abstract void positionChangedByUser();

    /**
     * Receives the clicked position as an Lv95Coordinate together with an integer accuracy.
     */
    public abstract void onClickPosition(Lv95Coordinate lv95Coordinate, int accuracy);
}
