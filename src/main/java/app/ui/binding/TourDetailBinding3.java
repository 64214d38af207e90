/*
 * Binds a LinearLayout root that holds an average and a max text view. bind casts the root first,
 * then looks up both texts and throws naming the first missing id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ch.admin.swisstopo.R;

import androidx.viewbinding.ViewBindings;

public final class TourDetailBinding3 {

  @NonNull
  public final LinearLayout root;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView averageText;

  @NonNull
  public final TextView maxText;

  public TourDetailBinding3(@NonNull LinearLayout root, @NonNull LinearLayout container,
      @NonNull TextView averageText, @NonNull TextView maxText) {
    this.root = root;
    this.container = container;
    this.averageText = averageText;
    this.maxText = maxText;
  }

  @NonNull
  public static TourDetailBinding3 bind(@NonNull View rootView) {
    // id holds the view being looked up, for the error below.
    int id;
    missingId: {
      // container is the root itself, so root and container are the same object. The cast fails
      // for other view types before any lookup is made.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.tour_detail_average;
      TextView averageText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (averageText == null) {
        break missingId;
      }

      id = R.id.tour_detail_max;
      TextView maxText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (maxText == null) {
        break missingId;
      }

      return new TourDetailBinding3((LinearLayout) rootView, container, averageText, maxText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
