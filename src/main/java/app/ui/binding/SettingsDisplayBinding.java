/*
 * Binds the display settings layout: a colour picker in a flexbox with its frame, two switches,
 * two radio groups and four radio buttons. bind resolves ten children in a fixed order and throws
 * NullPointerException naming the first one absent, so a partly matching layout never yields a
 * binding. The radio buttons are stored separately from the groups, so callers can check or set
 * one directly or read a group's selection.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;

import ch.admin.swisstopo.R;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.switchmaterial.SwitchMaterial;

import androidx.viewbinding.ViewBindings;

/**
 * View binding for the display settings layout.
 */
public final class SettingsDisplayBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final FlexboxLayout colorPicker;

  @NonNull
  public final LinearLayout colorPickerFrame;

  @NonNull
  public final SwitchMaterial distanceSwitch;

  /**
   * Radio groups and buttons are looked up independently, and bind does not check which group each
   * button sits in.
   */
  @NonNull
  public final RadioGroup coordinateSystemGroup;

  @NonNull
  public final RadioGroup unitGroup;

  @NonNull
  public final RadioButton imperialButton;

  @NonNull
  public final RadioButton lv95Button;

  @NonNull
  public final RadioButton metricButton;

  @NonNull
  public final RadioButton wgs84Button;

  @NonNull
  public final SwitchMaterial scaleSwitch;

  /**
   * Parameters follow the alphabetical order of their resource ids, which is also the lookup order
   * in bind.
   */
  public SettingsDisplayBinding(@NonNull LinearLayout rootView,
      @NonNull FlexboxLayout colorPicker, @NonNull LinearLayout colorPickerFrame,
      @NonNull SwitchMaterial distanceSwitch, @NonNull RadioGroup coordinateSystemGroup,
      @NonNull RadioGroup unitGroup, @NonNull RadioButton imperialButton,
      @NonNull RadioButton lv95Button, @NonNull RadioButton metricButton,
      @NonNull RadioButton wgs84Button, @NonNull SwitchMaterial scaleSwitch) {
    this.rootView = rootView;
    this.colorPicker = colorPicker;
    this.colorPickerFrame = colorPickerFrame;
    this.distanceSwitch = distanceSwitch;
    this.coordinateSystemGroup = coordinateSystemGroup;
    this.unitGroup = unitGroup;
    this.imperialButton = imperialButton;
    this.lv95Button = lv95Button;
    this.metricButton = metricButton;
    this.wgs84Button = wgs84Button;
    this.scaleSwitch = scaleSwitch;
  }

  /**
   * Expects the LinearLayout root of the display settings tree. The root is cast only at the end,
   * after all ten lookups, so a missing child is reported before a wrong root type.
   */
  @NonNull
  public static SettingsDisplayBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, on a break, it still holds the id that returned null.
    int id;
    missingId: {
      id = R.id.settings_color_picker;
      FlexboxLayout colorPicker = (FlexboxLayout) ViewBindings.findChildViewById(rootView, id);
      if (colorPicker == null) {
        break missingId;
      }

      id = R.id.settings_color_picker_frame;
      LinearLayout colorPickerFrame = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (colorPickerFrame == null) {
        break missingId;
      }

      id = R.id.settings_distance_switch;
      // The view under this id must be a SwitchMaterial, or the cast throws ClassCastException
      // even though a view was found.
      SwitchMaterial distanceSwitch = (SwitchMaterial) ViewBindings.findChildViewById(rootView, id);
      if (distanceSwitch == null) {
        break missingId;
      }

      id = R.id.settings_radio_button_group_coordinate_system;
      RadioGroup coordinateSystemGroup = (RadioGroup) ViewBindings.findChildViewById(rootView, id);
      if (coordinateSystemGroup == null) {
        break missingId;
      }

      id = R.id.settings_radio_button_group_unit;
      RadioGroup unitGroup = (RadioGroup) ViewBindings.findChildViewById(rootView, id);
      if (unitGroup == null) {
        break missingId;
      }

      id = R.id.settings_radio_button_imperial;
      RadioButton imperialButton = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (imperialButton == null) {
        break missingId;
      }

      id = R.id.settings_radio_button_lv95;
      RadioButton lv95Button = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (lv95Button == null) {
        break missingId;
      }

      id = R.id.settings_radio_button_metric;
      RadioButton metricButton = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (metricButton == null) {
        break missingId;
      }

      id = R.id.settings_radio_button_wgs84;
      RadioButton wgs84Button = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (wgs84Button == null) {
        break missingId;
      }

      id = R.id.settings_scale_switch;
      SwitchMaterial scaleSwitch = (SwitchMaterial) ViewBindings.findChildViewById(rootView, id);
      if (scaleSwitch == null) {
        break missingId;
      }

      return new SettingsDisplayBinding((LinearLayout) rootView, colorPicker, colorPickerFrame,
          distanceSwitch, coordinateSystemGroup, unitGroup, imperialButton, lv95Button,
          metricButton, wgs84Button, scaleSwitch);
    }
    // getResourceName turns the id into a readable name, such as the one ending in
    // settings_radio_button_lv95 when that button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
