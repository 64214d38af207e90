// Stand-in for the absent map engine: an image the map can draw (its pixel size).
package io.ralmetra.mapscore.shared.graphics.objects;

public abstract class TextureHolderInterface {
    public abstract int getImageWidth();

    public abstract int getImageHeight();
}
