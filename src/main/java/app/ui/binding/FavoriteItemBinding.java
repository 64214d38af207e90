/*
 * Binds a favorite list item layout: a FrameLayout root that holds a foreground row and a swipe
 * background, each bound through its own binding class. inflate creates the view and hands it to
 * bind. bind looks up both children by id and, if one is absent, throws with the id name of the
 * first one it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ch.admin.swisstopo.R;

import androidx.viewbinding.ViewBindings;

public final class FavoriteItemBinding {
    public final FrameLayout root;
    public final PoiFavoriteItemBinding foreground;
    public final SwipeBackgroundBinding swipeBackgroundLeft;

    public FavoriteItemBinding(FrameLayout root, PoiFavoriteItemBinding foreground,
                               SwipeBackgroundBinding swipeBackgroundLeft) {
        this.root = root;
        this.foreground = foreground;
        this.swipeBackgroundLeft = swipeBackgroundLeft;
    }

    public FrameLayout getRoot() {
        return root;
    }

    public static FavoriteItemBinding inflate(LayoutInflater inflater,
                                              ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching and adding the view afterwards makes the inflater return the
        // item itself rather than the parent.
        View root = inflater.inflate(R.layout.item_poi_favorite, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FavoriteItemBinding bind(View rootView) {
        int id;
        // id always holds the last id looked up, so when the block is left through the break it
        // names the missing view.
        missingId: {
            id = R.id.foreground;
            View foreground = ViewBindings.findChildViewById(rootView, id);
            if (foreground != null) {
                PoiFavoriteItemBinding foregroundBinding = PoiFavoriteItemBinding.bind(foreground);
                id = R.id.swipeBackgroundLeft;
                View swipeBackgroundLeft = ViewBindings.findChildViewById(rootView, id);
                if (swipeBackgroundLeft != null) {
                    SwipeBackgroundBinding swipeBinding = SwipeBackgroundBinding.bind(swipeBackgroundLeft);
                    return new FavoriteItemBinding((FrameLayout) rootView, foregroundBinding, swipeBinding);
                }
            }
            break missingId;
        }
        String missingId2 = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
    }
}
