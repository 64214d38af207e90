package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBindings;

import ch.admin.swisstopo.R;

/**
 * Binding for a list item with a title and subtitle under a LinearLayout root.
 */
public final class PoiFavoriteItemBinding {
    @NonNull
    public final LinearLayout root;
    @NonNull
    public final TextView poiFavoriteSubtitle;
    @NonNull
    public final TextView poiFavoriteTitle;

    public PoiFavoriteItemBinding(
            @NonNull LinearLayout root,
            @NonNull TextView poiFavoriteSubtitle,
            @NonNull TextView poiFavoriteTitle
    ) {
        this.root = root;
        this.poiFavoriteSubtitle = poiFavoriteSubtitle;
        this.poiFavoriteTitle = poiFavoriteTitle;
    }

    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    /**
     * Throws NullPointerException naming the first missing ID; the subtitle is checked before the
     * title.
     */
    @NonNull
    public static PoiFavoriteItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.poi_favorite_subtitle;
            TextView poiFavoriteSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (poiFavoriteSubtitle == null) {
                break missingId;
            }

            id = R.id.poi_favorite_title;
            TextView poiFavoriteTitle = ViewBindings.findChildViewById(rootView, id);
            if (poiFavoriteTitle == null) {
                break missingId;
            }

            // The root cast runs only after both lookups succeed and throws ClassCastException if
            // the root is not a LinearLayout.
            return new PoiFavoriteItemBinding((LinearLayout) rootView, poiFavoriteSubtitle, poiFavoriteTitle);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
