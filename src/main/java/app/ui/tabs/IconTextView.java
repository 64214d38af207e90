/*
 * A bare View that stores an icon, a count and text and does not draw or measure them.
 */
package app.ui.tabs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public class IconTextView extends View {
    public Drawable icon;
    public int count;
    public CharSequence text;

    public IconTextView(Context context) {
        super(context);
    }
}
