/*
 * Binds the location settings layout: a LinearLayout root with a location radio group, GPS and
 * last radio buttons, and a Material switch. bind looks up the four children in order and throws
 * NullPointerException naming the first one absent. Otherwise it wraps the root and the found
 * views in a new binding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;

import ch.admin.swisstopo.R;

import com.google.android.material.switchmaterial.SwitchMaterial;

import androidx.viewbinding.ViewBindings;

/**
 * View binding for the location settings layout.
 */
public final class SettingsLocationBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RadioButton gpsButton;

  @NonNull
  public final RadioGroup locationGroup;

  @NonNull
  public final RadioButton lastButton;

  /**
   * Found under the settings_switch id. It must be a SwitchMaterial, or the cast in bind throws
   * ClassCastException.
   */
  @NonNull
  public final SwitchMaterial settingsSwitch;

  public SettingsLocationBinding(@NonNull LinearLayout rootView, @NonNull RadioButton gpsButton,
      @NonNull RadioGroup locationGroup, @NonNull RadioButton lastButton,
      @NonNull SwitchMaterial settingsSwitch) {
    this.rootView = rootView;
    this.gpsButton = gpsButton;
    this.locationGroup = locationGroup;
    this.lastButton = lastButton;
    this.settingsSwitch = settingsSwitch;
  }

  /**
   * Lookup order is GPS button, group, last button, then switch. This order decides which missing
   * view is reported when several are absent.
   */
  @NonNull
  public static SettingsLocationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.settings_radio_button_gps;
      RadioButton gpsButton = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (gpsButton == null) {
        break missingId;
      }

      id = R.id.settings_radio_button_group_location;
      RadioGroup locationGroup = (RadioGroup) ViewBindings.findChildViewById(rootView, id);
      if (locationGroup == null) {
        break missingId;
      }

      id = R.id.settings_radio_button_last;
      RadioButton lastButton = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (lastButton == null) {
        break missingId;
      }

      id = R.id.settings_switch;
      SwitchMaterial settingsSwitch = (SwitchMaterial) ViewBindings.findChildViewById(rootView, id);
      if (settingsSwitch == null) {
        break missingId;
      }

      return new SettingsLocationBinding((LinearLayout) rootView, gpsButton, locationGroup,
          lastButton, settingsSwitch);
    }
    // id still holds the failing lookup's value, for example settings_radio_button_last when the
    // first two lookups succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
