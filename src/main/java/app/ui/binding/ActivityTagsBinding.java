/*
 * Gives the tags screen typed access to its layout, whose root is a WindowInsetsLayout holding one
 * fragment container. inflate and inflateAndAttach inflate activity_tags and pass the root to
 * bind. bind finds the container by ID fragment_container, throws NullPointerException naming that
 * ID if it is absent, and casts the root to WindowInsetsLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;

import ch.admin.swisstopo.R;
import ch.admin.swisstopo.views.WindowInsetsLayout;

/**
 * View binding for the {@code activity_tags} layout.
 */

public final class ActivityTagsBinding {
    @NonNull
    public final WindowInsetsLayout root;

    @NonNull
    public final FragmentContainerView fragmentContainer;

    public ActivityTagsBinding(
            @NonNull WindowInsetsLayout root,
            @NonNull FragmentContainerView fragmentContainer
    ) {
        this.root = root;
        this.fragmentContainer = fragmentContainer;
    }

    public WindowInsetsLayout getRoot() {
        return root;
    }

    @NonNull
    public static ActivityTagsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflateAndAttach(inflater, null, false);
    }

    @NonNull
    public static ActivityTagsBinding inflateAndAttach(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflated detached, with parent used only to supply layout params. Attaching happens next
        // only when requested, and then parent must be non-null.
        View root = inflater.inflate(R.layout.activity_tags, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityTagsBinding bind(@NonNull View rootView) {
        int idFragmentContainer = R.id.fragment_container;
        FragmentContainerView fragmentContainer = (FragmentContainerView) androidx.viewbinding.ViewBindings.findChildViewById(
                rootView, idFragmentContainer
        );
        if (fragmentContainer == null) throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(idFragmentContainer))
        );

        // This cast throws ClassCastException if the root is not a WindowInsetsLayout, and it runs
        // only after the container lookup has succeeded.
        return new ActivityTagsBinding(
                (WindowInsetsLayout) rootView,
                fragmentContainer
        );
    }

}
