// Stand-in for the absent map engine: an icon placed on the map.
package io.ralmetra.mapscore.shared.map.layers.icon;

import io.ralmetra.mapscore.shared.graphics.common.Vec2F;
import io.ralmetra.mapscore.shared.graphics.objects.TextureHolderInterface;
import io.ralmetra.mapscore.shared.graphics.shader.BlendMode;
import io.ralmetra.mapscore.shared.map.coordinates.Coord;

public abstract class IconInfoInterface {
    public abstract String getIdentifier();

    public abstract Coord getCoordinate();

    public abstract TextureHolderInterface getTexture();

    public abstract Vec2F getIconSize();

    public abstract IconType getType();

    public abstract BlendMode getBlendMode();
}
