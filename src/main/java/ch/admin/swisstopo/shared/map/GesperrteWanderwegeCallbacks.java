/*
 * Supplies the icon texture through a single abstract callback.
 */
package ch.admin.swisstopo.shared.map;

import ch.ubique.ubmapengine.shared.map.TextureHolder;

public abstract class GesperrteWanderwegeCallbacks {
    public abstract TextureHolder icon();
}
