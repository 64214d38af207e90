package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ch.admin.swisstopo.R;
import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of the uas activity zone detail layout. root and container refer to the same
 * LinearLayout, the view passed to bind.
 */
public final class UasActivityZoneDetailBinding {
  @NonNull
  public final LinearLayout content;

  @NonNull
  public final TextView coordination;

  @NonNull
  public final TextView coordinationText;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView endDateTime;

  @NonNull
  public final TextView endDateTimeText;

  @NonNull
  public final TextView existingDetectionSystems;

  @NonNull
  public final TextView existingDetectionSystemsText;

  @NonNull
  public final TextView heightAboveGround;

  @NonNull
  public final TextView heightAboveGroundText;

  @NonNull
  public final TextView lowerLimit;

  @NonNull
  public final TextView lowerLimitText;

  @NonNull
  public final TextView name;

  @NonNull
  public final LinearLayout root;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView sheetTitle;

  @NonNull
  public final TextView startDateTime;

  @NonNull
  public final TextView startDateTimeText;

  @NonNull
  public final TextView upperLimit;

  @NonNull
  public final TextView upperLimitText;

  @NonNull
  public final TextView validity;

  @NonNull
  public final TextView validityText;

  /**
   * Parameter order differs from field order: root comes first and container sixteenth. Most
   * parameters are TextView, so swapped arguments compile silently and only show up as wrong text
   * on screen. bind passes the root view for both root and container.
   */
  public UasActivityZoneDetailBinding(@NonNull LinearLayout root, @NonNull LinearLayout content,
      @NonNull TextView coordination, @NonNull TextView coordinationText,
      @NonNull TextView description, @NonNull TextView descriptionText,
      @NonNull TextView endDateTime, @NonNull TextView endDateTimeText,
      @NonNull TextView existingDetectionSystems,
      @NonNull TextView existingDetectionSystemsText, @NonNull TextView heightAboveGround,
      @NonNull TextView heightAboveGroundText, @NonNull TextView lowerLimit,
      @NonNull TextView lowerLimitText, @NonNull TextView name, @NonNull LinearLayout container,
      @NonNull TextView sheetTitle,
      @NonNull TextView startDateTime, @NonNull TextView startDateTimeText,
      @NonNull TextView upperLimit, @NonNull TextView upperLimitText, @NonNull TextView validity,
      @NonNull TextView validityText) {
    this.root = root;
    this.content = content;
    this.coordination = coordination;
    this.coordinationText = coordinationText;
    this.description = description;
    this.descriptionText = descriptionText;
    this.endDateTime = endDateTime;
    this.endDateTimeText = endDateTimeText;
    this.existingDetectionSystems = existingDetectionSystems;
    this.existingDetectionSystemsText = existingDetectionSystemsText;
    this.heightAboveGround = heightAboveGround;
    this.heightAboveGroundText = heightAboveGroundText;
    this.lowerLimit = lowerLimit;
    this.lowerLimitText = lowerLimitText;
    this.name = name;
    this.container = container;
    this.sheetTitle = sheetTitle;
    this.startDateTime = startDateTime;
    this.startDateTimeText = startDateTimeText;
    this.upperLimit = upperLimit;
    this.upperLimitText = upperLimitText;
    this.validity = validity;
    this.validityText = validityText;
  }

  @NonNull
  public static UasActivityZoneDetailBinding bind(@NonNull View view) {
    // id is set before each lookup, so after a break it names the first view that was not found.
    int id;
    // Twenty-two child lookups run in this fixed order. Only the first missing one is reported, so
    // fixing a layout may uncover further missing IDs one at a time.
    missingId: {
      id = R.id.uas_activity_zone_detail_content;
      LinearLayout content = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_content);
      if (content == null) {
        break missingId;
      }

      id = R.id.uas_activity_zone_detail_coordination;
      TextView coordination = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_coordination);
      if (coordination == null) {
        break missingId;
      }

