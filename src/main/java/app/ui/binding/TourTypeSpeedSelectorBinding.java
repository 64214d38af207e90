/*
 * Gives typed access to the tour type selector views: an icon, a name, an info button, a Slider
 * with start and end icons, and two ConstraintLayout helpers, a Group and a Barrier. inflate adds
 * the layout's views directly into the caller's parent and binds that parent, so rootView is the
 * parent rather than a layout view. bind looks up eight children in alphabetical id order and
 * stops at the first missing id with a NullPointerException naming it. All fields are final and
 * set once by the constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Group;

import ch.admin.swisstopo.R;

import com.google.android.material.slider.Slider;

import androidx.viewbinding.ViewBindings;

public final class TourTypeSpeedSelectorBinding {

  /**
   * Holds whatever view bind received. After inflate that is the parent, which may contain other
   * views besides this layout.
   */
  @NonNull
  public final View rootView;

  @NonNull
  public final ImageView tourTypeSliderEndIcon;

  @NonNull
  public final ImageView tourTypeIcon;

  @NonNull
  public final ImageButton tourTypeInfoButton;

  @NonNull
  public final TextView tourTypeName;

  @NonNull
  public final Group tourTypeSliderGroup;

  @NonNull
  public final Slider tourTypeSlider;

  @NonNull
  public final ImageView tourTypeSliderStartIcon;

  @NonNull
  public final Barrier tourTypeTopBarrier;

  /**
   * Parameters follow the lookup order, not the field order; tourTypeSliderEndIcon comes fifth here though it is
   * the first field.
   */
  public TourTypeSpeedSelectorBinding(@NonNull View rootView, @NonNull ImageView tourTypeIcon,
      @NonNull ImageButton tourTypeInfoButton, @NonNull TextView tourTypeName, @NonNull Slider tourTypeSlider,
      @NonNull ImageView tourTypeSliderEndIcon, @NonNull Group tourTypeSliderGroup, @NonNull ImageView tourTypeSliderStartIcon,
      @NonNull Barrier tourTypeTopBarrier) {
    this.rootView = rootView;
    this.tourTypeSliderEndIcon = tourTypeSliderEndIcon;
    this.tourTypeIcon = tourTypeIcon;
    this.tourTypeInfoButton = tourTypeInfoButton;
    this.tourTypeName = tourTypeName;
    this.tourTypeSliderGroup = tourTypeSliderGroup;
    this.tourTypeSlider = tourTypeSlider;
    this.tourTypeSliderStartIcon = tourTypeSliderStartIcon;
    this.tourTypeTopBarrier = tourTypeTopBarrier;
  }

  @NonNull
  public static TourTypeSpeedSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Null is rejected before inflating, because bind needs the parent to search for the inflated
    // views.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root, the two-argument inflate attaches the views to parent. The returned
    // view is ignored and parent is bound instead.
    inflater.inflate(R.layout.view_tour_type_speed_selector, parent);
    return bind(parent);
  }

  @NonNull
  public static TourTypeSpeedSelectorBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, for the error below.
    int id;
    missingId: {
      id = R.id.tour_type_icon;
      ImageView tourTypeIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (tourTypeIcon == null) {
        break missingId;
      }

      id = R.id.tour_type_info_button;
      ImageButton tourTypeInfoButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (tourTypeInfoButton == null) {
        break missingId;
      }

      id = R.id.tour_type_name;
      TextView tourTypeName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tourTypeName == null) {
        break missingId;
      }

      id = R.id.tour_type_slider;
      Slider tourTypeSlider = (Slider) ViewBindings.findChildViewById(rootView, id);
      if (tourTypeSlider == null) {
        break missingId;
      }

      id = R.id.tour_type_slider_end_icon;
      ImageView tourTypeSliderEndIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (tourTypeSliderEndIcon == null) {
        break missingId;
      }

      id = R.id.tour_type_slider_group;
      // Group and Barrier are looked up like any other view, so the layout must give them these
      // ids or bind throws.
      Group tourTypeSliderGroup = (Group) ViewBindings.findChildViewById(rootView, id);
      if (tourTypeSliderGroup == null) {
        break missingId;
      }

      id = R.id.tour_type_slider_start_icon;
      ImageView tourTypeSliderStartIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (tourTypeSliderStartIcon == null) {
        break missingId;
      }

      id = R.id.tour_type_top_barrier;
      Barrier tourTypeTopBarrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (tourTypeTopBarrier == null) {
        break missingId;
      }

      // This is reached only when all eight lookups found a view of the expected type.
      return new TourTypeSpeedSelectorBinding(rootView, tourTypeIcon, tourTypeInfoButton, tourTypeName, tourTypeSlider,
          tourTypeSliderEndIcon, tourTypeSliderGroup, tourTypeSliderStartIcon, tourTypeTopBarrier);
    }
    // id still holds the failed lookup. For example, a missing slider leaves id at the slider's
    // id, so the message ends with the entry name tour_type_slider.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
