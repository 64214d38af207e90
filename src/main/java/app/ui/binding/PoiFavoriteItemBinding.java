/*
 * Binds an inflated favorite list item: bind finds the title and subtitle TextViews under a
 * LinearLayout root and returns them with it, or throws naming the first missing ID.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBindings;

import ch.admin.swisstopo.R;

public final class PoiFavoriteItemBinding {
    @NonNull
    public final LinearLayout root;
    @NonNull
    public final TextView subtitle;
    @NonNull
    public final TextView title;

    public PoiFavoriteItemBinding(
            @NonNull LinearLayout root,
            @NonNull TextView subtitle,
            @NonNull TextView title
    ) {
        this.root = root;
        this.subtitle = subtitle;
        this.title = title;
    }

    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static PoiFavoriteItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The subtitle is looked up before the title, so when both are missing the message
            // names poi_favorite_subtitle.
            id = R.id.poi_favorite_subtitle;
            TextView subtitle = ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
                break missingId;
            }

            id = R.id.poi_favorite_title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The root cast happens only after both lookups succeed, so a missing TextView is
            // reported ahead of a wrong root type.
            return new PoiFavoriteItemBinding((LinearLayout) rootView, subtitle, title);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
