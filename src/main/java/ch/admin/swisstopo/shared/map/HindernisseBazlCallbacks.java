/*
 * Returns the texture to draw for a given object type string.
 */
package ch.admin.swisstopo.shared.map;

import ch.ubique.ubmapengine.shared.map.TextureHolder;

public abstract class HindernisseBazlCallbacks {
    public abstract TextureHolder image(String objectType);
}
