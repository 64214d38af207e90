package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ch.admin.swisstopo.R;

import androidx.viewbinding.ViewBindings;

/**
 * Binds the cockpit view. Unlike the item bindings, its root is not a view from the layout:
 * inflate binds the parent it inflated into.
 */
public final class CockpitViewBinding {

  @NonNull
  public final View rootView;

  @NonNull
  public final TextView arrivalTime;

  @NonNull
  public final ImageView arrivalTimeIcon;

  @NonNull
  public final TextView ascent;

  @NonNull
  public final TextView ascentUnit;

  @NonNull
  public final TextView descent;

  @NonNull
  public final TextView descentUnit;

  @NonNull
  public final TextView distance;

  @NonNull
  public final TextView distanceUnit;

  @NonNull
  public final LinearLayout estimatesContainer;

  @NonNull
  public final TextView timeToArrival;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView waypointIcon;

  public CockpitViewBinding(@NonNull View rootView, @NonNull TextView arrivalTime,
      @NonNull ImageView arrivalTimeIcon, @NonNull TextView ascent, @NonNull TextView ascentUnit,
      @NonNull TextView descent, @NonNull TextView descentUnit, @NonNull TextView distance,
      @NonNull TextView distanceUnit, @NonNull LinearLayout estimatesContainer,
      @NonNull TextView timeToArrival, @NonNull TextView title, @NonNull ImageView waypointIcon) {
    this.rootView = rootView;
    this.arrivalTime = arrivalTime;
    this.arrivalTimeIcon = arrivalTimeIcon;
    this.ascent = ascent;
    this.ascentUnit = ascentUnit;
    this.descent = descent;
    this.descentUnit = descentUnit;
    this.distance = distance;
    this.distanceUnit = distanceUnit;
    this.estimatesContainer = estimatesContainer;
    this.timeToArrival = timeToArrival;
    this.title = title;
    this.waypointIcon = waypointIcon;
  }

  /**
   * Always attaches; there is no attachToParent choice.
   */
  @NonNull
  public static CockpitViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked explicitly despite @NonNull, so a null parent fails with a named exception before
    // anything is inflated.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a parent and no attach flag, the inflated views are added to parent, so bind looks them
    // up from parent.
    inflater.inflate(R.layout.view_begleiter_cockpit, parent);
    return bind(parent);
  }

  @NonNull
  public static CockpitViewBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, for the error below.
    int id;
    // Twelve children are required, and the first absent one in this order names the error. The
    // root is never cast, so any View works as root.
    missingId: {
      // Each cast assumes the layout's view type. A mismatch throws ClassCastException rather than
      // the missing-view error.
      id = R.id.begleiter_cockpit_arrival_time;
      TextView arrivalTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (arrivalTime == null) {
        break missingId;
      }

      id = R.id.begleiter_cockpit_arrival_time_icon;
      ImageView arrivalTimeIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (arrivalTimeIcon == null) {
        break missingId;
      }

      id = R.id.begleiter_cockpit_ascent;
      TextView ascent = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (ascent == null) {
        break missingId;
      }

      id = R.id.begleiter_cockpit_ascent_unit;
      TextView ascentUnit = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (ascentUnit == null) {
        break missingId;
      }

      id = R.id.begleiter_cockpit_descent;
      TextView descent = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (descent == null) {
        break missingId;
      }

      id = R.id.begleiter_cockpit_descent_unit;
      TextView descentUnit = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (descentUnit == null) {
        break missingId;
      }

      id = R.id.begleiter_cockpit_distance;
      TextView distance = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (distance == null) {
        break missingId;
      }

      id = R.id.begleiter_cockpit_distance_unit;
      TextView distanceUnit = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (distanceUnit == null) {
        break missingId;
      }

      id = R.id.begleiter_cockpit_estimates_container;
      LinearLayout estimatesContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (estimatesContainer == null) {
        break missingId;
      }

      id = R.id.begleiter_cockpit_time_to_arrival;
      TextView timeToArrival = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (timeToArrival == null) {
        break missingId;
      }

      id = R.id.begleiter_cockpit_title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.begleiter_cockpit_waypoint_icon;
      ImageView waypointIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (waypointIcon == null) {
        break missingId;
      }

      // rootView is stored as given, which after inflate is the parent.
      return new CockpitViewBinding(rootView, arrivalTime, arrivalTimeIcon, ascent, ascentUnit,
          descent, descentUnit, distance, distanceUnit, estimatesContainer, timeToArrival, title,
          waypointIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