      id = R.id.uas_activity_zone_detail_coordination_text;
      TextView coordinationText = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_coordination_text);
      if (coordinationText == null) {
        break missingId;
      }

      id = R.id.uas_activity_zone_detail_description;
      TextView description = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_description);
      if (description == null) {
        break missingId;
      }

      id = R.id.uas_activity_zone_detail_description_text;
      TextView descriptionText = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_description_text);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.uas_activity_zone_detail_end_date_time;
      TextView endDateTime = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_end_date_time);
      if (endDateTime == null) {
        break missingId;
      }

      id = R.id.uas_activity_zone_detail_end_date_time_text;
      TextView endDateTimeText = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_end_date_time_text);
      if (endDateTimeText == null) {
        break missingId;
      }

      id = R.id.uas_activity_zone_detail_existing_detection_systems;
      TextView existingDetectionSystems = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_existing_detection_systems);
      if (existingDetectionSystems == null) {
        break missingId;
      }

      id = R.id.uas_activity_zone_detail_existing_detection_systems_text;
      TextView existingDetectionSystemsText = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_existing_detection_systems_text);
      if (existingDetectionSystemsText == null) {
        break missingId;
      }

      id = R.id.uas_activity_zone_detail_height_above_ground;
      TextView heightAboveGround = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_height_above_ground);
      if (heightAboveGround == null) {
        break missingId;
      }

      id = R.id.uas_activity_zone_detail_height_above_ground_text;
      TextView heightAboveGroundText = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_height_above_ground_text);
      if (heightAboveGroundText == null) {
        break missingId;
      }

      id = R.id.uas_activity_zone_detail_lower_limit;
      TextView lowerLimit = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_lower_limit);
      if (lowerLimit == null) {
        break missingId;
      }

      id = R.id.uas_activity_zone_detail_lower_limit_text;
      TextView lowerLimitText = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_lower_limit_text);
      if (lowerLimitText == null) {
        break missingId;
      }

      id = R.id.uas_activity_zone_detail_name;
      TextView name = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_name);
      if (name == null) {
        break missingId;
      }

      // This cast sits between lookups. If the root is not a LinearLayout, ClassCastException is
      // thrown here, even when some of the later views are also missing.
      LinearLayout root = (LinearLayout) view;

      id = R.id.uas_activity_zone_detail_sheet_title;
      TextView sheetTitle = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_sheet_title);
      if (sheetTitle == null) {
        break missingId;
      }

      id = R.id.uas_activity_zone_detail_start_date_time;
      TextView startDateTime = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_start_date_time);
      if (startDateTime == null) {
        break missingId;
      }

      id = R.id.uas_activity_zone_detail_start_date_time_text;
      TextView startDateTimeText = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_start_date_time_text);
      if (startDateTimeText == null) {
        break missingId;
      }

      id = R.id.uas_activity_zone_detail_upper_limit;
      TextView upperLimit = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_upper_limit);
      if (upperLimit == null) {
        break missingId;
      }

      id = R.id.uas_activity_zone_detail_upper_limit_text;
      TextView upperLimitText = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_upper_limit_text);
      if (upperLimitText == null) {
        break missingId;
      }

      id = R.id.uas_activity_zone_detail_validity;
      TextView validity = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_validity);
      if (validity == null) {
        break missingId;
      }

      id = R.id.uas_activity_zone_detail_validity_text;
      TextView validityText = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_validity_text);
      if (validityText == null) {
        break missingId;
      }

      // root appears twice: once as root and once as container.
      return new UasActivityZoneDetailBinding(root, content, coordination,
          coordinationText, description, descriptionText, endDateTime, endDateTimeText,
          existingDetectionSystems, existingDetectionSystemsText, heightAboveGround,
          heightAboveGroundText, lowerLimit, lowerLimitText, name, root, sheetTitle, startDateTime,
          startDateTimeText, upperLimit, upperLimitText, validity, validityText);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name for the message.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
