/*
 * Binds a LinearLayout-rooted tag section that holds an add ImageButton, a ChipGroup and a
 * TextView; TourDetailBinding builds it from one of its included views. bind finds the three
 * children in order and throws a NullPointerException naming the first missing id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ch.admin.swisstopo.R;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.ChipGroup;

public final class TourTagsBinding {
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final ImageButton tagsAddButton;

  /**
   * The field is named chipGroup but is looked up by tags_chip_group; use the id when searching
   * the layout.
   */
  @NonNull
  public final ChipGroup chipGroup;

  @NonNull
  public final TextView tagsNoTags;

  public TourTagsBinding(@NonNull LinearLayout rootLayout, @NonNull ImageButton tagsAddButton,
      @NonNull ChipGroup chipGroup, @NonNull TextView tagsNoTags) {
    this.rootLayout = rootLayout;
    this.tagsAddButton = tagsAddButton;
    this.chipGroup = chipGroup;
    this.tagsNoTags = tagsNoTags;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static TourTagsBinding bind(@NonNull View view) {
    int id;
    missingId: {
      id = R.id.tags_add_button;
      ImageButton tagsAddButton = ViewBindings.findChildViewById(view, R.id.tags_add_button);
      if (tagsAddButton == null) {
        break missingId;
      }

      id = R.id.tags_chip_group;
      ChipGroup chipGroup = ViewBindings.findChildViewById(view, R.id.tags_chip_group);
      if (chipGroup == null) {
        break missingId;
      }

      id = R.id.tags_no_tags;
      TextView tagsNoTags = ViewBindings.findChildViewById(view, R.id.tags_no_tags);
      if (tagsNoTags == null) {
        break missingId;
      }

      // The root is cast last, after all three children are found, so a wrong root type shows up
      // as ClassCastException only when the children exist.
      return new TourTagsBinding((LinearLayout) view, tagsAddButton, chipGroup, tagsNoTags);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
