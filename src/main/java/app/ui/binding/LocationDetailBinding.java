/*
 * Gives typed, final access to a FrameLayout-rooted layout that holds text and progress views,
 * editable title fields, a set of MaterialButtons, a ComposeView and two sections wrapped in their
 * own binding classes. bind resolves each required view by ID in a fixed order and hands the two
 * section containers to ColorPickerBinding.bind and TourTagsBinding.bind. It then passes
 * everything to the constructor by position. The first ID that cannot be found ends bind with a
 * NullPointerException naming that resource, so bind never returns a partly filled instance.
 * Several field names differ from the IDs they come from, so searching the layout by field name
 * can miss them.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import androidx.viewbinding.ViewBindings;

import ch.admin.swisstopo.R;

import com.google.android.material.button.MaterialButton;

public final class LocationDetailBinding {
    /**
     * The view passed to bind, cast to FrameLayout; ortDetailFloatingContainer holds this same
     * object.
     */
    @NonNull
    public final FrameLayout root;
    @NonNull
    public final NestedScrollView favoritesNestedScrollView;
    /**
     * Not a view itself: it is the binding that ColorPickerBinding.bind returns for the view found
     * under R.id.item_color_section.
     */
    @NonNull
    public final ColorPickerBinding colorPicker;
    /**
     * A separate ProgressBar from locationDetailAltitudeLoadingView; the two are found by the IDs
     * loading_view and location_detail_altitude_loading_view.
     */
    @NonNull
    public final ProgressBar loadingView;
    @NonNull
    public final MaterialButton locationAddFavoriteButton;
    /**
     * Typed as a plain View, so any view class under R.id.location_button_secondary_background
     * satisfies bind.
     */
    @NonNull
    public final View locationButtonSecondaryBackground;
    @NonNull
    public final TextView locationDetailAltitude;
    @NonNull
    public final TextView locationDetailAltitudeLabel;
    @NonNull
    public final ProgressBar locationDetailAltitudeLoadingView;
    @NonNull
    public final ImageButton locationDetailAltitudeRetry;
    /**
     * Must be a ConstraintLayout; any other layout class under R.id.location_detail_buttons makes
     * bind fail with ClassCastException.
     */
    @NonNull
    public final ConstraintLayout locationDetailButtons;
    @NonNull
    public final TextView locationDetailCategory;
    @NonNull
    public final TextView locationDetailCategoryLabel;
    @NonNull
    public final ConstraintLayout locationDetailCoordinateContainer;
    @NonNull
    public final TextView locationDetailCoordinates;
    @NonNull
    public final TextView locationDetailCoordinatesLabel;
    /**
     * Found through a child lookup by R.id.location_detail_frame, unlike root and
     * ortDetailFloatingContainer, which both are the view passed to bind.
     */
    @NonNull
    public final FrameLayout locationDetailFrame;
    @NonNull
    public final MaterialButton locationDrawTourButton;
    @NonNull
    public final MaterialButton locationEditFavoriteButton;
    @NonNull
    public final MaterialButton locationExportButton;
    @NonNull
    public final MaterialButton locationMeasureButton;
    @NonNull
    public final MaterialButton locationPanoramaButton;
    @NonNull
    public final MaterialButton locationRemoveFavoriteButton;
    @NonNull
    public final MaterialButton locationReportRevisionButton;
    @NonNull
    public final MaterialButton locationRoutingButton;
    @NonNull
    public final MaterialButton locationShareAsLinkButton;
    @NonNull
    public final MaterialButton locationWeatherButton;
    @NonNull
    public final LinearLayout nestedScrollViewContent;
    @NonNull
    public final LinearLayout ortDetailContentGroup;
    @NonNull
    public final LinearLayout ortDetailErrorGroup;
    @NonNull
    public final Button ortDetailErrorRetryButton;
    @NonNull
    public final TextView ortDetailErrorTextView;
    @NonNull
    public final ImageView ortDetailFavoriteIcon;
    /**
     * Filled without any ID lookup: bind assigns the root view itself, so this field and root
     * always refer to the same FrameLayout.
     */
    @NonNull
    public final FrameLayout ortDetailFloatingContainer;
    /**
     * Declared as EditText, so a plain TextView under R.id.ort_detail_subtitle fails the typed
     * assignment in bind with ClassCastException; the same holds for ortDetailTitle.
     */
    @NonNull
    public final EditText ortDetailSubtitle;
    @NonNull
    public final EditText ortDetailTitle;
    @NonNull
    public final LinearLayout ortDetailTitleGroup;
    /**
     * Comes from R.id.section_location_daylight_times, an ID that does not match the field name.
     */
    @NonNull
    public final ComposeView content;
    /**
     * The binding that TourTagsBinding.bind returns for the view found under
     * R.id.section_location_detail_tags.
     */
    @NonNull
    public final TourTagsBinding tags;

    public LocationDetailBinding(
            @NonNull FrameLayout root,
            @NonNull NestedScrollView favoritesNestedScrollView,
            @NonNull ColorPickerBinding colorPicker,
            @NonNull ProgressBar loadingView,
            @NonNull MaterialButton locationAddFavoriteButton,
            @NonNull View locationButtonSecondaryBackground,
            @NonNull TextView locationDetailAltitude,
            @NonNull TextView locationDetailAltitudeLabel,
            @NonNull ProgressBar locationDetailAltitudeLoadingView,
            @NonNull ImageButton locationDetailAltitudeRetry,
            @NonNull ConstraintLayout locationDetailButtons,
            @NonNull TextView locationDetailCategory,
            @NonNull TextView locationDetailCategoryLabel,
            @NonNull ConstraintLayout locationDetailCoordinateContainer,
            @NonNull TextView locationDetailCoordinates,
            @NonNull TextView locationDetailCoordinatesLabel,
            @NonNull FrameLayout locationDetailFrame,
            @NonNull MaterialButton locationDrawTourButton,
            @NonNull MaterialButton locationEditFavoriteButton,
            @NonNull MaterialButton locationExportButton,
            @NonNull MaterialButton locationMeasureButton,
            @NonNull MaterialButton locationPanoramaButton,
            @NonNull MaterialButton locationRemoveFavoriteButton,
            @NonNull MaterialButton locationReportRevisionButton,
            @NonNull MaterialButton locationRoutingButton,
            @NonNull MaterialButton locationShareAsLinkButton,
            @NonNull MaterialButton locationWeatherButton,
            @NonNull LinearLayout nestedScrollViewContent,
            @NonNull LinearLayout ortDetailContentGroup,
            @NonNull LinearLayout ortDetailErrorGroup,
            @NonNull Button ortDetailErrorRetryButton,
            @NonNull TextView ortDetailErrorTextView,
            @NonNull ImageView ortDetailFavoriteIcon,
            @NonNull FrameLayout ortDetailFloatingContainer,
            @NonNull EditText ortDetailSubtitle,
            @NonNull EditText ortDetailTitle,
            @NonNull LinearLayout ortDetailTitleGroup,
            @NonNull ComposeView content,
            @NonNull TourTagsBinding tags
    ) {
        this.root = root;
        this.favoritesNestedScrollView = favoritesNestedScrollView;
        this.colorPicker = colorPicker;
        this.loadingView = loadingView;
        this.locationAddFavoriteButton = locationAddFavoriteButton;
        this.locationButtonSecondaryBackground = locationButtonSecondaryBackground;
        this.locationDetailAltitude = locationDetailAltitude;
        this.locationDetailAltitudeLabel = locationDetailAltitudeLabel;
        this.locationDetailAltitudeLoadingView = locationDetailAltitudeLoadingView;
        this.locationDetailAltitudeRetry = locationDetailAltitudeRetry;
        this.locationDetailButtons = locationDetailButtons;
        this.locationDetailCategory = locationDetailCategory;
        this.locationDetailCategoryLabel = locationDetailCategoryLabel;
        this.locationDetailCoordinateContainer = locationDetailCoordinateContainer;
        this.locationDetailCoordinates = locationDetailCoordinates;
        this.locationDetailCoordinatesLabel = locationDetailCoordinatesLabel;
        this.locationDetailFrame = locationDetailFrame;
        this.locationDrawTourButton = locationDrawTourButton;
        this.locationEditFavoriteButton = locationEditFavoriteButton;
        this.locationExportButton = locationExportButton;
        this.locationMeasureButton = locationMeasureButton;
        this.locationPanoramaButton = locationPanoramaButton;
        this.locationRemoveFavoriteButton = locationRemoveFavoriteButton;
        this.locationReportRevisionButton = locationReportRevisionButton;
        this.locationRoutingButton = locationRoutingButton;
        this.locationShareAsLinkButton = locationShareAsLinkButton;
        this.locationWeatherButton = locationWeatherButton;
        this.nestedScrollViewContent = nestedScrollViewContent;
        this.ortDetailContentGroup = ortDetailContentGroup;
        this.ortDetailErrorGroup = ortDetailErrorGroup;
        this.ortDetailErrorRetryButton = ortDetailErrorRetryButton;
        this.ortDetailErrorTextView = ortDetailErrorTextView;
        this.ortDetailFavoriteIcon = ortDetailFavoriteIcon;
        this.ortDetailFloatingContainer = ortDetailFloatingContainer;
        this.ortDetailSubtitle = ortDetailSubtitle;
        this.ortDetailTitle = ortDetailTitle;
        this.ortDetailTitleGroup = ortDetailTitleGroup;
        this.content = content;
        this.tags = tags;
    }

    @NonNull
    public static LocationDetailBinding bind(@NonNull View rootView) {
        // Always holds the ID of the most recent lookup, which is the value the final throw
        // reports.
        int id;
        // Lookups run top to bottom, so when several views are missing, the exception names only
        // the first one in this order.
        missingId: {
            id = R.id.favorites_nested_scroll_view;
            // findChildViewById returns a generic type, so a view of the wrong class under this ID
            // fails with ClassCastException on assignment instead of taking the missing-view path.
            NestedScrollView favoritesNestedScrollView = ViewBindings.findChildViewById(rootView, id);
            if (favoritesNestedScrollView == null) {
                break missingId;
            }

            id = R.id.item_color_section;
            // Fetched as a plain View, because only the nested binding needs the container's
            // concrete type.
            View itemColorSectionView = ViewBindings.findChildViewById(rootView, id);
            if (itemColorSectionView == null) {
                break missingId;
            }
            // Runs as soon as the container is found, so anything the nested bind throws surfaces
            // before the lookups that follow are attempted.
            ColorPickerBinding colorPicker = ColorPickerBinding.bind(itemColorSectionView);

            id = R.id.loading_view;
            ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.location_add_favorite_button;
            MaterialButton locationAddFavoriteButton = ViewBindings.findChildViewById(rootView, id);
            if (locationAddFavoriteButton == null) {
                break missingId;
            }

            id = R.id.location_button_secondary_background;
            // Assigned to a plain View, so this step checks only that the ID is present, never the
            // view's class.
            View locationButtonSecondaryBackground = ViewBindings.findChildViewById(rootView, id);
            if (locationButtonSecondaryBackground == null) {
                break missingId;
            }

            // The four altitude views come next and each is required: a layout that lacks any one
            // of them, even the retry button, cannot be bound.
            id = R.id.location_detail_altitude;
            TextView locationDetailAltitude = ViewBindings.findChildViewById(rootView, id);
            if (locationDetailAltitude == null) {
                break missingId;
            }

            id = R.id.location_detail_altitude_label;
            TextView locationDetailAltitudeLabel = ViewBindings.findChildViewById(rootView, id);
            if (locationDetailAltitudeLabel == null) {
                break missingId;
            }

            id = R.id.location_detail_altitude_loading_view;
            ProgressBar locationDetailAltitudeLoadingView = ViewBindings.findChildViewById(rootView, id);
            if (locationDetailAltitudeLoadingView == null) {
                break missingId;
            }

            id = R.id.location_detail_altitude_retry;
            ImageButton locationDetailAltitudeRetry = ViewBindings.findChildViewById(rootView, id);
            if (locationDetailAltitudeRetry == null) {
                break missingId;
            }

            // Any ConstraintLayout subclass under this ID is accepted; a LinearLayout or
            // FrameLayout here fails the assignment.
            id = R.id.location_detail_buttons;
            ConstraintLayout locationDetailButtons = ViewBindings.findChildViewById(rootView, id);
            if (locationDetailButtons == null) {
                break missingId;
            }

            id = R.id.location_detail_category;
            TextView locationDetailCategory = ViewBindings.findChildViewById(rootView, id);
            if (locationDetailCategory == null) {
                break missingId;
            }

            id = R.id.location_detail_category_label;
            TextView locationDetailCategoryLabel = ViewBindings.findChildViewById(rootView, id);
            if (locationDetailCategoryLabel == null) {
                break missingId;
            }

            id = R.id.location_detail_coordinate_container;
            ConstraintLayout locationDetailCoordinateContainer = ViewBindings.findChildViewById(rootView, id);
            if (locationDetailCoordinateContainer == null) {
                break missingId;
            }

            id = R.id.location_detail_coordinates;
            TextView locationDetailCoordinates = ViewBindings.findChildViewById(rootView, id);
            if (locationDetailCoordinates == null) {
                break missingId;
            }

            id = R.id.location_detail_coordinates_label;
            TextView locationDetailCoordinatesLabel = ViewBindings.findChildViewById(rootView, id);
            if (locationDetailCoordinatesLabel == null) {
                break missingId;
            }

            id = R.id.location_detail_frame;
            FrameLayout locationDetailFrame = ViewBindings.findChildViewById(rootView, id);
            if (locationDetailFrame == null) {
                break missingId;
            }

            // The MaterialButton lookups below all share one type, so mixing up two of their IDs
            // still compiles and binds without error, wiring the wrong button to a field.
            id = R.id.location_draw_tour_button;
            MaterialButton locationDrawTourButton = ViewBindings.findChildViewById(rootView, id);
            if (locationDrawTourButton == null) {
                break missingId;
            }

            id = R.id.location_edit_favorite_button;
            MaterialButton locationEditFavoriteButton = ViewBindings.findChildViewById(rootView, id);
            if (locationEditFavoriteButton == null) {
                break missingId;
            }

            id = R.id.location_export_button;
            MaterialButton locationExportButton = ViewBindings.findChildViewById(rootView, id);
            if (locationExportButton == null) {
                break missingId;
            }

            id = R.id.location_measure_button;
            MaterialButton locationMeasureButton = ViewBindings.findChildViewById(rootView, id);
            if (locationMeasureButton == null) {
                break missingId;
            }

            id = R.id.location_panorama_button;
            MaterialButton locationPanoramaButton = ViewBindings.findChildViewById(rootView, id);
            if (locationPanoramaButton == null) {
                break missingId;
            }

            id = R.id.location_remove_favorite_button;
            MaterialButton locationRemoveFavoriteButton = ViewBindings.findChildViewById(rootView, id);
            if (locationRemoveFavoriteButton == null) {
                break missingId;
            }

            id = R.id.location_report_revision_button;
            MaterialButton locationReportRevisionButton = ViewBindings.findChildViewById(rootView, id);
            if (locationReportRevisionButton == null) {
                break missingId;
            }

            id = R.id.location_routing_button;
            MaterialButton locationRoutingButton = ViewBindings.findChildViewById(rootView, id);
            if (locationRoutingButton == null) {
                break missingId;
            }

            id = R.id.location_share_as_link_button;
            MaterialButton locationShareAsLinkButton = ViewBindings.findChildViewById(rootView, id);
            if (locationShareAsLinkButton == null) {
                break missingId;
            }

            id = R.id.location_weather_button;
            MaterialButton locationWeatherButton = ViewBindings.findChildViewById(rootView, id);
            if (locationWeatherButton == null) {
                break missingId;
            }

            // nestedScrollViewContent and favoritesNestedScrollView are separate required lookups;
            // bind does not check that one lies inside the other.
            id = R.id.nested_scroll_view_content;
            LinearLayout nestedScrollViewContent = ViewBindings.findChildViewById(rootView, id);
            if (nestedScrollViewContent == null) {
                break missingId;
            }

            id = R.id.ort_detail_content_group;
            LinearLayout ortDetailContentGroup = ViewBindings.findChildViewById(rootView, id);
            if (ortDetailContentGroup == null) {
                break missingId;
            }

            // The error group, its retry Button and its TextView are all required, even though the
            // layout may show them only in some states.
            id = R.id.ort_detail_error_group;
            LinearLayout ortDetailErrorGroup = ViewBindings.findChildViewById(rootView, id);
            if (ortDetailErrorGroup == null) {
                break missingId;
            }

            id = R.id.ort_detail_error_retry_button;
            Button ortDetailErrorRetryButton = ViewBindings.findChildViewById(rootView, id);
            if (ortDetailErrorRetryButton == null) {
                break missingId;
            }

            id = R.id.ort_detail_error_text_view;
            TextView ortDetailErrorTextView = ViewBindings.findChildViewById(rootView, id);
            if (ortDetailErrorTextView == null) {
                break missingId;
            }

            id = R.id.ort_detail_favorite_icon;
            ImageView ortDetailFavoriteIcon = ViewBindings.findChildViewById(rootView, id);
            if (ortDetailFavoriteIcon == null) {
                break missingId;
            }

            // No lookup and no null check: the root itself fills this field, and its cast matches
            // the one made for root in the constructor call.
            FrameLayout ortDetailFloatingContainer = (FrameLayout) rootView;

            id = R.id.ort_detail_subtitle;
            EditText ortDetailSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (ortDetailSubtitle == null) {
                break missingId;
            }

            // Both title fields must be EditText; see the note on ortDetailSubtitle.
            id = R.id.ort_detail_title;
            EditText ortDetailTitle = ViewBindings.findChildViewById(rootView, id);
            if (ortDetailTitle == null) {
                break missingId;
            }

            id = R.id.ort_detail_title_group;
            LinearLayout ortDetailTitleGroup = ViewBindings.findChildViewById(rootView, id);
            if (ortDetailTitleGroup == null) {
                break missingId;
            }

            // The ComposeView stored in content is found under section_location_daylight_times.
            id = R.id.section_location_daylight_times;
            ComposeView content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            // The second nested section is handled like item_color_section: looked up as a plain
            // View, then wrapped by its own binding.
            id = R.id.section_location_detail_tags;
            View sectionLocationDetailTagsView = ViewBindings.findChildViewById(rootView, id);
            if (sectionLocationDetailTagsView == null) {
                break missingId;
            }
            // The last step before construction; like the colour picker, this nested bind runs
            // only after every earlier lookup has succeeded.
            TourTagsBinding tags = TourTagsBinding.bind(sectionLocationDetailTagsView);

            // Arguments go in by position and many share a type, so their order must match the
            // constructor's parameter list exactly; swapping locationExportButton and
            // locationMeasureButton here, for example, would still compile.
            return new LocationDetailBinding(
                    (FrameLayout) rootView,
                    favoritesNestedScrollView,
                    colorPicker,
                    loadingView,
                    locationAddFavoriteButton,
                    locationButtonSecondaryBackground,
                    locationDetailAltitude,
                    locationDetailAltitudeLabel,
                    locationDetailAltitudeLoadingView,
                    locationDetailAltitudeRetry,
                    locationDetailButtons,
                    locationDetailCategory,
                    locationDetailCategoryLabel,
                    locationDetailCoordinateContainer,
                    locationDetailCoordinates,
                    locationDetailCoordinatesLabel,
                    locationDetailFrame,
                    locationDrawTourButton,
                    locationEditFavoriteButton,
                    locationExportButton,
                    locationMeasureButton,
                    locationPanoramaButton,
                    locationRemoveFavoriteButton,
                    locationReportRevisionButton,
                    locationRoutingButton,
                    locationShareAsLinkButton,
                    locationWeatherButton,
                    nestedScrollViewContent,
                    ortDetailContentGroup,
                    ortDetailErrorGroup,
                    ortDetailErrorRetryButton,
                    ortDetailErrorTextView,
                    ortDetailFavoriteIcon,
                    ortDetailFloatingContainer,
                    ortDetailSubtitle,
                    ortDetailTitle,
                    ortDetailTitleGroup,
                    content,
                    tags
                        );
        }
        // Reached only by a break. For example, if ort_detail_title is missing, every lookup
        // through ort_detail_subtitle succeeds, id is left at R.id.ort_detail_title, and the
        // message ends with that ID's full resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
