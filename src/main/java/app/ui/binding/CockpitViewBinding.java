/*
 * Gives typed access to the twelve child views of the cockpit layout, plus the view that hosts
 * them. inflate adds the layout's views straight into the caller's parent and hands that parent to
 * bind, so the parent itself becomes rootView. bind looks up each child by resource id in a fixed
 * order, stops at the first one that is absent and throws with that id's resource name. Otherwise
 * it passes every view to the constructor, which only stores them. All fields are final and there
 * is no other state, so a new binding is needed whenever the view tree is replaced.
 */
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

public final class CockpitViewBinding {

  /**
   * Holds the view passed to bind. After inflate this is the caller's parent rather than a view
   * from the layout, so it may also contain unrelated siblings.
   */
  @NonNull
  public final View rootView;

  @NonNull
  public final TextView begleiterCockpitArrivalTime;

  @NonNull
  public final ImageView begleiterCockpitArrivalTimeIcon;

  @NonNull
  public final TextView begleiterCockpitAscent;

  @NonNull
  public final TextView begleiterCockpitAscentUnit;

  @NonNull
  public final TextView begleiterCockpitDescent;

  @NonNull
  public final TextView begleiterCockpitDescentUnit;

  @NonNull
  public final TextView begleiterCockpitDistance;

  @NonNull
  public final TextView begleiterCockpitDistanceUnit;

  @NonNull
  public final LinearLayout begleiterCockpitEstimatesContainer;

  @NonNull
  public final TextView begleiterCockpitTimeToArrival;

  @NonNull
  public final TextView begleiterCockpitTitle;

  @NonNull
  public final ImageView begleiterCockpitWaypointIcon;

  /**
   * Stores the views as given, with no checks. The parameter order matches both the field order
   * and the lookup order in bind.
   */
  public CockpitViewBinding(@NonNull View rootView, @NonNull TextView begleiterCockpitArrivalTime,
      @NonNull ImageView begleiterCockpitArrivalTimeIcon, @NonNull TextView begleiterCockpitAscent, @NonNull TextView begleiterCockpitAscentUnit,
      @NonNull TextView begleiterCockpitDescent, @NonNull TextView begleiterCockpitDescentUnit, @NonNull TextView begleiterCockpitDistance,
      @NonNull TextView begleiterCockpitDistanceUnit, @NonNull LinearLayout begleiterCockpitEstimatesContainer,
      @NonNull TextView begleiterCockpitTimeToArrival, @NonNull TextView begleiterCockpitTitle, @NonNull ImageView begleiterCockpitWaypointIcon) {
    this.rootView = rootView;
    this.begleiterCockpitArrivalTime = begleiterCockpitArrivalTime;
    this.begleiterCockpitArrivalTimeIcon = begleiterCockpitArrivalTimeIcon;
    this.begleiterCockpitAscent = begleiterCockpitAscent;
    this.begleiterCockpitAscentUnit = begleiterCockpitAscentUnit;
    this.begleiterCockpitDescent = begleiterCockpitDescent;
    this.begleiterCockpitDescentUnit = begleiterCockpitDescentUnit;
    this.begleiterCockpitDistance = begleiterCockpitDistance;
    this.begleiterCockpitDistanceUnit = begleiterCockpitDistanceUnit;
    this.begleiterCockpitEstimatesContainer = begleiterCockpitEstimatesContainer;
    this.begleiterCockpitTimeToArrival = begleiterCockpitTimeToArrival;
    this.begleiterCockpitTitle = begleiterCockpitTitle;
    this.begleiterCockpitWaypointIcon = begleiterCockpitWaypointIcon;
  }

  @NonNull
  public static CockpitViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected up front, because bind(parent) needs a parent to search for the
    // inflated views.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to a non-null root, so the layout's views become children
    // of parent. The returned view is not kept, because bind searches parent instead.
    inflater.inflate(R.layout.view_begleiter_cockpit, parent);
    return bind(parent);
  }

  @NonNull
  public static CockpitViewBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, for the error below.
    int id;
    // The labeled block lets any failed lookup jump past the constructor call to the error path,
    // with id still set to that lookup's id.
    missingId: {
      id = R.id.begleiter_cockpit_arrival_time;
      // findChildViewById searches only beneath rootView and returns null when rootView is not a
      // ViewGroup, so such a root fails here as a missing id. If a view with this id exists but is
      // not a TextView, the cast throws ClassCastException instead.
      TextView begleiterCockpitArrivalTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (begleiterCockpitArrivalTime == null) {
        break missingId;
      }

      id = R.id.begleiter_cockpit_arrival_time_icon;
      ImageView begleiterCockpitArrivalTimeIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (begleiterCockpitArrivalTimeIcon == null) {
        break missingId;
      }

      id = R.id.begleiter_cockpit_ascent;
      TextView begleiterCockpitAscent = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (begleiterCockpitAscent == null) {
        break missingId;
      }

      id = R.id.begleiter_cockpit_ascent_unit;
      TextView begleiterCockpitAscentUnit = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (begleiterCockpitAscentUnit == null) {
        break missingId;
      }

      id = R.id.begleiter_cockpit_descent;
      TextView begleiterCockpitDescent = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (begleiterCockpitDescent == null) {
        break missingId;
      }

      id = R.id.begleiter_cockpit_descent_unit;
      TextView begleiterCockpitDescentUnit = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (begleiterCockpitDescentUnit == null) {
        break missingId;
      }

      id = R.id.begleiter_cockpit_distance;
      TextView begleiterCockpitDistance = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (begleiterCockpitDistance == null) {
        break missingId;
      }

      id = R.id.begleiter_cockpit_distance_unit;
      TextView begleiterCockpitDistanceUnit = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (begleiterCockpitDistanceUnit == null) {
        break missingId;
      }

      id = R.id.begleiter_cockpit_estimates_container;
      // The container is held only as a LinearLayout; its own children are not bound here.
      LinearLayout begleiterCockpitEstimatesContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (begleiterCockpitEstimatesContainer == null) {
        break missingId;
      }

      id = R.id.begleiter_cockpit_time_to_arrival;
      TextView begleiterCockpitTimeToArrival = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (begleiterCockpitTimeToArrival == null) {
        break missingId;
      }

      id = R.id.begleiter_cockpit_title;
      TextView begleiterCockpitTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (begleiterCockpitTitle == null) {
        break missingId;
      }

      id = R.id.begleiter_cockpit_waypoint_icon;
      ImageView begleiterCockpitWaypointIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (begleiterCockpitWaypointIcon == null) {
        break missingId;
      }

      // This is reached only when all twelve lookups found a view.
      return new CockpitViewBinding(rootView, begleiterCockpitArrivalTime, begleiterCockpitArrivalTimeIcon, begleiterCockpitAscent, begleiterCockpitAscentUnit,
          begleiterCockpitDescent, begleiterCockpitDescentUnit, begleiterCockpitDistance, begleiterCockpitDistanceUnit, begleiterCockpitEstimatesContainer, begleiterCockpitTimeToArrival, begleiterCockpitTitle,
          begleiterCockpitWaypointIcon);
    }
    // getResourceName turns the int id into its full resource name. For example, a missing arrival
    // time gives a name ending in id/begleiter_cockpit_arrival_time, so the message shows which
    // view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException, so code that catches only other
    // exception types will not see it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
