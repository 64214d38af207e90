/*
 * Gives typed access to a LinearLayout of attribution buttons. bind casts the given view to
 * LinearLayout up front, then finds four Buttons by ID in a fixed order. It returns a binding only
 * when all four are present and otherwise throws with the first missing ID's resource name.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBindings;

import ch.admin.swisstopo.R;

public final class MapAttributionBinding {
    @NonNull
    public final LinearLayout root;
    /**
     * Not found by ID: bind sets it to the root view itself, so it and root always refer to the
     * same LinearLayout.
     */
    @NonNull
    public final LinearLayout attributionContainer;
    @NonNull
    public final Button mapAttributionMaptiler;
    @NonNull
    public final Button mapAttributionOsm;
    /**
     * Found under R.id.map_attribution_other_sources, so its name does not follow the pattern of
     * the other three buttons.
     */
    @NonNull
    public final Button otherSourcesButton;
    @NonNull
    public final Button mapAttributionSwisstopo;

    public MapAttributionBinding(
            @NonNull LinearLayout root,
            @NonNull LinearLayout attributionContainer,
            @NonNull Button mapAttributionMaptiler,
            @NonNull Button mapAttributionOsm,
            @NonNull Button otherSourcesButton,
            @NonNull Button mapAttributionSwisstopo
    ) {
        this.root = root;
        this.attributionContainer = attributionContainer;
        this.mapAttributionMaptiler = mapAttributionMaptiler;
        this.mapAttributionOsm = mapAttributionOsm;
        this.otherSourcesButton = otherSourcesButton;
        this.mapAttributionSwisstopo = mapAttributionSwisstopo;
    }

    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static MapAttributionBinding bind(@NonNull View rootView) {
        // This cast runs before any lookup, so a root that is not a LinearLayout fails with
        // ClassCastException before any missing button can be reported.
        LinearLayout attributionContainer = (LinearLayout) rootView;

        int id;
        missingId: {
            id = R.id.map_attribution_maptiler;
            Button mapAttributionMaptiler = ViewBindings.findChildViewById(rootView, id);
            if (mapAttributionMaptiler == null) {
                break missingId;
            }

            id = R.id.map_attribution_osm;
            Button mapAttributionOsm = ViewBindings.findChildViewById(rootView, id);
            if (mapAttributionOsm == null) {
                break missingId;
            }

            id = R.id.map_attribution_other_sources;
            Button otherSourcesButton = ViewBindings.findChildViewById(rootView, id);
            if (otherSourcesButton == null) {
                break missingId;
            }

            id = R.id.map_attribution_swisstopo;
            Button mapAttributionSwisstopo = ViewBindings.findChildViewById(rootView, id);
            if (mapAttributionSwisstopo == null) {
                break missingId;
            }

            // root and attributionContainer both receive rootView: one through this fresh cast,
            // the other through the earlier one.
            return new MapAttributionBinding(
                    (LinearLayout) rootView,
                    attributionContainer,
                    mapAttributionMaptiler,
                    mapAttributionOsm,
                    otherSourcesButton,
                    mapAttributionSwisstopo
            );
        }
        // For example, if map_attribution_osm is missing, the maptiler lookup succeeds, id stays
        // at R.id.map_attribution_osm, and that resource name ends the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
