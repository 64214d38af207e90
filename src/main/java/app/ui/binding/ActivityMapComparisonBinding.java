/*
 * Wraps the inflated map comparison screen in an object whose fields point straight at its child
 * views, so callers do not repeat lookups. Callers get an instance from inflate, inflateAndAttach
 * or bind. The first two inflate the layout and hand the new root to bind, which finds each child
 * by ID and throws NullPointerException naming the first required view it cannot find. bind also
 * wraps the error frame in its own ErrorViewBinding and passes everything to the constructor. The
 * fields are final, and the root view is stored twice, as root and as rootFrame.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import ch.admin.swisstopo.R;
import ch.admin.swisstopo.comparison.ComparisonDraggerView;
import ch.admin.swisstopo.views.NavbarScrimView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * View binding for the {@code activity_map_comparison} layout.
 */

public final class ActivityMapComparisonBinding {
    /**
     * The inflated top view itself; bind casts the root view to FrameLayout and passes that same
     * object both here and to rootFrame.
     */
    @NonNull
    public final FrameLayout root;

    /**
     * Filled from the view with ID bottom_sheet_fragment_container, not from an ID that matches
     * this field's name.
     */
    @NonNull
    public final FragmentContainerView attachmentsFragmentContainer;

    @NonNull
    public final FloatingActionButton compassButton;

    @NonNull
    public final FloatingActionButton layerLeftButton;

    @NonNull
    public final FloatingActionButton layerRightButton;

    @NonNull
    public final FloatingActionButton closeButton;

    @NonNull
    public final ComparisonDraggerView draggerView;

    /**
     * A nested binding rather than a view: bind finds the comparison_error_frame view and passes
     * it to ErrorViewBinding.bind, so that frame's children are reached through this object.
     */
    @NonNull
    public final ErrorViewBinding errorFrame;

    /**
     * Filled from the view with ID comparison_map_container.
     */
    @NonNull
    public final FragmentContainerView mapFragmentContainer;

    @NonNull
    public final ConstraintLayout mapControls;

    /**
     * The same object as root, since both come from the one cast of the root view in bind.
     */
    @NonNull
    public final FrameLayout rootFrame;

    /**
     * Filled from the view with ID main_zeitreise_time_selector_layout_wrapper.
     */
    @NonNull
    public final FrameLayout timeSelectorWrapper;

    @NonNull
    public final NavbarScrimView navigationBarScrimView;

    /**
     * Null when the layout has no view with ID statusBarScrimView, so callers must check it
     * before use.
     */
    @Nullable
    public final View statusBarScrimView;

    /**
     * Only stores the given references and does no lookups or checks of its own, so the non-null
     * guarantees hold when the instance is built through bind.
     */
    public ActivityMapComparisonBinding(
            @NonNull FrameLayout root,
            @NonNull FragmentContainerView attachmentsFragmentContainer,
            @NonNull FloatingActionButton compassButton,
            @NonNull FloatingActionButton layerLeftButton,
            @NonNull FloatingActionButton layerRightButton,
            @NonNull FloatingActionButton closeButton,
            @NonNull ComparisonDraggerView draggerView,
            @NonNull ErrorViewBinding errorFrame,
            @NonNull FragmentContainerView mapFragmentContainer,
            @NonNull ConstraintLayout mapControls,
            @NonNull FrameLayout rootFrame,
            @NonNull FrameLayout timeSelectorWrapper,
            @NonNull NavbarScrimView navigationBarScrimView,
            @Nullable View statusBarScrimView
    ) {
        this.root = root;
        this.attachmentsFragmentContainer = attachmentsFragmentContainer;
        this.compassButton = compassButton;
        this.layerLeftButton = layerLeftButton;
        this.layerRightButton = layerRightButton;
        this.closeButton = closeButton;
        this.draggerView = draggerView;
        this.errorFrame = errorFrame;
        this.mapFragmentContainer = mapFragmentContainer;
        this.mapControls = mapControls;
        this.rootFrame = rootFrame;
        this.timeSelectorWrapper = timeSelectorWrapper;
        this.navigationBarScrimView = navigationBarScrimView;
        this.statusBarScrimView = statusBarScrimView;
    }

    /**
     * Returns the same FrameLayout as the root field, for callers that need the top-level view of
     * this layout.
     */
    public FrameLayout getRoot() {
        return root;
    }

