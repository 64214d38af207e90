// Stand-in for the absent map engine: creates icons.
package io.ralmetra.mapscore.shared.map.layers.icon;

import io.ralmetra.mapscore.shared.graphics.common.Vec2F;
import io.ralmetra.mapscore.shared.graphics.objects.TextureHolderInterface;
import io.ralmetra.mapscore.shared.graphics.shader.BlendMode;
import io.ralmetra.mapscore.shared.map.coordinates.Coord;

public abstract class IconFactory {
    public static IconInfoInterface createIcon(String identifier, Coord coordinate, TextureHolderInterface texture,
            Vec2F iconSize, IconType scaleType, BlendMode blendMode) {
        return new IconInfoInterface() {
            @Override public String getIdentifier() { return identifier; }
            @Override public Coord getCoordinate() { return coordinate; }
            @Override public TextureHolderInterface getTexture() { return texture; }
            @Override public Vec2F getIconSize() { return iconSize; }
            @Override public IconType getType() { return scaleType; }
            @Override public BlendMode getBlendMode() { return blendMode; }
        };
    }
}
