/*
 * Binds a tour detail layout whose LinearLayout root holds five required TextViews under
 * tour_detail_distance, tour_detail_down, tour_detail_duration, tour_detail_speed_factor and
 * tour_detail_up. bind casts the root first, then looks up the five ids in that order and throws a
 * NullPointerException naming the first one missing. The result stores the root in both root and
 * tourDetailRoot, and the class offers no getRoot accessor or inflate method.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.admin.swisstopo.R;
import androidx.viewbinding.ViewBindings;

public final class TourDetailBinding2 {
  public final LinearLayout root;

  public final LinearLayout tourDetailRoot;

  public final TextView tourDetailDistance;

  public final TextView tourDetailDown;

  public final TextView tourDetailDuration;

  public final TextView tourDetailSpeedFactor;

  public final TextView tourDetailUp;

  /**
   * The five TextView parameters share one type, so a call with the arguments out of order still
   * compiles; bind passes them in the order declared here.
   */
  public TourDetailBinding2(LinearLayout root, LinearLayout tourDetailRoot,
      TextView tourDetailDistance, TextView tourDetailDown,
      TextView tourDetailDuration, TextView tourDetailSpeedFactor,
      TextView tourDetailUp) {
    this.root = root;
    this.tourDetailRoot = tourDetailRoot;
    this.tourDetailDistance = tourDetailDistance;
    this.tourDetailDown = tourDetailDown;
    this.tourDetailDuration = tourDetailDuration;
    this.tourDetailSpeedFactor = tourDetailSpeedFactor;
    this.tourDetailUp = tourDetailUp;
  }

  public static TourDetailBinding2 bind(View rootView) {
    // Casting before any lookup means a root of the wrong type fails with ClassCastException even
    // when every child id is present.
    LinearLayout tourDetailRoot = (LinearLayout) rootView;
    int id = R.id.tour_detail_distance;
    TextView tourDetailDistance = ViewBindings.findChildViewById(rootView, R.id.tour_detail_distance);
    if (tourDetailDistance == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id = R.id.tour_detail_down;
    TextView tourDetailDown = ViewBindings.findChildViewById(rootView, R.id.tour_detail_down);
    // Example: a layout lacking both tour_detail_down and tour_detail_up throws here naming
    // tour_detail_down, since the lookup for up is never reached.
    if (tourDetailDown == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id = R.id.tour_detail_duration;
    TextView tourDetailDuration = ViewBindings.findChildViewById(rootView, R.id.tour_detail_duration);
    if (tourDetailDuration == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id = R.id.tour_detail_speed_factor;
    TextView tourDetailSpeedFactor = ViewBindings.findChildViewById(rootView, R.id.tour_detail_speed_factor);
    if (tourDetailSpeedFactor == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id = R.id.tour_detail_up;
    TextView tourDetailUp = ViewBindings.findChildViewById(rootView, R.id.tour_detail_up);
    if (tourDetailUp == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // tourDetailRoot fills both root parameters, so the two fields always refer to the same view.
    return new TourDetailBinding2(tourDetailRoot, tourDetailRoot, tourDetailDistance, tourDetailDown, tourDetailDuration, tourDetailSpeedFactor, tourDetailUp);
  }
}
