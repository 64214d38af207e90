/*
 * Returns the texture to draw for a given leg label text.
 */
package ch.admin.swisstopo.shared.map;

import ch.ubique.ubmapengine.shared.map.TextureHolder;

public abstract class LWLegLabelOverlayCallbacks {
    public abstract TextureHolder legLabelImage(String legLabelText);
}
