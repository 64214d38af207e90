/*
 * Provides a texture for each categorie string and receives the station passed to didClick.
 */
package ch.admin.swisstopo.shared.map;

import ch.ubique.ubmapengine.shared.map.TextureHolder;

public abstract class PublicTransportOverlayCallbacks {
    public abstract TextureHolder image(String categorie);
    public abstract void didClick(PublicTransportStation publicTransportStation);
}
