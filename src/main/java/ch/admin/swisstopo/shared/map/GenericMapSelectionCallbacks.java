/*
 * Lets map code ask for a debug texture and report a selected generic map item.
 */
package ch.admin.swisstopo.shared.map;

import ch.ubique.ubmapengine.shared.map.TextureHolder;

public abstract class GenericMapSelectionCallbacks {
    public abstract TextureHolder debugImage();
    public abstract void didSelectGenericMapItem(GenericMapItem item);
}
