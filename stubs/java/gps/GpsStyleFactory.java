// Stand-in for the absent map engine: builds the GPS layer's style from the point and heading drawables and the accuracy colour.
package gps;

import android.graphics.drawable.Drawable;
import graphics.BitmapImage;
import io.ralmetra.gps.shared.gps.GpsStyleInfoInterface;
import io.ralmetra.mapscore.shared.graphics.common.Color;

public final class GpsStyleFactory {
    private GpsStyleFactory() {}

    public static GpsStyleInfoInterface createStyle(Drawable pointDrawable, Drawable headingDrawable, Color accuracyColor) {
        return new GpsStyleInfoInterface(
                pointDrawable != null ? new BitmapImage(pointDrawable) : null,
                headingDrawable != null ? new BitmapImage(headingDrawable) : null,
                accuracyColor);
    }
}
