/*
 * Holds the sticky bottom bar of the all-tours bottom sheet: a delete button, an export button, a
 * done button and a selection counter text. Unlike most bindings here, inflate takes parent and
 * attachToParent directly. It inflates all_tours_bottomsheet_sticky_bottom detached, adds the root
 * to parent only when asked, and then calls bind. bind checks the four children in order, throws
 * NullPointerException naming the first missing ID, and stores the root twice, as root and as
 * rootContainer.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ch.admin.swisstopo.R;

import com.google.android.material.circularreveal.CircularRevealFrameLayout;

/**
 * View binding for the {@code all_tours_bottomsheet_sticky_bottom} layout.
 */

public final class AllToursBottomsheetBinding {
    @NonNull
    public final CircularRevealFrameLayout root;

    @NonNull
    public final ImageButton deleteSelectionButton;

    @NonNull
    public final Button doneButton;

    @NonNull
    public final ImageButton exportSelectionButton;

    @NonNull
    public final TextView selectionCounter;

    /**
     * The same object as root, since bind passes the cast root view for both.
     */
    @NonNull
    public final CircularRevealFrameLayout rootContainer;

    public AllToursBottomsheetBinding(
            @NonNull CircularRevealFrameLayout root,
            @NonNull ImageButton deleteSelectionButton,
            @NonNull Button doneButton,
            @NonNull ImageButton exportSelectionButton,
            @NonNull TextView selectionCounter,
            @NonNull CircularRevealFrameLayout rootContainer
    ) {
        this.root = root;
        this.deleteSelectionButton = deleteSelectionButton;
        this.doneButton = doneButton;
        this.exportSelectionButton = exportSelectionButton;
        this.selectionCounter = selectionCounter;
        this.rootContainer = rootContainer;
    }

    public CircularRevealFrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static AllToursBottomsheetBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflated detached, so the returned view is the new root rather than the parent. A given
        // parent only supplies layout params.
        View root = inflater.inflate(R.layout.all_tours_bottomsheet_sticky_bottom, parent, false);
        // A true attachToParent requires a non-null parent, since addView is called on it
        // unchecked.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up the children in the order delete, done, export, counter. The first missing one
     * throws NullPointerException with its resource name, and the remaining lookups do not run.
     */
    @NonNull
    public static AllToursBottomsheetBinding bind(@NonNull View rootView) {
        int idDeleteSelectionButton = R.id.all_tours_delete_selection;
        ImageButton deleteSelectionButton = (ImageButton) androidx.viewbinding.ViewBindings.findChildViewById(
                rootView, idDeleteSelectionButton
        );
        if (deleteSelectionButton == null) throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(idDeleteSelectionButton))
        );

        int idDoneButton = R.id.all_tours_done_button;
        Button doneButton = (Button) androidx.viewbinding.ViewBindings.findChildViewById(
                rootView, idDoneButton
        );
        if (doneButton == null) throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(idDoneButton))
        );

        int idExportSelectionButton = R.id.all_tours_export_selection;
        ImageButton exportSelectionButton = (ImageButton) androidx.viewbinding.ViewBindings.findChildViewById(
                rootView, idExportSelectionButton
        );
        if (exportSelectionButton == null) throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(idExportSelectionButton))
        );

        int idSelectionCounter = R.id.all_tours_selection_counter;
        TextView selectionCounter = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(
                rootView, idSelectionCounter
        );
        if (selectionCounter == null) throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(idSelectionCounter))
        );

        // The root is cast to CircularRevealFrameLayout only here, after all four lookups, so a
        // missing child is reported before a wrong root type would be.
        return new AllToursBottomsheetBinding(
                (CircularRevealFrameLayout) rootView,
                deleteSelectionButton,
                doneButton,
                exportSelectionButton,
                selectionCounter,
                (CircularRevealFrameLayout) rootView
        );
    }

}
