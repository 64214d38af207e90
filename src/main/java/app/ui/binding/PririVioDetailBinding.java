/*
 * Resolves a detail sheet layout into twenty-two TextView references plus its LinearLayout root.
 * bind walks the ids in one fixed order, from pririvio_detail_additional_infos to
 * pririvio_detail_sheet_title, and stops at the first id it cannot find with a
 * NullPointerException that names that resource. The class has no inflate method, so callers pass
 * a root that is already inflated.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.admin.swisstopo.R;
import androidx.viewbinding.ViewBindings;

/**
 * Binding for the wild-region detail layout. Every field is non-null once bind returns. root and
 * pririvioDetailRoot are the same LinearLayout.
 */
public final class PririVioDetailBinding {
  /**
   * Same object as pririvioDetailRoot. bind passes the cast root view for both.
   */
  public final LinearLayout root;

  /**
   * Bound from pririvio_detail_additional_infos. Fields whose names end in Text come from the
   * matching id with a _text suffix, for example pririvioDetailCantonText from
   * pririvio_detail_canton_text.
   */
  public final TextView pririvioDetailAdditionalInfos;

  public final TextView pririvioDetailAdditionalInfosText;

  /**
   * Bound from pririvio_detail_canton, the third id that bind checks.
   */
  public final TextView pririvioDetailCanton;

  public final TextView pririvioDetailCantonText;

  public final TextView pririvioDetailCantonUrl;

  public final TextView pririvioDetailCantonUrlText;

  public final TextView pririvioDetailDecisionBasis;

  public final TextView pririvioDetailDecisionBasisText;

  public final TextView pririvioDetailDecisionYear;

  public final TextView pririvioDetailDecisionYearText;

  public final TextView pririvioDetailDispositions;

  public final TextView pririvioDetailDispositionsText;

  /**
   * The protection fields are looked up period before status, each one followed directly by its
   * Text partner.
   */
  public final TextView pririvioDetailProtectionPeriod;

  public final TextView pririvioDetailProtectionPeriodText;

  public final TextView pririvioDetailProtectionStatus;

  public final TextView pririvioDetailProtectionStatusText;

  /**
   * Named regionName but bound from pririvio_detail_region_name, so renaming that id means editing
   * bind, not this field.
   */
  public final TextView regionName;

  /**
   * Not found by id; bind casts the root view itself to fill it.
   */
  public final LinearLayout pririvioDetailRoot;

  /**
   * pririvioDetailRoute is looked up before the two RouteLimitations fields and
   * pririvioDetailRouteText after them, so for the route group the lookup order does not follow
   * the Text pairing.
   */
  public final TextView pririvioDetailRoute;

  /**
   * Bound from pririvio_detail_route_limitations; its Text partner is the next lookup.
   */
  public final TextView pririvioDetailRouteLimitations;

  public final TextView pririvioDetailRouteLimitationsText;

  public final TextView pririvioDetailRouteText;

  /**
   * Bound from pririvio_detail_sheet_title, the last id that bind checks.
   */
  public final TextView sheetTitle;

  /**
   * All twenty-two TextView parameters share one type, so swapping two arguments still compiles
   * and binds the wrong views; bind passes them in the same order as this parameter list.
   */
  public PririVioDetailBinding(LinearLayout root,
      TextView pririvioDetailAdditionalInfos,
      TextView pririvioDetailAdditionalInfosText,
      TextView pririvioDetailCanton, TextView pririvioDetailCantonText,
      TextView pririvioDetailCantonUrl,
      TextView pririvioDetailCantonUrlText,
      TextView pririvioDetailDecisionBasis,
      TextView pririvioDetailDecisionBasisText,
      TextView pririvioDetailDecisionYear,
      TextView pririvioDetailDecisionYearText,
      TextView pririvioDetailDispositions,
      TextView pririvioDetailDispositionsText,
      TextView pririvioDetailProtectionPeriod,
      TextView pririvioDetailProtectionPeriodText,
      TextView pririvioDetailProtectionStatus,
      TextView pririvioDetailProtectionStatusText,
      TextView regionName, LinearLayout pririvioDetailRoot,
      TextView pririvioDetailRoute,
      TextView pririvioDetailRouteLimitations,
      TextView pririvioDetailRouteLimitationsText,
      TextView pririvioDetailRouteText, TextView sheetTitle) {
    // References are stored as given, so a direct constructor call with nulls stores them
    // unchanged; the non-null guarantee comes only from bind.
    this.root = root;
    this.pririvioDetailAdditionalInfos = pririvioDetailAdditionalInfos;
    this.pririvioDetailAdditionalInfosText = pririvioDetailAdditionalInfosText;
    this.pririvioDetailCanton = pririvioDetailCanton;
    this.pririvioDetailCantonText = pririvioDetailCantonText;
    this.pririvioDetailCantonUrl = pririvioDetailCantonUrl;
    this.pririvioDetailCantonUrlText = pririvioDetailCantonUrlText;
    this.pririvioDetailDecisionBasis = pririvioDetailDecisionBasis;
    this.pririvioDetailDecisionBasisText = pririvioDetailDecisionBasisText;
    this.pririvioDetailDecisionYear = pririvioDetailDecisionYear;
    this.pririvioDetailDecisionYearText = pririvioDetailDecisionYearText;
    this.pririvioDetailDispositions = pririvioDetailDispositions;
    this.pririvioDetailDispositionsText = pririvioDetailDispositionsText;
    this.pririvioDetailProtectionPeriod = pririvioDetailProtectionPeriod;
    this.pririvioDetailProtectionPeriodText = pririvioDetailProtectionPeriodText;
    this.pririvioDetailProtectionStatus = pririvioDetailProtectionStatus;
    this.pririvioDetailProtectionStatusText = pririvioDetailProtectionStatusText;
    this.regionName = regionName;
    this.pririvioDetailRoot = pririvioDetailRoot;
    this.pririvioDetailRoute = pririvioDetailRoute;
    this.pririvioDetailRouteLimitations = pririvioDetailRouteLimitations;
    this.pririvioDetailRouteLimitationsText = pririvioDetailRouteLimitationsText;
    this.pririvioDetailRouteText = pririvioDetailRouteText;
    this.sheetTitle = sheetTitle;
  }

