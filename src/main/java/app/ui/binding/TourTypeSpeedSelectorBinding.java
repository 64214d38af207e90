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

/**
 * Binds the tour type speed selector. Its root is the parent given to inflate, not a view from the
 * layout.
 */
public final class TourTypeSpeedSelectorBinding {

  @NonNull
  public final View rootView;

  @NonNull
  public final ImageView endIcon;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageButton infoButton;

  @NonNull
  public final TextView name;

  @NonNull
  public final Group sliderGroup;

  @NonNull
  public final Slider speedSlider;

  @NonNull
  public final ImageView startIcon;

  @NonNull
  public final Barrier topBarrier;

  /**
   * Parameters follow the lookup order, not the field order; endIcon comes fifth here though it is
   * the first field.
   */
  public TourTypeSpeedSelectorBinding(@NonNull View rootView, @NonNull ImageView icon,
      @NonNull ImageButton infoButton, @NonNull TextView name, @NonNull Slider speedSlider,
      @NonNull ImageView endIcon, @NonNull Group sliderGroup, @NonNull ImageView startIcon,
      @NonNull Barrier topBarrier) {
    this.rootView = rootView;
    this.endIcon = endIcon;
    this.icon = icon;
    this.infoButton = infoButton;
    this.name = name;
    this.sliderGroup = sliderGroup;
    this.speedSlider = speedSlider;
    this.startIcon = startIcon;
    this.topBarrier = topBarrier;
  }

  @NonNull
  public static TourTypeSpeedSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked explicitly despite @NonNull, so a null parent fails with a named exception before
    // anything is inflated.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Always attaches the layout's views to parent, so bind looks them up from parent.
    inflater.inflate(R.layout.view_tour_type_speed_selector, parent);
    return bind(parent);
  }

  @NonNull
  public static TourTypeSpeedSelectorBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, for the error below.
    int id;
    missingId: {
      id = R.id.tour_type_icon;
      ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.tour_type_info_button;
      ImageButton infoButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (infoButton == null) {
        break missingId;
      }

      id = R.id.tour_type_name;
      TextView name = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.tour_type_slider;
      Slider speedSlider = (Slider) ViewBindings.findChildViewById(rootView, id);
      if (speedSlider == null) {
        break missingId;
      }

      id = R.id.tour_type_slider_end_icon;
      ImageView endIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (endIcon == null) {
        break missingId;
      }

      // Group and Barrier are ConstraintLayout helpers, yet they are required by id just like
      // visible views. Removing either from the layout makes bind throw.
      id = R.id.tour_type_slider_group;
      Group sliderGroup = (Group) ViewBindings.findChildViewById(rootView, id);
      if (sliderGroup == null) {
        break missingId;
      }

      id = R.id.tour_type_slider_start_icon;
      ImageView startIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (startIcon == null) {
        break missingId;
      }

      id = R.id.tour_type_top_barrier;
      Barrier topBarrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (topBarrier == null) {
        break missingId;
      }

      // rootView is stored uncast, so any View type is accepted as root.
      return new TourTypeSpeedSelectorBinding(rootView, icon, infoButton, name, speedSlider,
          endIcon, sliderGroup, startIcon, topBarrier);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
