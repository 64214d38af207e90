/*
 * Binds the export type settings layout: a LinearLayout root with a radio group and GPX and KML
 * radio buttons. bind resolves the group first, then each button, and throws naming the first one
 * missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;

import ch.admin.swisstopo.R;

import androidx.viewbinding.ViewBindings;

/**
 * View binding for the export type settings layout.
 */
public final class SettingsExportTypeBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Held alongside the buttons; bind does not check that the buttons sit inside it.
   */
  @NonNull
  public final RadioGroup exportTypeGroup;

  @NonNull
  public final RadioButton gpxButton;

  @NonNull
  public final RadioButton kmlButton;

  public SettingsExportTypeBinding(@NonNull LinearLayout rootView,
      @NonNull RadioGroup exportTypeGroup, @NonNull RadioButton gpxButton,
      @NonNull RadioButton kmlButton) {
    this.rootView = rootView;
    this.exportTypeGroup = exportTypeGroup;
    this.gpxButton = gpxButton;
    this.kmlButton = kmlButton;
  }

  /**
   * The caller supplies an already inflated tree. Its root is cast to LinearLayout only after all
   * three lookups succeed.
   */
  @NonNull
  public static SettingsExportTypeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.settings_export_type;
      RadioGroup exportTypeGroup = (RadioGroup) ViewBindings.findChildViewById(rootView, id);
      if (exportTypeGroup == null) {
        break missingId;
      }

      id = R.id.settings_export_type_gpx;
      RadioButton gpxButton = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (gpxButton == null) {
        break missingId;
      }

      id = R.id.settings_export_type_kml;
      RadioButton kmlButton = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (kmlButton == null) {
        break missingId;
      }

      return new SettingsExportTypeBinding((LinearLayout) rootView, exportTypeGroup, gpxButton,
          kmlButton);
    }
    // For example, if only the KML button is missing, id still holds settings_export_type_kml
    // here, since the two earlier lookups passed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