  /**
   * bind takes an already inflated root and never inflates or attaches anything. Each lookup
   * searches only below rootView, so an id set on the root itself would not count as found.
   */
  public static PririVioDetailBinding bind(View rootView) {
    // id1 holds the id being checked only so the error branch can report it; each lookup still
    // passes its R.id constant directly.
    int id1 = R.id.pririvio_detail_additional_infos;
    // If the root is not a ViewGroup, findChildViewById returns null for every id, so bind reports
    // this first id, pririvio_detail_additional_infos, as missing.
    TextView pririvioDetailAdditionalInfos = ViewBindings.findChildViewById(rootView, R.id.pririvio_detail_additional_infos);
    if (pririvioDetailAdditionalInfos == null) {
      // getResourceName gives the package:type/entry form, so the message ends in
      // id/pririvio_detail_additional_infos.
      String missingId = rootView.getResources().getResourceName(id1);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id1 = R.id.pririvio_detail_additional_infos_text;
    TextView pririvioDetailAdditionalInfosText = ViewBindings.findChildViewById(rootView, R.id.pririvio_detail_additional_infos_text);
    if (pririvioDetailAdditionalInfosText == null) {
      String missingId = rootView.getResources().getResourceName(id1);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id1 = R.id.pririvio_detail_canton;
    TextView pririvioDetailCanton = ViewBindings.findChildViewById(rootView, R.id.pririvio_detail_canton);
    if (pririvioDetailCanton == null) {
      String missingId = rootView.getResources().getResourceName(id1);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id1 = R.id.pririvio_detail_canton_text;
    TextView pririvioDetailCantonText = ViewBindings.findChildViewById(rootView, R.id.pririvio_detail_canton_text);
    if (pririvioDetailCantonText == null) {
      String missingId = rootView.getResources().getResourceName(id1);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id1 = R.id.pririvio_detail_canton_url;
    // The expected type is fixed by the assignment, so a view under pririvio_detail_canton_url
    // that is not a TextView fails with ClassCastException here rather than taking the null
    // branch.
    TextView pririvioDetailCantonUrl = ViewBindings.findChildViewById(rootView, R.id.pririvio_detail_canton_url);
    if (pririvioDetailCantonUrl == null) {
      String missingId = rootView.getResources().getResourceName(id1);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id1 = R.id.pririvio_detail_canton_url_text;
    TextView pririvioDetailCantonUrlText = ViewBindings.findChildViewById(rootView, R.id.pririvio_detail_canton_url_text);
    if (pririvioDetailCantonUrlText == null) {
      String missingId = rootView.getResources().getResourceName(id1);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id1 = R.id.pririvio_detail_decision_basis;
    TextView pririvioDetailDecisionBasis = ViewBindings.findChildViewById(rootView, R.id.pririvio_detail_decision_basis);
    if (pririvioDetailDecisionBasis == null) {
      String missingId = rootView.getResources().getResourceName(id1);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id1 = R.id.pririvio_detail_decision_basis_text;
    TextView pririvioDetailDecisionBasisText = ViewBindings.findChildViewById(rootView, R.id.pririvio_detail_decision_basis_text);
    if (pririvioDetailDecisionBasisText == null) {
      String missingId = rootView.getResources().getResourceName(id1);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id1 = R.id.pririvio_detail_decision_year;
    TextView pririvioDetailDecisionYear = ViewBindings.findChildViewById(rootView, R.id.pririvio_detail_decision_year);
    if (pririvioDetailDecisionYear == null) {
      String missingId = rootView.getResources().getResourceName(id1);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id1 = R.id.pririvio_detail_decision_year_text;
    TextView pririvioDetailDecisionYearText = ViewBindings.findChildViewById(rootView, R.id.pririvio_detail_decision_year_text);
    if (pririvioDetailDecisionYearText == null) {
      String missingId = rootView.getResources().getResourceName(id1);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id1 = R.id.pririvio_detail_dispositions;
    TextView pririvioDetailDispositions = ViewBindings.findChildViewById(rootView, R.id.pririvio_detail_dispositions);
    if (pririvioDetailDispositions == null) {
      String missingId = rootView.getResources().getResourceName(id1);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id1 = R.id.pririvio_detail_dispositions_text;
    TextView pririvioDetailDispositionsText = ViewBindings.findChildViewById(rootView, R.id.pririvio_detail_dispositions_text);
    if (pririvioDetailDispositionsText == null) {
      String missingId = rootView.getResources().getResourceName(id1);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id1 = R.id.pririvio_detail_protection_period;
    TextView pririvioDetailProtectionPeriod = ViewBindings.findChildViewById(rootView, R.id.pririvio_detail_protection_period);
    if (pririvioDetailProtectionPeriod == null) {
      String missingId = rootView.getResources().getResourceName(id1);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id1 = R.id.pririvio_detail_protection_period_text;
    // Example: a layout that drops pririvio_detail_protection_period_text but keeps everything
    // else passes the thirteen earlier lookups and throws here, and the later views are never
    // looked up.
    TextView pririvioDetailProtectionPeriodText = ViewBindings.findChildViewById(rootView, R.id.pririvio_detail_protection_period_text);
    if (pririvioDetailProtectionPeriodText == null) {
      String missingId = rootView.getResources().getResourceName(id1);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id1 = R.id.pririvio_detail_protection_status;
    TextView pririvioDetailProtectionStatus = ViewBindings.findChildViewById(rootView, R.id.pririvio_detail_protection_status);
    if (pririvioDetailProtectionStatus == null) {
      String missingId = rootView.getResources().getResourceName(id1);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id1 = R.id.pririvio_detail_protection_status_text;
    TextView pririvioDetailProtectionStatusText = ViewBindings.findChildViewById(rootView, R.id.pririvio_detail_protection_status_text);
    if (pririvioDetailProtectionStatusText == null) {
      String missingId = rootView.getResources().getResourceName(id1);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id1 = R.id.pririvio_detail_region_name;
    TextView regionName = ViewBindings.findChildViewById(rootView, R.id.pririvio_detail_region_name);
    if (regionName == null) {
      String missingId = rootView.getResources().getResourceName(id1);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast comes after seventeen successful lookups, so a root that is a ViewGroup but not a
    // LinearLayout gets past every check above and fails here with ClassCastException instead of a
    // missing-view message.
    LinearLayout pririvioDetailRoot = (LinearLayout) rootView;
    id1 = R.id.pririvio_detail_route;
    TextView pririvioDetailRoute = ViewBindings.findChildViewById(rootView, R.id.pririvio_detail_route);
    if (pririvioDetailRoute == null) {
      String missingId = rootView.getResources().getResourceName(id1);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id1 = R.id.pririvio_detail_route_limitations;
    TextView pririvioDetailRouteLimitations = ViewBindings.findChildViewById(rootView, R.id.pririvio_detail_route_limitations);
    if (pririvioDetailRouteLimitations == null) {
      String missingId = rootView.getResources().getResourceName(id1);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id1 = R.id.pririvio_detail_route_limitations_text;
    TextView pririvioDetailRouteLimitationsText = ViewBindings.findChildViewById(rootView, R.id.pririvio_detail_route_limitations_text);
    if (pririvioDetailRouteLimitationsText == null) {
      String missingId = rootView.getResources().getResourceName(id1);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // route_text is checked after the limitations pair, so a layout missing both route_text and
    // route_limitations reports route_limitations first.
    id1 = R.id.pririvio_detail_route_text;
    TextView pririvioDetailRouteText = ViewBindings.findChildViewById(rootView, R.id.pririvio_detail_route_text);
    if (pririvioDetailRouteText == null) {
      String missingId = rootView.getResources().getResourceName(id1);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    id1 = R.id.pririvio_detail_sheet_title;
    // Reaching the constructor call requires all twenty-two lookups and the root cast to succeed;
    // any failure throws, so no partly bound object is ever returned.
    TextView sheetTitle = ViewBindings.findChildViewById(rootView, R.id.pririvio_detail_sheet_title);
    if (sheetTitle == null) {
      String missingId = rootView.getResources().getResourceName(id1);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // pririvioDetailRoot is passed twice, first as root and again as its own field, so both
    // references always match.
    return new PririVioDetailBinding(pririvioDetailRoot, pririvioDetailAdditionalInfos, pririvioDetailAdditionalInfosText, pririvioDetailCanton, pririvioDetailCantonText, pririvioDetailCantonUrl, pririvioDetailCantonUrlText, pririvioDetailDecisionBasis, pririvioDetailDecisionBasisText, pririvioDetailDecisionYear, pririvioDetailDecisionYearText, pririvioDetailDispositions, pririvioDetailDispositionsText, pririvioDetailProtectionPeriod, pririvioDetailProtectionPeriodText, pririvioDetailProtectionStatus, pririvioDetailProtectionStatusText, regionName, pririvioDetailRoot, pririvioDetailRoute, pririvioDetailRouteLimitations, pririvioDetailRouteLimitationsText, pririvioDetailRouteText, sheetTitle);
  }
}
