/*
 * Holds typed references to the views of a bottom sheet: three view stubs, two button rows, a
 * divider, and a scrolling area for sticky buttons, all under a LinearLayout root. bind searches
 * under the given root for each child in a fixed order and stops at the first one that is absent,
 * throwing with that view's resource name. The constructor stores whatever it is given without
 * checks, so only bind confirms that every view is present.
 */
package app.ui.binding;

import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import ch.admin.swisstopo.R;

public final class BottomSheetBinding {
    /**
     * The view passed to bind, cast to LinearLayout; bind puts the very same object into
     * container.
     */
    public final LinearLayout rootView;

    /**
     * The ViewStub itself is kept; inflating a ViewStub removes it from its parent, so after that
     * this reference points at the detached stub and not at the inflated content.
     */
    public final ViewStub contentStub;

    public final ViewStub footerStub;

    public final ViewStub stickyHeaderStub;

    public final LinearLayout highlightedButtonContainer;

    public final LinearLayout regularButtonContainer;

    public final View stickyButtonDivider;

    public final LinearLayout stickyButtonsContent;

    public final LinearLayout container;

    public final NestedScrollView stickyButtonsScrollView;

    /**
     * Assigns the ten references as given; nothing here rejects null, which only bind guards
     * against.
     */
    public BottomSheetBinding(LinearLayout rootView, ViewStub contentStub, ViewStub footerStub,
            ViewStub stickyHeaderStub, LinearLayout highlightedButtonContainer,
            LinearLayout regularButtonContainer, View stickyButtonDivider,
            LinearLayout stickyButtonsContent, LinearLayout container,
            NestedScrollView stickyButtonsScrollView) {
        this.rootView = rootView;
        this.contentStub = contentStub;
        this.footerStub = footerStub;
        this.stickyHeaderStub = stickyHeaderStub;
        this.highlightedButtonContainer = highlightedButtonContainer;
        this.regularButtonContainer = regularButtonContainer;
        this.stickyButtonDivider = stickyButtonDivider;
        this.stickyButtonsContent = stickyButtonsContent;
        this.container = container;
        this.stickyButtonsScrollView = stickyButtonsScrollView;
    }

    public static BottomSheetBinding bind(View view) {
        // Set to each id just before its lookup and left alone when that lookup returns null, so
        // the error names the first missing view; if the footer stub is absent, id ends as
        // R.id.bottom_sheet_footer_stub and the five views after it are never searched.
        int id;
        id = R.id.bottom_sheet_content_stub;
        ViewStub contentStub = ViewBindings.findChildViewById(view, R.id.bottom_sheet_content_stub);
        if (contentStub != null) {
            id = R.id.bottom_sheet_footer_stub;
            ViewStub footerStub = ViewBindings.findChildViewById(view, R.id.bottom_sheet_footer_stub);
            if (footerStub != null) {
                id = R.id.bottom_sheet_sticky_header_stub;
                ViewStub stickyHeaderStub = ViewBindings.findChildViewById(view, R.id.bottom_sheet_sticky_header_stub);
                if (stickyHeaderStub != null) {
                    id = R.id.highlighted_button_container;
                    LinearLayout highlightedButtonContainer = ViewBindings.findChildViewById(view, R.id.highlighted_button_container);
                    if (highlightedButtonContainer != null) {
                        id = R.id.regular_button_container;
                        LinearLayout regularButtonContainer = ViewBindings.findChildViewById(view, R.id.regular_button_container);
                        if (regularButtonContainer != null) {
                            id = R.id.sticky_button_divider;
                            View stickyButtonDivider = ViewBindings.findChildViewById(view, R.id.sticky_button_divider);
                            if (stickyButtonDivider != null) {
                                id = R.id.sticky_buttons_bottom_sheet_content;
                                LinearLayout stickyButtonsContent = ViewBindings.findChildViewById(view, R.id.sticky_buttons_bottom_sheet_content);
                                if (stickyButtonsContent != null) {
                                    // The root cast comes after seven successful lookups and
                                    // before the scroll view lookup, so a root that is not a
                                    // LinearLayout throws ClassCastException only once those seven
                                    // children exist, and before a missing scroll view could be
                                    // reported.
                                    LinearLayout container = (LinearLayout) view;
                                    id = R.id.sticky_buttons_bottom_sheet_scroll_view;
                                    NestedScrollView stickyButtonsScrollView = ViewBindings.findChildViewById(view, R.id.sticky_buttons_bottom_sheet_scroll_view);
                                    if (stickyButtonsScrollView != null) {
                                        // Reached only when all eight children were found; the
                                        // second cast of the same root cannot fail because the
                                        // cast for container already succeeded.
                                        return new BottomSheetBinding((LinearLayout) view, contentStub,
                                                footerStub, stickyHeaderStub, highlightedButtonContainer,
                                                regularButtonContainer, stickyButtonDivider,
                                                stickyButtonsContent, container, stickyButtonsScrollView);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its full package:type/entry name for the
        // message.
        String missingId = view.getResources().getResourceName(id);
        // The message reads like "Missing required view with ID:
        // <package>:id/bottom_sheet_footer_stub"; a NullPointerException is what callers see for
        // any missing child.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
