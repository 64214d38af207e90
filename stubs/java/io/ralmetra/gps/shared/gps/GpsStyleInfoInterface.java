// Stand-in for the absent map engine: how the GPS layer draws the position, heading and accuracy circle.
package io.ralmetra.gps.shared.gps;

import io.ralmetra.mapscore.shared.graphics.common.Color;
import io.ralmetra.mapscore.shared.graphics.objects.TextureHolderInterface;

/**
 * Keeps the point and heading textures and the accuracy colour from construction, unchanged.
 */
public final class GpsStyleInfoInterface {
    private final TextureHolderInterface pointTexture;
    private final TextureHolderInterface headingTexture;
    private final Color accuracyColor;

    public GpsStyleInfoInterface(TextureHolderInterface pointTexture, TextureHolderInterface headingTexture, Color accuracyColor) {
        this.pointTexture = pointTexture;
        this.headingTexture = headingTexture;
        this.accuracyColor = accuracyColor;
    }

    public TextureHolderInterface getPointTexture() { return pointTexture; }
    public TextureHolderInterface getHeadingTexture() { return headingTexture; }
    public Color getAccuracyColor() { return accuracyColor; }
}
