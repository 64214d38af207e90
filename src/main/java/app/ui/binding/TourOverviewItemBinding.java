/*
 * Binds the seven children of a LinearLayout-rooted list row, so a holder can reach them without
 * searching each time: a TourProfileView preview, a ConstraintLayout foreground, an ImageView, a
 * CheckBox and three TextViews. bind resolves them one after another in constructor-parameter
 * order and reports the first absent one by its resource name in a NullPointerException. Only then
 * does it cast the root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import ch.admin.swisstopo.R;
import ch.admin.swisstopo.views.TourProfileView;
import androidx.viewbinding.ViewBindings;

public final class TourOverviewItemBinding {
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final TextView tourOverviewItemData;

  @NonNull
  public final ConstraintLayout tourOverviewItemForeground;

  @NonNull
  public final TourProfileView tourOverviewItemPreview;

  @NonNull
  public final TextView tourOverviewItemTitle;

  @NonNull
  public final ImageView tourOverviewItemType;

  /**
   * Typed as CheckBox even though its name says radio button; use CheckBox's checked-state methods
   * on it.
   */
  @NonNull
  public final CheckBox tourOverviewSelectionRadioButton;

  @NonNull
  public final TextView tourOverviewSpeedFactor;

  /**
   * Assigns the arguments without checks; bind passes each one only after confirming it is
   * non-null.
   */
  public TourOverviewItemBinding(@NonNull LinearLayout rootLayout,
      @NonNull TextView tourOverviewItemData,
      @NonNull ConstraintLayout tourOverviewItemForeground,
      @NonNull TourProfileView tourOverviewItemPreview, @NonNull TextView tourOverviewItemTitle,
      @NonNull ImageView tourOverviewItemType,
      @NonNull CheckBox tourOverviewSelectionRadioButton,
      @NonNull TextView tourOverviewSpeedFactor) {
    this.rootLayout = rootLayout;
    this.tourOverviewItemData = tourOverviewItemData;
    this.tourOverviewItemForeground = tourOverviewItemForeground;
    this.tourOverviewItemPreview = tourOverviewItemPreview;
    this.tourOverviewItemTitle = tourOverviewItemTitle;
    this.tourOverviewItemType = tourOverviewItemType;
    this.tourOverviewSelectionRadioButton = tourOverviewSelectionRadioButton;
    this.tourOverviewSpeedFactor = tourOverviewSpeedFactor;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static TourOverviewItemBinding bind(@NonNull View view) {
    int id;
    // Each step sets id first, then looks up the view, then breaks on null; keeping that order is
    // what makes the message name the right view.
    missingId: {
      id = R.id.tour_overview_item_data;
      TextView tourOverviewItemData = ViewBindings.findChildViewById(view, R.id.tour_overview_item_data);
      if (tourOverviewItemData == null) {
        break missingId;
      }

      id = R.id.tour_overview_item_foreground;
      ConstraintLayout tourOverviewItemForeground = ViewBindings.findChildViewById(view, R.id.tour_overview_item_foreground);
      if (tourOverviewItemForeground == null) {
        break missingId;
      }

      id = R.id.tour_overview_item_preview;
      TourProfileView tourOverviewItemPreview = ViewBindings.findChildViewById(view, R.id.tour_overview_item_preview);
      if (tourOverviewItemPreview == null) {
        break missingId;
      }

      id = R.id.tour_overview_item_title;
      TextView tourOverviewItemTitle = ViewBindings.findChildViewById(view, R.id.tour_overview_item_title);
      if (tourOverviewItemTitle == null) {
        break missingId;
      }

      id = R.id.tour_overview_item_type;
      ImageView tourOverviewItemType = ViewBindings.findChildViewById(view, R.id.tour_overview_item_type);
      if (tourOverviewItemType == null) {
        break missingId;
      }

      id = R.id.tour_overview_selection_radio_button;
      // findChildViewById is generic, so this assignment casts the found view. If the view with
      // this id is of another class, ClassCastException is thrown here rather than the
      // missing-view error.
      CheckBox tourOverviewSelectionRadioButton = ViewBindings.findChildViewById(view, R.id.tour_overview_selection_radio_button);
      if (tourOverviewSelectionRadioButton == null) {
        break missingId;
      }

      id = R.id.tour_overview_speed_factor;
      TextView tourOverviewSpeedFactor = ViewBindings.findChildViewById(view, R.id.tour_overview_speed_factor);
      if (tourOverviewSpeedFactor == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned views; the LinearLayout cast on the root
      // happens here, last.
      return new TourOverviewItemBinding((LinearLayout) view, tourOverviewItemData,
          tourOverviewItemForeground, tourOverviewItemPreview, tourOverviewItemTitle,
          tourOverviewItemType, tourOverviewSelectionRadioButton, tourOverviewSpeedFactor);
    }
    // Example: a row lacking tour_overview_speed_factor passes every earlier check, breaks at the
    // last step, and the exception names that id.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
