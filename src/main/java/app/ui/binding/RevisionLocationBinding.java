/*
 * Binds the revision location layout: a LinearLayout root holding a coordinates text and a
 * create-report button. bind looks up both children and throws with the resource name of the first
 * one missing. It stores the root twice, as rootView and container.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ch.admin.swisstopo.R;

import androidx.viewbinding.ViewBindings;

/**
 * View binding for the revision location layout.
 */
public final class RevisionLocationBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView coordinates;

  @NonNull
  public final Button createReportButton;

  @NonNull
  public final LinearLayout container;

  public RevisionLocationBinding(@NonNull LinearLayout rootView, @NonNull TextView coordinates,
      @NonNull Button createReportButton, @NonNull LinearLayout container) {
    this.rootView = rootView;
    this.coordinates = coordinates;
    this.createReportButton = createReportButton;
    this.container = container;
  }

  @NonNull
  public static RevisionLocationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.revision_location_coordinates;
      TextView coordinates = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (coordinates == null) {
        break missingId;
      }

      id = R.id.revision_location_create_report;
      Button createReportButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (createReportButton == null) {
        break missingId;
      }

      // The root serves as container with no lookup. The cast throws ClassCastException if the
      // root is not a LinearLayout.
      LinearLayout container = (LinearLayout) rootView;

      return new RevisionLocationBinding(container, coordinates, createReportButton,
          container);
    }
    // Only reached through a break, so id is either the coordinates id or the create-report id,
    // whichever was not found first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
