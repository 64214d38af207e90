/*
 * Wraps the activity_ar layout in one object whose final fields give typed access to its root and
 * four required children. inflate builds the tree from R.layout.activity_ar, adds it to a parent
 * only when asked, and hands the root to bind. bind looks up each child by ID in a fixed order. It
 * either returns a filled instance or throws, naming the first ID it could not find, so bind never
 * returns a partly filled binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;

import androidx.viewbinding.ViewBindings;

import ch.admin.swisstopo.R;

import ch.admin.swisstopo.views.NavbarScrimView;

public final class ActivityArBinding {
    /**
     * The same view that was handed to bind, cast to FrameLayout; a layout whose root is another
     * type makes bind throw ClassCastException.
     */
    @NonNull
    public final FrameLayout root;
    @NonNull
    public final FrameLayout arControlsContentContainer;
    @NonNull
    public final FragmentContainerView arFragmentContainer;
    @NonNull
    public final NavbarScrimView navigationBarScrimView;
    @NonNull
    public final View statusBarOpaqueView;

    public ActivityArBinding(
            @NonNull FrameLayout root,
            @NonNull FrameLayout arControlsContentContainer,
            @NonNull FragmentContainerView arFragmentContainer,
            @NonNull NavbarScrimView navigationBarScrimView,
            @NonNull View statusBarOpaqueView
    ) {
        this.root = root;
        this.arControlsContentContainer = arControlsContentContainer;
        this.arFragmentContainer = arFragmentContainer;
        this.navigationBarScrimView = navigationBarScrimView;
        this.statusBarOpaqueView = statusBarOpaqueView;
    }

    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static ActivityArBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut for a detached tree: with no parent, the root gets no layout params from a
        // container and is not added anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityArBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // attachToRoot is always false, so the returned view is the layout root that bind expects;
        // a non-null parent still supplies the root's layout params.
        View root = inflater.inflate(R.layout.activity_ar, parent, false);
        if (attachToParent) {
            // A true attachToParent needs a non-null parent, because addView is called on it
            // directly.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityArBinding bind(@NonNull View rootView) {
        int id;
        // A failed lookup breaks out of this block with id still set to the ID that failed, and
        // the throw below turns that ID into a resource name.
        missingId: {
            id = R.id.ar_controls_content_container;
            FrameLayout arControlsContentContainer = ViewBindings.findChildViewById(rootView, id);
            if (arControlsContentContainer == null) {
                break missingId;
            }

            id = R.id.ar_fragment_container;
            FragmentContainerView arFragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (arFragmentContainer == null) {
                break missingId;
            }

            id = R.id.navigationBarScrimView;
            NavbarScrimView navigationBarScrimView = ViewBindings.findChildViewById(rootView, id);
            if (navigationBarScrimView == null) {
                break missingId;
            }

            id = R.id.statusBarOpaqueView;
            View statusBarOpaqueView = ViewBindings.findChildViewById(rootView, id);
            if (statusBarOpaqueView == null) {
                break missingId;
            }

            return new ActivityArBinding(
                    (FrameLayout) rootView,
                    arControlsContentContainer,
                    arFragmentContainer,
                    navigationBarScrimView,
                    statusBarOpaqueView
            );
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
