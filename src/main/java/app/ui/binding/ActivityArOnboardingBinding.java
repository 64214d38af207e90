/*
 * Gives typed, final access to the root of the activity_ar_onboarding layout and four views inside
 * it, among them a ViewPager2 and a Button. inflate creates the tree, adds it to a parent only
 * when asked, and delegates to bind, which resolves the children by ID in a fixed order. A missing
 * child stops bind with a NullPointerException whose message carries that child's resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import androidx.viewbinding.ViewBindings;

import ch.admin.swisstopo.R;


public final class ActivityArOnboardingBinding {
    /**
     * Cast from the view given to bind, but only after all four lookups succeed, so a missing
     * child is reported before a wrong root type.
     */
    @NonNull
    public final ConstraintLayout root;
    @NonNull
    public final ImageView arOnboardingButtonClose;
    @NonNull
    public final FrameLayout arOnboardingButtonGroup;
    @NonNull
    public final Button arOnboardingContinueButton;
    @NonNull
    public final ViewPager2 arOnboardingViewpager;

    public ActivityArOnboardingBinding(
            @NonNull ConstraintLayout root,
            @NonNull ImageView arOnboardingButtonClose,
            @NonNull FrameLayout arOnboardingButtonGroup,
            @NonNull Button arOnboardingContinueButton,
            @NonNull ViewPager2 arOnboardingViewpager
    ) {
        this.root = root;
        this.arOnboardingButtonClose = arOnboardingButtonClose;
        this.arOnboardingButtonGroup = arOnboardingButtonGroup;
        this.arOnboardingContinueButton = arOnboardingContinueButton;
        this.arOnboardingViewpager = arOnboardingViewpager;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ActivityArOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflate(inflater, null, false): the tree stays detached, and its root has no
        // layout params from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityArOnboardingBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Giving the parent with attachToRoot false lets it produce layout params for the root
        // while still returning the root itself; any attaching happens separately below.
        View root = inflater.inflate(R.layout.activity_ar_onboarding, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityArOnboardingBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block lets each failed lookup jump straight to the throw, and id records
        // which lookup it was.
        missingId: {
            id = R.id.ar_onboarding_button_close;
            ImageView arOnboardingButtonClose = ViewBindings.findChildViewById(rootView, id);
            if (arOnboardingButtonClose == null) {
                break missingId;
            }

            id = R.id.ar_onboarding_button_group;
            FrameLayout arOnboardingButtonGroup = ViewBindings.findChildViewById(rootView, id);
            if (arOnboardingButtonGroup == null) {
                break missingId;
            }

            id = R.id.ar_onboarding_continue_button;
            Button arOnboardingContinueButton = ViewBindings.findChildViewById(rootView, id);
            if (arOnboardingContinueButton == null) {
                break missingId;
            }

            id = R.id.ar_onboarding_viewpager;
            ViewPager2 arOnboardingViewpager = ViewBindings.findChildViewById(rootView, id);
            if (arOnboardingViewpager == null) {
                break missingId;
            }

            return new ActivityArOnboardingBinding(
                    (ConstraintLayout) rootView,
                    arOnboardingButtonClose,
                    arOnboardingButtonGroup,
                    arOnboardingContinueButton,
                    arOnboardingViewpager
            );
        }
        // For example, if ar_onboarding_continue_button is absent, the first two lookups succeed,
        // id is left at R.id.ar_onboarding_continue_button, and the message ends with its full
        // resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
