/*
 * Inflates a geological-info section layout, or binds an existing one, and returns typed
 * references to its divider, info button, description and title. Both inflate overloads end in
 * bind, which resolves the four children by id in a fixed order and casts the root to
 * ConstraintLayout. The first missing child throws a NullPointerException that names its resource.
 * Callers that already hold an inflated view call bind directly.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import ch.admin.swisstopo.R;
import androidx.viewbinding.ViewBindings;

public final class GeologicalInfoSectionBinding {
  public final ConstraintLayout root;

  public final View geoAreaSectionDivider;

  public final ImageButton infoButton;

  public final TextView description;

  public final TextView title;

  public GeologicalInfoSectionBinding(ConstraintLayout root,
      View geoAreaSectionDivider, ImageButton infoButton,
      TextView description,
      TextView title) {
    this.root = root;
    this.geoAreaSectionDivider = geoAreaSectionDivider;
    this.infoButton = infoButton;
    this.description = description;
    this.title = title;
  }

  public ConstraintLayout getRoot() {
    return root;
  }

  public static GeologicalInfoSectionBinding inflate(LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes are not turned into layout params, and the
    // view stays unattached until the caller adds getRoot() to a hierarchy.
    return inflate(inflater, null, false);
  }

  public static GeologicalInfoSectionBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets the parent build layout params from the root's
    // layout_ attributes, and it keeps the returned view the inflated root rather than the parent.
    // attachToParent true needs a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.geological_info_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static GeologicalInfoSectionBinding bind(View rootView) {
    int id = R.id.geo_area_section_divider;
    // The divider is typed as plain View, so any view class under geo_area_section_divider
    // satisfies the lookup.
    View geoAreaSectionDivider = ViewBindings.findChildViewById(rootView, R.id.geo_area_section_divider);
    if (geoAreaSectionDivider == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id = R.id.geological_area_info_button;
    ImageButton infoButton = ViewBindings.findChildViewById(rootView, R.id.geological_area_info_button);
    if (infoButton == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id = R.id.geological_area_info_description;
    TextView description = ViewBindings.findChildViewById(rootView, R.id.geological_area_info_description);
    if (description == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id = R.id.geological_area_info_title;
    TextView title = ViewBindings.findChildViewById(rootView, R.id.geological_area_info_title);
    if (title == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The ConstraintLayout cast runs only after all four lookups succeed.
    return new GeologicalInfoSectionBinding((ConstraintLayout) rootView, geoAreaSectionDivider, infoButton, description, title);
  }
}
