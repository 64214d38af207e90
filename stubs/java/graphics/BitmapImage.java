// Stand-in for the absent map engine: a bitmap (or a drawable, rendered at its intrinsic size) as a map texture.
package graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import io.ralmetra.mapscore.shared.graphics.objects.TextureHolderInterface;

public class BitmapImage extends TextureHolderInterface {
    private final Bitmap bitmap;

    public BitmapImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public BitmapImage(Drawable drawable) {
        this(render(drawable));
    }

    private static Bitmap render(Drawable drawable) {
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public Bitmap getBitmap() { return bitmap; }

    @Override public int getImageWidth() { return bitmap.getWidth(); }

    @Override public int getImageHeight() { return bitmap.getHeight(); }
}
