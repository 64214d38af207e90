/*
 * Holds typed references to the views of a geology point-of-interest panel whose root is a
 * LinearLayout. bind walks the required child ids in a fixed order and casts each view it finds to
 * its expected widget type. It builds the binding only when all of them exist, and otherwise
 * throws a NullPointerException naming the first missing id. The root view also serves as
 * contentRoot, so getRoot and contentRoot return the same object.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.admin.swisstopo.R;

import com.google.android.material.imageview.ShapeableImageView;

import androidx.viewbinding.ViewBindings;

/**
 * Every field is final and set once by the constructor, and bind passes only non-null views.
 */
public final class GeologyPoiBinding2 {
    public final LinearLayout root;
    public final TextView altitude;
    public final ProgressBar altitudeLoading;
    public final ImageButton refreshButton;
    public final TextView coordinates;
    public final TextView description;
    public final ShapeableImageView image;
    public final FrameLayout imageContainer;
    /**
     * Not looked up by id: bind stores the cast root view here, so it is the same object as root.
     */
    public final LinearLayout contentRoot;
    public final TextView type;
    public final TextView typeLabel;
    public final TextView viewingDirection;
    /**
     * errorIndicator and loadingIndicator come from image_* ids, not from geology_poi_* ids like
     * the other children.
     */
    public final TextView errorIndicator;
    public final ProgressBar loadingIndicator;

    public GeologyPoiBinding2(LinearLayout root, TextView altitude, ProgressBar altitudeLoading,
                              ImageButton refreshButton, TextView coordinates, TextView description,
                              ShapeableImageView image, FrameLayout imageContainer, LinearLayout contentRoot,
                              TextView type, TextView typeLabel, TextView viewingDirection,
                              TextView errorIndicator, ProgressBar loadingIndicator) {
        this.root = root;
        this.altitude = altitude;
        this.altitudeLoading = altitudeLoading;
        this.refreshButton = refreshButton;
        this.coordinates = coordinates;
        this.description = description;
        this.image = image;
        this.imageContainer = imageContainer;
        this.contentRoot = contentRoot;
        this.type = type;
        this.typeLabel = typeLabel;
        this.viewingDirection = viewingDirection;
        this.errorIndicator = errorIndicator;
        this.loadingIndicator = loadingIndicator;
    }

    public LinearLayout getRoot() {
        return root;
    }

    /**
     * rootView must be a LinearLayout, since it is cast for both root and contentRoot. A child
     * with the right id but another widget type fails with a ClassCastException, not the
     * missing-view exception.
     */
    public static GeologyPoiBinding2 bind(View rootView) {
        // Set before every lookup, so after a failed lookup it still holds the id that returned
        // null.
        int id;
        // Apart from the return, the labelled block has one exit: the break at its end, reached as
        // soon as any lookup yields null.
        missingId: {
            // Twelve ids are checked in this order. If altitude is present but its loading
            // indicator is absent, the exception names the loading indicator's id and no later ids
            // are looked up.
            id = R.id.geology_poi_altitude;
            TextView altitude = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (altitude != null) {
                id = R.id.geology_poi_altitude_loading_indicator;
                ProgressBar altitudeLoading = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
                if (altitudeLoading != null) {
                    id = R.id.geology_poi_altitude_refresh;
                    ImageButton refreshButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
                    if (refreshButton != null) {
                        id = R.id.geology_poi_coordinates;
                        TextView coordinates = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (coordinates != null) {
                            id = R.id.geology_poi_description;
                            TextView description = (TextView) ViewBindings.findChildViewById(rootView, id);
                            if (description != null) {
                                id = R.id.geology_poi_image;
                                ShapeableImageView image = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
                                if (image != null) {
                                    id = R.id.geology_poi_image_container;
                                    FrameLayout imageContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
                                    if (imageContainer != null) {
                                        // The root is reused here rather than found by id, so this
                                        // step cannot fail on a missing view.
                                        LinearLayout contentRoot = (LinearLayout) rootView;
                                        id = R.id.geology_poi_type;
                                        TextView type = (TextView) ViewBindings.findChildViewById(rootView, id);
                                        if (type != null) {
                                            id = R.id.geology_poi_type_label;
                                            TextView typeLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
                                            if (typeLabel != null) {
                                                id = R.id.geology_poi_viewing_direction;
                                                TextView viewingDirection = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                if (viewingDirection != null) {
                                                    id = R.id.image_error_indicator;
                                                    TextView errorIndicator = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                    if (errorIndicator != null) {
                                                        id = R.id.image_loading_indicator;
                                                        ProgressBar loadingIndicator = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
                                                        if (loadingIndicator != null) {
                                                            // Reached only when all twelve lookups succeeded.
                                                            return new GeologyPoiBinding2((LinearLayout) rootView, altitude, altitudeLoading,
                                                                    refreshButton, coordinates, description, image, imageContainer,
                                                                    contentRoot, type, typeLabel, viewingDirection, errorIndicator,
                                                                    loadingIndicator);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        // getResourceName turns the stored numeric id back into its resource name for the message.
        String missingId2 = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
    }
}
