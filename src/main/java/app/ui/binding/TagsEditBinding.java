/*
 * Gathers a tag editing panel: an input area with an EditText inside a FlexboxLayout, an add-tag
 * control in its own frame, the available tags as a ChipGroup with a label and a surrounding
 * group, and cancel and done actions, under a ConstraintLayout root also exposed as container.
 * bind walks nine lookups in a fixed nesting, keeping id on the view being searched, and builds
 * the binding only when all nine are present. The root is cast last, right before construction.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import ch.admin.swisstopo.R;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.chip.ChipGroup;

public final class TagsEditBinding {
    public final ConstraintLayout rootView;

    public final TextView addTag;

    public final FrameLayout addTagGroup;

    /**
     * Holds the ChipGroup itself; the chips placed in it are not tracked by this binding.
     */
    public final ChipGroup availableTagsChipGroup;

    public final LinearLayout tagsAvailableTagsGroup;

    public final TextView availableTagsLabel;

    public final TextView tagsCancel;

    public final TextView tagsDone;

    public final EditText inputEditText;

    /**
     * Typed as FlexboxLayout; a view with tags_input_group of another class throws
     * ClassCastException at bind's assignment.
     */
    public final FlexboxLayout inputGroup;

    /**
     * Same instance as rootView; bind casts the root once for each.
     */
    public final ConstraintLayout container;

    /**
     * Stores the eleven references in this order with no null checks; code calling it directly
     * gets no verification that bind would give.
     */
    public TagsEditBinding(ConstraintLayout rootView, TextView addTag, FrameLayout addTagGroup,
            ChipGroup availableTagsChipGroup, LinearLayout tagsAvailableTagsGroup, TextView availableTagsLabel,
            TextView tagsCancel, TextView tagsDone, EditText inputEditText, FlexboxLayout inputGroup,
            ConstraintLayout container) {
        this.rootView = rootView;
        this.addTag = addTag;
        this.addTagGroup = addTagGroup;
        this.availableTagsChipGroup = availableTagsChipGroup;
        this.tagsAvailableTagsGroup = tagsAvailableTagsGroup;
        this.availableTagsLabel = availableTagsLabel;
        this.tagsCancel = tagsCancel;
        this.tagsDone = tagsDone;
        this.inputEditText = inputEditText;
        this.inputGroup = inputGroup;
        this.container = container;
    }

    public static TagsEditBinding bind(View view) {
        // Tracks the current lookup; if tags_cancel is missing, id stays R.id.tags_cancel,
        // tags_done onward are never searched, and the message names tags_cancel.
        int id;
        id = R.id.tags_add_tag;
        TextView addTag = ViewBindings.findChildViewById(view, R.id.tags_add_tag);
        if (addTag != null) {
            id = R.id.tags_add_tag_group;
            FrameLayout addTagGroup = ViewBindings.findChildViewById(view, R.id.tags_add_tag_group);
            if (addTagGroup != null) {
                id = R.id.tags_available_tags_chip_group;
                ChipGroup availableTagsChipGroup = ViewBindings.findChildViewById(view, R.id.tags_available_tags_chip_group);
                if (availableTagsChipGroup != null) {
                    id = R.id.tags_available_tags_group;
                    LinearLayout tagsAvailableTagsGroup = ViewBindings.findChildViewById(view, R.id.tags_available_tags_group);
                    if (tagsAvailableTagsGroup != null) {
                        id = R.id.tags_available_tags_label;
                        TextView availableTagsLabel = ViewBindings.findChildViewById(view, R.id.tags_available_tags_label);
                        if (availableTagsLabel != null) {
                            id = R.id.tags_cancel;
                            TextView tagsCancel = ViewBindings.findChildViewById(view, R.id.tags_cancel);
                            if (tagsCancel != null) {
                                id = R.id.tags_done;
                                TextView tagsDone = ViewBindings.findChildViewById(view, R.id.tags_done);
                                if (tagsDone != null) {
                                    id = R.id.tags_input_edit_text;
                                    // Each result is cast to its declared type at the assignment,
                                    // so a view with the right id but the wrong class throws
                                    // ClassCastException here instead of reaching the missing-view
                                    // error.
                                    EditText inputEditText = ViewBindings.findChildViewById(view, R.id.tags_input_edit_text);
                                    if (inputEditText != null) {
                                        id = R.id.tags_input_group;
                                        FlexboxLayout inputGroup = ViewBindings.findChildViewById(view, R.id.tags_input_group);
                                        if (inputGroup != null) {
                                            // The root cast is the final check: a root that is not
                                            // a ConstraintLayout fails only after all nine
                                            // children were found.
                                            ConstraintLayout container = (ConstraintLayout) view;
                                            return new TagsEditBinding((ConstraintLayout) view, addTag, addTagGroup,
                                                    availableTagsChipGroup, tagsAvailableTagsGroup,
                                                    availableTagsLabel, tagsCancel, tagsDone,
                                                    inputEditText, inputGroup, container);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Only null lookups end up here; cast failures throw earlier at their own assignments.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
