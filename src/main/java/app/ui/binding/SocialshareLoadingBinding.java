package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import ch.admin.swisstopo.R;

public final class SocialshareLoadingBinding {
    @NonNull
    public final FrameLayout root;

    @NonNull
    public final FrameLayout errorFrame;

    public SocialshareLoadingBinding(
            @NonNull FrameLayout root,
            @NonNull FrameLayout errorFrame
    ) {
        this.root = root;
        this.errorFrame = errorFrame;
    }

    public FrameLayout getRoot() {
        return root;
    }

    /**
     * rootView must be a FrameLayout with a FrameLayout child that has ID
     * socialshare_loading_error. A missing child throws a NullPointerException naming the ID.
     */
    @NonNull
    public static SocialshareLoadingBinding bind(@NonNull View rootView) {
        int idErrorFrame = R.id.socialshare_loading_error;
        FrameLayout errorFrame = (FrameLayout) j6.a_2.a(
                rootView, idErrorFrame
        );
        if (errorFrame == null) throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(idErrorFrame))
        );

        return new SocialshareLoadingBinding(
                (FrameLayout) rootView,
                errorFrame
        );
    }

}
