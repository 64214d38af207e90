/*
 * Returns the texture for a point given its category, richtungTitle and richtungRadius strings.
 */
package ch.admin.swisstopo.shared.map;

import ch.ubique.ubmapengine.shared.map.TextureHolder;

public abstract class NavixPointsOverlayCallbacks {
    public abstract TextureHolder image(String category, String richtungTitle, String richtungRadius);
}
