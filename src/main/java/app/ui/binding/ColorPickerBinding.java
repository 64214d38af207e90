/*
 * Binds a colour-selection layout. bind resolves five required children by id, treats the root
 * itself as a LinearLayout, and returns a holder of final view references. Lookups run in a fixed
 * order and stop at the first missing view with a NullPointerException that names its resource.
 * getRoot returns the same view stored in colorSelectionView, so code that attaches the root and
 * code that reads colorSelectionView work on one object.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import ch.admin.swisstopo.R;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;

public final class ColorPickerBinding {
  /**
   * When built through bind, this is always the same object as colorSelectionView.
   */
  public final LinearLayout root;

  public final FlexboxLayout colorPicker;

  public final TextView colorTitle;

  public final LinearLayout colorSelectionView;

  public final ImageView tourColorGlobalIndicator;

  public final RadioButton tourColorGlobalRadioButton;

  public final RadioButton tourColorSpecificRadioButton;

  public ColorPickerBinding(LinearLayout root, FlexboxLayout colorPicker,
      TextView colorTitle, LinearLayout colorSelectionView,
      ImageView tourColorGlobalIndicator,
      RadioButton tourColorGlobalRadioButton,
      RadioButton tourColorSpecificRadioButton) {
    this.root = root;
    this.colorPicker = colorPicker;
    this.colorTitle = colorTitle;
    this.colorSelectionView = colorSelectionView;
    this.tourColorGlobalIndicator = tourColorGlobalIndicator;
    this.tourColorGlobalRadioButton = tourColorGlobalRadioButton;
    this.tourColorSpecificRadioButton = tourColorSpecificRadioButton;
  }

  public LinearLayout getRoot() {
    return root;
  }

  public static ColorPickerBinding bind(View rootView) {
    int id = R.id.color_picker;
    // The FlexboxLayout type is fixed by the assignment, so a view of another class under
    // color_picker fails with ClassCastException at this call instead of reaching the null check.
    FlexboxLayout colorPicker = ViewBindings.findChildViewById(rootView, R.id.color_picker);
    if (colorPicker == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id = R.id.color_selection_title;
    // The field name differs from the id: colorTitle is bound from color_selection_title, so
    // renaming the layout id means changing this constant, not the field.
    TextView colorTitle = ViewBindings.findChildViewById(rootView, R.id.color_selection_title);
    if (colorTitle == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast runs after the first two lookups, so a root that is not a LinearLayout fails here
    // only when color_picker and color_selection_title were both found.
    LinearLayout colorSelectionView = (LinearLayout) rootView;
    id = R.id.tour_color_global_indicator;
    ImageView tourColorGlobalIndicator = ViewBindings.findChildViewById(rootView, R.id.tour_color_global_indicator);
    if (tourColorGlobalIndicator == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id = R.id.tour_color_global_radio_button;
    RadioButton tourColorGlobalRadioButton = ViewBindings.findChildViewById(rootView, R.id.tour_color_global_radio_button);
    if (tourColorGlobalRadioButton == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id = R.id.tour_color_specific_radio_button;
    RadioButton tourColorSpecificRadioButton = ViewBindings.findChildViewById(rootView, R.id.tour_color_specific_radio_button);
    if (tourColorSpecificRadioButton == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // colorSelectionView is passed twice, once as root and once as its own field.
    return new ColorPickerBinding(colorSelectionView, colorPicker, colorTitle, colorSelectionView, tourColorGlobalIndicator, tourColorGlobalRadioButton, tourColorSpecificRadioButton);
  }
}
