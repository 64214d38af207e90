/*
 * Binds a POI layout whose root must be a LinearLayout holding two required TextViews, a title and
 * a subtitle, found by id. bind returns a holder whose root and geologyMarkerFilterBottomSheet
 * fields are the same view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.admin.swisstopo.R;
import androidx.viewbinding.ViewBindings;

public final class GeologyPoiBinding {
  public final LinearLayout root;

  public final LinearLayout geologyMarkerFilterBottomSheet;

  public final TextView geologyPoiSubtitle;

  public final TextView geologyPoiTitle;

  public GeologyPoiBinding(LinearLayout root,
      LinearLayout geologyMarkerFilterBottomSheet, TextView geologyPoiSubtitle,
      TextView geologyPoiTitle) {
    this.root = root;
    this.geologyMarkerFilterBottomSheet = geologyMarkerFilterBottomSheet;
    this.geologyPoiSubtitle = geologyPoiSubtitle;
    this.geologyPoiTitle = geologyPoiTitle;
  }

  public static GeologyPoiBinding bind(View rootView) {
    // The cast runs before any lookup, so a root of another type fails at once with
    // ClassCastException rather than with a missing-view message.
    LinearLayout geologyMarkerFilterBottomSheet = (LinearLayout) rootView;
    int id = R.id.geology_poi_subtitle;
    // The subtitle is checked before the title, so when both are absent the exception names
    // geology_poi_subtitle.
    TextView geologyPoiSubtitle = ViewBindings.findChildViewById(rootView, R.id.geology_poi_subtitle);
    if (geologyPoiSubtitle == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id = R.id.geology_poi_title;
    TextView geologyPoiTitle = ViewBindings.findChildViewById(rootView, R.id.geology_poi_title);
    if (geologyPoiTitle == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new GeologyPoiBinding(geologyMarkerFilterBottomSheet, geologyMarkerFilterBottomSheet, geologyPoiSubtitle, geologyPoiTitle);
  }
}