    /**
     * With no parent, the inflater has no container to build layout params for the root, so the
     * root's parent-dependent layout attributes are not applied.
     */
    @NonNull
    public static ActivityMapComparisonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflateAndAttach(inflater, null, false);
    }

    @NonNull
    public static ActivityMapComparisonBinding inflateAndAttach(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflates detached even when attachToParent is true. Here parent only supplies layout
        // params for the root, and attaching is a separate step, so bind receives the inflated
        // root in both cases.
        View root = inflater.inflate(R.layout.activity_map_comparison, parent, false);
        // A true attachToParent needs a non-null parent, because addView is called on it with no
        // check.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Resolves each required child by ID in a fixed order and throws NullPointerException for the
     * first one missing, so later views are not checked once one fails. Each found view is cast to
     * its field type, which throws ClassCastException if the layout uses another class under that
     * ID.
     */
    @NonNull
    public static ActivityMapComparisonBinding bind(@NonNull View rootView) {
        int idBottomSheetFragmentContainer = R.id.bottom_sheet_fragment_container;
        // Searches the descendants of rootView for this ID, and the result becomes
        // attachmentsFragmentContainer.
        FragmentContainerView bottomSheetFragmentContainer = (FragmentContainerView) androidx.viewbinding.ViewBindings.findChildViewById(
                rootView, idBottomSheetFragmentContainer
        );
        // The message uses getResourceName, so it shows the readable resource name of the missing
        // ID rather than its integer value.
        if (bottomSheetFragmentContainer == null) throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(idBottomSheetFragmentContainer))
        );

        int idCompassButton = R.id.comparison_button_compass;
        FloatingActionButton compassButton = (FloatingActionButton) androidx.viewbinding.ViewBindings.findChildViewById(
                rootView, idCompassButton
        );
        if (compassButton == null) throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(idCompassButton))
        );

        int idLayerLeftButton = R.id.comparison_button_layer_left;
        FloatingActionButton layerLeftButton = (FloatingActionButton) androidx.viewbinding.ViewBindings.findChildViewById(
                rootView, idLayerLeftButton
        );
        if (layerLeftButton == null) throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(idLayerLeftButton))
        );

        int idLayerRightButton = R.id.comparison_button_layer_right;
        FloatingActionButton layerRightButton = (FloatingActionButton) androidx.viewbinding.ViewBindings.findChildViewById(
                rootView, idLayerRightButton
        );
        if (layerRightButton == null) throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(idLayerRightButton))
        );

        int idCloseButton = R.id.comparison_close_button;
        FloatingActionButton closeButton = (FloatingActionButton) androidx.viewbinding.ViewBindings.findChildViewById(
                rootView, idCloseButton
        );
        if (closeButton == null) throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(idCloseButton))
        );

        int idDraggerView = R.id.comparison_dragger_view;
        ComparisonDraggerView draggerView = (ComparisonDraggerView) androidx.viewbinding.ViewBindings.findChildViewById(
                rootView, idDraggerView
        );
        if (draggerView == null) throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(idDraggerView))
        );

        int idErrorFrame = R.id.comparison_error_frame;
        View errorFrame = androidx.viewbinding.ViewBindings.findChildViewById(
                rootView, idErrorFrame
        );
        if (errorFrame == null) throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(idErrorFrame))
        );
        // Any lookups the included error layout needs happen inside ErrorViewBinding.bind, after
        // every view checked above has been found.
        ErrorViewBinding errorFrameBinding = ErrorViewBinding.bind(errorFrame);

        int idMapContainer = R.id.comparison_map_container;
        FragmentContainerView mapContainer = (FragmentContainerView) androidx.viewbinding.ViewBindings.findChildViewById(
                rootView, idMapContainer
        );
        if (mapContainer == null) throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(idMapContainer))
        );

        int idMapControls = R.id.comparison_map_controls;
        ConstraintLayout mapControls = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(
                rootView, idMapControls
        );
        if (mapControls == null) throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(idMapControls))
        );

        // The root view itself serves as the root frame. This cast throws ClassCastException if
        // the top view is not a FrameLayout, and it comes after the lookups above, so a missing
        // child is reported first.
        FrameLayout rootFrame = (FrameLayout) rootView;

        int idTimeSelectorWrapper = R.id.main_zeitreise_time_selector_layout_wrapper;
        FrameLayout timeSelectorWrapper = (FrameLayout) androidx.viewbinding.ViewBindings.findChildViewById(
                rootView, idTimeSelectorWrapper
        );
        if (timeSelectorWrapper == null) throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(idTimeSelectorWrapper))
        );

        int idNavigationBarScrimView = R.id.navigationBarScrimView;
        NavbarScrimView navigationBarScrimView = (NavbarScrimView) androidx.viewbinding.ViewBindings.findChildViewById(
                rootView, idNavigationBarScrimView
        );
        if (navigationBarScrimView == null) throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(idNavigationBarScrimView))
        );

        // The status bar view is optional in this layout.
        int idStatusBarOpaqueView = R.id.statusBarOpaqueView;
        // Looked up by ID statusBarOpaqueView and kept without a null check, so the
        // statusBarScrimView field is null when the layout has no view with that ID.
        View statusBarScrimView = androidx.viewbinding.ViewBindings.findChildViewById(
                rootView, idStatusBarOpaqueView
        );

        // rootFrame is passed twice, so the root and rootFrame fields hold the same view.
        return new ActivityMapComparisonBinding(
                rootFrame,
                bottomSheetFragmentContainer,
                compassButton,
                layerLeftButton,
                layerRightButton,
                closeButton,
                draggerView,
                errorFrameBinding,
                mapContainer,
                mapControls,
                rootFrame,
                timeSelectorWrapper,
                navigationBarScrimView,
                statusBarScrimView
        );
    }

}
