/*
 * Gives the onboarding screen typed fields for its continue button, fragment container and
 * mountain panorama image. inflate and inflateAndAttach inflate activity_onboarding detached,
 * optionally add it to the parent, and pass the root to bind. bind looks up the three children by
 * ID, throws NullPointerException naming the first one missing, and casts the root to FrameLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;

import ch.admin.swisstopo.R;
import ch.admin.swisstopo.views.PanoramaImageView;

/**
 * View binding for the {@code activity_onboarding} layout.
 */

public final class OnboardingBinding {
    @NonNull
    public final FrameLayout root;

    @NonNull
    public final Button continueButton;

    @NonNull
    public final FragmentContainerView fragmentContainer;

    @NonNull
    public final PanoramaImageView mountainPanorama;

    /**
     * Stores references only; the non-null guarantees come from the checks in bind.
     */
    public OnboardingBinding(
            @NonNull FrameLayout root,
            @NonNull Button continueButton,
            @NonNull FragmentContainerView fragmentContainer,
            @NonNull PanoramaImageView mountainPanorama
    ) {
        this.root = root;
        this.continueButton = continueButton;
        this.fragmentContainer = fragmentContainer;
        this.mountainPanorama = mountainPanorama;
    }

    public FrameLayout getRoot() {
        return root;
    }

    /**
     * No parent is given, so the root's parent-dependent layout attributes have no container to be
     * resolved against.
     */
    @NonNull
    public static OnboardingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflateAndAttach(inflater, null, false);
    }

    @NonNull
    public static OnboardingBinding inflateAndAttach(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // A given parent only supplies layout params here. Attaching is a separate step, so bind
        // gets the inflated root itself.
        View root = inflater.inflate(R.layout.activity_onboarding, parent, false);
        // A true attachToParent needs a non-null parent, since addView is called on it unchecked.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OnboardingBinding bind(@NonNull View rootView) {
        // Children are checked in the order continue button, fragment container, panorama, and the
        // lookups stop at the first missing one.
        int idContinueButton = R.id.onboarding_continue_button;
        Button continueButton = (Button) androidx.viewbinding.ViewBindings.findChildViewById(
                rootView, idContinueButton
        );
        if (continueButton == null) throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(idContinueButton))
        );

        int idFragmentContainer = R.id.onboarding_fragment_container;
        FragmentContainerView fragmentContainer = (FragmentContainerView) androidx.viewbinding.ViewBindings.findChildViewById(
                rootView, idFragmentContainer
        );
        if (fragmentContainer == null) throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(idFragmentContainer))
        );

        int idMountainPanorama = R.id.onboarding_mountain_panorama;
        PanoramaImageView mountainPanorama = (PanoramaImageView) androidx.viewbinding.ViewBindings.findChildViewById(
                rootView, idMountainPanorama
        );
        if (mountainPanorama == null) throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(idMountainPanorama))
        );

        // The root is cast to FrameLayout last, after all three children have been found.
        return new OnboardingBinding(
                (FrameLayout) rootView,
                continueButton,
                fragmentContainer,
                mountainPanorama
        );
    }

}
