/*
 * Binds a LinearLayout-rooted detail sheet with twenty TextViews and one inner LinearLayout into
 * final fields, built in one pass by bind. The twenty-one child lookups run in a fixed order, and
 * each records its id first so the first null result can be reported by resource name in a
 * NullPointerException. The root is cast between the name and sheet-title lookups and is then
 * stored twice, as root and as container. content is a separate child found by its own id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ch.admin.swisstopo.R;
import androidx.viewbinding.ViewBindings;

public final class UasActivityZoneDetailBinding {
  /**
   * A child LinearLayout found by uas_activity_zone_detail_content, not the root; keep it distinct
   * from root and container.
   */
  @NonNull
  public final LinearLayout content;

  /**
   * Most TextViews come in pairs: a base name, and the same name with Text appended, each bound to
   * its own id ending in _text. Both halves are required, so a layout lacking either one fails
   * bind.
   */
  @NonNull
  public final TextView uasActivityZoneDetailCoordination;

  @NonNull
  public final TextView uasActivityZoneDetailCoordinationText;

  @NonNull
  public final TextView uasActivityZoneDetailDescription;

  @NonNull
  public final TextView uasActivityZoneDetailDescriptionText;

  @NonNull
  public final TextView uasActivityZoneDetailEndDateTime;

  @NonNull
  public final TextView uasActivityZoneDetailEndDateTimeText;

  @NonNull
  public final TextView uasActivityZoneDetailExistingDetectionSystems;

  @NonNull
  public final TextView uasActivityZoneDetailExistingDetectionSystemsText;

  @NonNull
  public final TextView uasActivityZoneDetailHeightAboveGround;

  @NonNull
  public final TextView uasActivityZoneDetailHeightAboveGroundText;

  @NonNull
  public final TextView uasActivityZoneDetailLowerLimit;

  @NonNull
  public final TextView uasActivityZoneDetailLowerLimitText;

  /**
   * Besides sheetTitle, the only detail TextView without a Text partner; it is the last lookup
   * before the root is cast.
   */
  @NonNull
  public final TextView uasActivityZoneDetailName;

  /**
   * root and container always hold the same view when built through bind, because bind passes the
   * cast root for both.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final LinearLayout container;

  /**
   * Bound to uas_activity_zone_detail_sheet_title; the field drops the prefix the other TextViews
   * carry.
   */
  @NonNull
  public final TextView sheetTitle;

  @NonNull
  public final TextView uasActivityZoneDetailStartDateTime;

  /**
   * The startDateTime pair is looked up after the root cast, unlike the endDateTime pair, which is
   * checked before it.
   */
  @NonNull
  public final TextView uasActivityZoneDetailStartDateTimeText;

  @NonNull
  public final TextView uasActivityZoneDetailUpperLimit;

  @NonNull
  public final TextView uasActivityZoneDetailUpperLimitText;

  @NonNull
  public final TextView uasActivityZoneDetailValidity;

  @NonNull
  public final TextView uasActivityZoneDetailValidityText;

  /**
   * Parameters follow neither field order nor the lookup order. root and content lead, container
   * sits after uasActivityZoneDetailName, and sheetTitle and the remaining pairs follow. Most of
   * the twenty-three references are TextViews, so the compiler does not catch a swap between them;
   * keep bind's argument list in step with this order.
   */
  public UasActivityZoneDetailBinding(@NonNull LinearLayout root, @NonNull LinearLayout content,
      @NonNull TextView uasActivityZoneDetailCoordination, @NonNull TextView uasActivityZoneDetailCoordinationText,
      @NonNull TextView uasActivityZoneDetailDescription, @NonNull TextView uasActivityZoneDetailDescriptionText,
      @NonNull TextView uasActivityZoneDetailEndDateTime, @NonNull TextView uasActivityZoneDetailEndDateTimeText,
      @NonNull TextView uasActivityZoneDetailExistingDetectionSystems,
      @NonNull TextView uasActivityZoneDetailExistingDetectionSystemsText, @NonNull TextView uasActivityZoneDetailHeightAboveGround,
      @NonNull TextView uasActivityZoneDetailHeightAboveGroundText, @NonNull TextView uasActivityZoneDetailLowerLimit,
      @NonNull TextView uasActivityZoneDetailLowerLimitText, @NonNull TextView uasActivityZoneDetailName, @NonNull LinearLayout container,
      @NonNull TextView sheetTitle,
      @NonNull TextView uasActivityZoneDetailStartDateTime, @NonNull TextView uasActivityZoneDetailStartDateTimeText,
      @NonNull TextView uasActivityZoneDetailUpperLimit, @NonNull TextView uasActivityZoneDetailUpperLimitText, @NonNull TextView uasActivityZoneDetailValidity,
      @NonNull TextView uasActivityZoneDetailValidityText) {
    // Plain assignments in parameter order; nothing is validated here, because bind has already
    // rejected nulls.
    this.root = root;
    this.content = content;
    this.uasActivityZoneDetailCoordination = uasActivityZoneDetailCoordination;
    this.uasActivityZoneDetailCoordinationText = uasActivityZoneDetailCoordinationText;
    this.uasActivityZoneDetailDescription = uasActivityZoneDetailDescription;
    this.uasActivityZoneDetailDescriptionText = uasActivityZoneDetailDescriptionText;
    this.uasActivityZoneDetailEndDateTime = uasActivityZoneDetailEndDateTime;
    this.uasActivityZoneDetailEndDateTimeText = uasActivityZoneDetailEndDateTimeText;
    this.uasActivityZoneDetailExistingDetectionSystems = uasActivityZoneDetailExistingDetectionSystems;
    this.uasActivityZoneDetailExistingDetectionSystemsText = uasActivityZoneDetailExistingDetectionSystemsText;
    this.uasActivityZoneDetailHeightAboveGround = uasActivityZoneDetailHeightAboveGround;
    this.uasActivityZoneDetailHeightAboveGroundText = uasActivityZoneDetailHeightAboveGroundText;
    this.uasActivityZoneDetailLowerLimit = uasActivityZoneDetailLowerLimit;
    this.uasActivityZoneDetailLowerLimitText = uasActivityZoneDetailLowerLimitText;
    this.uasActivityZoneDetailName = uasActivityZoneDetailName;
    this.container = container;
    this.sheetTitle = sheetTitle;
    this.uasActivityZoneDetailStartDateTime = uasActivityZoneDetailStartDateTime;
    this.uasActivityZoneDetailStartDateTimeText = uasActivityZoneDetailStartDateTimeText;
    this.uasActivityZoneDetailUpperLimit = uasActivityZoneDetailUpperLimit;
    this.uasActivityZoneDetailUpperLimitText = uasActivityZoneDetailUpperLimitText;
    this.uasActivityZoneDetailValidity = uasActivityZoneDetailValidity;
    this.uasActivityZoneDetailValidityText = uasActivityZoneDetailValidityText;
  }

  /**
   * Precondition: view is the inflated root of this sheet and a LinearLayout. Result: a binding
   * that holds view twice plus twenty-one children, or an exception if any child is absent or the
   * root has another type.
   */
  @NonNull
  public static UasActivityZoneDetailBinding bind(@NonNull View view) {
    // Reassigned before each of the twenty-one lookups, so after a break it holds exactly the id
    // whose lookup came back null.
    int id;
    missingId: {
      id = R.id.uas_activity_zone_detail_content;
      // First lookup; if content is missing, no other id is checked and the message names
      // uas_activity_zone_detail_content.
      LinearLayout content = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_content);
      if (content == null) {
        break missingId;
      }

      id = R.id.uas_activity_zone_detail_coordination;
      // The generic lookup's result is cast on assignment, so a view with this id that is not a
      // TextView throws ClassCastException rather than taking the break.
      TextView uasActivityZoneDetailCoordination = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_coordination);
      if (uasActivityZoneDetailCoordination == null) {
        break missingId;
      }

      id = R.id.uas_activity_zone_detail_coordination_text;
      TextView uasActivityZoneDetailCoordinationText = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_coordination_text);
      if (uasActivityZoneDetailCoordinationText == null) {
        break missingId;
      }

      id = R.id.uas_activity_zone_detail_description;
      TextView uasActivityZoneDetailDescription = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_description);
      if (uasActivityZoneDetailDescription == null) {
        break missingId;
      }

      id = R.id.uas_activity_zone_detail_description_text;
      TextView uasActivityZoneDetailDescriptionText = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_description_text);
      if (uasActivityZoneDetailDescriptionText == null) {
        break missingId;
      }

      id = R.id.uas_activity_zone_detail_end_date_time;
      TextView uasActivityZoneDetailEndDateTime = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_end_date_time);
      if (uasActivityZoneDetailEndDateTime == null) {
        break missingId;
      }

      id = R.id.uas_activity_zone_detail_end_date_time_text;
      TextView uasActivityZoneDetailEndDateTimeText = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_end_date_time_text);
      if (uasActivityZoneDetailEndDateTimeText == null) {
        break missingId;
      }

      id = R.id.uas_activity_zone_detail_existing_detection_systems;
      TextView uasActivityZoneDetailExistingDetectionSystems = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_existing_detection_systems);
      if (uasActivityZoneDetailExistingDetectionSystems == null) {
        break missingId;
      }

      id = R.id.uas_activity_zone_detail_existing_detection_systems_text;
      TextView uasActivityZoneDetailExistingDetectionSystemsText = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_existing_detection_systems_text);
      if (uasActivityZoneDetailExistingDetectionSystemsText == null) {
        break missingId;
      }

      id = R.id.uas_activity_zone_detail_height_above_ground;
      TextView uasActivityZoneDetailHeightAboveGround = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_height_above_ground);
      if (uasActivityZoneDetailHeightAboveGround == null) {
        break missingId;
      }

      id = R.id.uas_activity_zone_detail_height_above_ground_text;
      TextView uasActivityZoneDetailHeightAboveGroundText = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_height_above_ground_text);
      if (uasActivityZoneDetailHeightAboveGroundText == null) {
        break missingId;
      }

      id = R.id.uas_activity_zone_detail_lower_limit;
      TextView uasActivityZoneDetailLowerLimit = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_lower_limit);
      if (uasActivityZoneDetailLowerLimit == null) {
        break missingId;
      }

      id = R.id.uas_activity_zone_detail_lower_limit_text;
      TextView uasActivityZoneDetailLowerLimitText = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_lower_limit_text);
      if (uasActivityZoneDetailLowerLimitText == null) {
        break missingId;
      }

      id = R.id.uas_activity_zone_detail_name;
      // Last lookup before the root cast; every id up to here is checked even when the root is of
      // the wrong type.
      TextView uasActivityZoneDetailName = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_name);
      if (uasActivityZoneDetailName == null) {
        break missingId;
      }

      // This cast sits partway through the lookups. A root that is not a LinearLayout throws
      // ClassCastException here even if the sheet title or any later id is also missing, so that
      // failure comes before the missing-view message.
      LinearLayout root = (LinearLayout) view;

      id = R.id.uas_activity_zone_detail_sheet_title;
      // The lookups from here on run only after the root cast has succeeded.
      TextView sheetTitle = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_sheet_title);
      if (sheetTitle == null) {
        break missingId;
      }

      id = R.id.uas_activity_zone_detail_start_date_time;
      TextView uasActivityZoneDetailStartDateTime = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_start_date_time);
      if (uasActivityZoneDetailStartDateTime == null) {
        break missingId;
      }

      id = R.id.uas_activity_zone_detail_start_date_time_text;
      TextView uasActivityZoneDetailStartDateTimeText = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_start_date_time_text);
      if (uasActivityZoneDetailStartDateTimeText == null) {
        break missingId;
      }

      id = R.id.uas_activity_zone_detail_upper_limit;
      TextView uasActivityZoneDetailUpperLimit = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_upper_limit);
      if (uasActivityZoneDetailUpperLimit == null) {
        break missingId;
      }

      id = R.id.uas_activity_zone_detail_upper_limit_text;
      TextView uasActivityZoneDetailUpperLimitText = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_upper_limit_text);
      if (uasActivityZoneDetailUpperLimitText == null) {
        break missingId;
      }

      id = R.id.uas_activity_zone_detail_validity;
      TextView uasActivityZoneDetailValidity = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_validity);
      if (uasActivityZoneDetailValidity == null) {
        break missingId;
      }

      id = R.id.uas_activity_zone_detail_validity_text;
      // Last of the twenty-one lookups; a layout missing only this view still goes through every
      // earlier step before failing here.
      TextView uasActivityZoneDetailValidityText = ViewBindings.findChildViewById(view, R.id.uas_activity_zone_detail_validity_text);
      if (uasActivityZoneDetailValidityText == null) {
        break missingId;
      }

      // root is passed twice, once as the first argument and once in the container slot after
      // uasActivityZoneDetailName, which makes both fields the same object.
      return new UasActivityZoneDetailBinding(root, content, uasActivityZoneDetailCoordination,
          uasActivityZoneDetailCoordinationText, uasActivityZoneDetailDescription, uasActivityZoneDetailDescriptionText, uasActivityZoneDetailEndDateTime, uasActivityZoneDetailEndDateTimeText,
          uasActivityZoneDetailExistingDetectionSystems, uasActivityZoneDetailExistingDetectionSystemsText, uasActivityZoneDetailHeightAboveGround,
          uasActivityZoneDetailHeightAboveGroundText, uasActivityZoneDetailLowerLimit, uasActivityZoneDetailLowerLimitText, uasActivityZoneDetailName, root, sheetTitle, uasActivityZoneDetailStartDateTime,
          uasActivityZoneDetailStartDateTimeText, uasActivityZoneDetailUpperLimit, uasActivityZoneDetailUpperLimitText, uasActivityZoneDetailValidity, uasActivityZoneDetailValidityText);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // uasActivityZoneDetailName for the message.
    String missingId = view.getResources().getResourceName(id);
    // The thrown text is Missing required view with ID: followed by the full resource name. For
    // example, it ends in id/uas_activity_zone_detail_validity_text when only that view is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
