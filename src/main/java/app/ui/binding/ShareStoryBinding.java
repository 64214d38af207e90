/*
 * Gathers the story sharing screen: a background area with error, loading and photo views, a
 * change-background button, a start button, a sticker image, a radio group with map, profile and
 * text choices, a toolbar, and two included sections wrapped in their own bindings. bind walks
 * thirteen lookups in a fixed nesting, so the constructor is reached only when every one succeeds,
 * and the first null leaves id naming that view for the error. The two nested binds run midway and
 * can throw before the later lookups happen.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import ch.admin.swisstopo.R;

public final class ShareStoryBinding {
    /**
     * The root passed to bind, cast to LinearLayout; container is the same instance.
     */
    public final LinearLayout rootView;

    public final FrameLayout shareBackgroundError;

    public final ProgressBar shareBackgroundLoadingIndicator;

    public final ImageView shareBackgroundPhotoImage;

    public final Button changeBackgroundButton;

    public final LinearLayout container;

    public final Button startButton;

    public final ImageView shareStickerImage;

    /**
     * The group and its three buttons are each found by a separate search from the root, so every
     * reference stands on its own regardless of where the buttons sit in the tree.
     */
    public final RadioGroup storyRadioGroup;

    public final RadioButton mapRadioButton;

    public final RadioButton profileRadioButton;

    public final RadioButton textRadioButton;

    /**
     * Wraps the socialshare_error child; built by SocialShareErrorBinding.bind while this class's
     * bind runs.
     */
    public final SocialShareErrorBinding socialShareError;

    /**
     * Wraps the socialshare_loading child, which SocialShareLoadingBinding.bind casts to
     * FrameLayout and searches for socialshare_loading_error.
     */
    public final SocialShareLoadingBinding socialShareLoading;

    public final Toolbar toolbar;

    /**
     * Stores the fifteen references as given, with no checks; bind is the path that verifies every
     * one is present.
     */
    public ShareStoryBinding(LinearLayout rootView, FrameLayout shareBackgroundError,
            ProgressBar shareBackgroundLoadingIndicator, ImageView shareBackgroundPhotoImage, Button changeBackgroundButton,
            LinearLayout container, Button startButton, ImageView shareStickerImage,
            RadioGroup storyRadioGroup, RadioButton mapRadioButton, RadioButton profileRadioButton,
            RadioButton textRadioButton, SocialShareErrorBinding socialShareError,
            SocialShareLoadingBinding socialShareLoading, Toolbar toolbar) {
        this.rootView = rootView;
        this.shareBackgroundError = shareBackgroundError;
        this.shareBackgroundLoadingIndicator = shareBackgroundLoadingIndicator;
        this.shareBackgroundPhotoImage = shareBackgroundPhotoImage;
        this.changeBackgroundButton = changeBackgroundButton;
        this.container = container;
        this.startButton = startButton;
        this.shareStickerImage = shareStickerImage;
        this.storyRadioGroup = storyRadioGroup;
        this.mapRadioButton = mapRadioButton;
        this.profileRadioButton = profileRadioButton;
        this.textRadioButton = textRadioButton;
        this.socialShareError = socialShareError;
        this.socialShareLoading = socialShareLoading;
        this.toolbar = toolbar;
    }

    public static ShareStoryBinding bind(View view) {
        // Set before each lookup and left unchanged on failure; a layout without
        // smart_story_radio_button_map leaves id at that value, so the message names it and the
        // profil, text, social share and toolbar lookups never run.
        int id;
        id = R.id.share_background_error;
        FrameLayout shareBackgroundError = ViewBindings.findChildViewById(view, R.id.share_background_error);
        if (shareBackgroundError != null) {
            id = R.id.share_background_loading_indicator;
            ProgressBar shareBackgroundLoadingIndicator = ViewBindings.findChildViewById(view, R.id.share_background_loading_indicator);
            if (shareBackgroundLoadingIndicator != null) {
                id = R.id.share_background_photo_image;
                ImageView shareBackgroundPhotoImage = ViewBindings.findChildViewById(view, R.id.share_background_photo_image);
                if (shareBackgroundPhotoImage != null) {
                    id = R.id.share_button_change_background_image;
                    Button changeBackgroundButton = ViewBindings.findChildViewById(view, R.id.share_button_change_background_image);
                    if (changeBackgroundButton != null) {
                        // The root cast comes after the first four lookups, so a root that is not
                        // a LinearLayout throws ClassCastException only once those four exist,
                        // before share_start is checked.
                        LinearLayout container = (LinearLayout) view;
                        id = R.id.share_start;
                        Button startButton = ViewBindings.findChildViewById(view, R.id.share_start);
                        if (startButton != null) {
                            id = R.id.share_sticker_image;
                            ImageView shareStickerImage = ViewBindings.findChildViewById(view, R.id.share_sticker_image);
                            if (shareStickerImage != null) {
                                id = R.id.smart_story_radio_button_group;
                                // Each lookup's result is cast to the declared type at the
                                // assignment, so a view with this id that is not a RadioGroup
                                // throws ClassCastException here rather than reaching the
                                // missing-view error.
                                RadioGroup storyRadioGroup = ViewBindings.findChildViewById(view, R.id.smart_story_radio_button_group);
                                if (storyRadioGroup != null) {
                                    id = R.id.smart_story_radio_button_map;
                                    RadioButton mapRadioButton = ViewBindings.findChildViewById(view, R.id.smart_story_radio_button_map);
                                    if (mapRadioButton != null) {
                                        id = R.id.smart_story_radio_button_profil;
                                        RadioButton profileRadioButton = ViewBindings.findChildViewById(view, R.id.smart_story_radio_button_profil);
                                        if (profileRadioButton != null) {
                                            id = R.id.smart_story_radio_button_text;
                                            RadioButton textRadioButton = ViewBindings.findChildViewById(view, R.id.smart_story_radio_button_text);
                                            if (textRadioButton != null) {
                                                id = R.id.socialshare_error;
                                                View socialShareError = ViewBindings.findChildViewById(view, R.id.socialshare_error);
                                                if (socialShareError != null) {
                                                    // A failure inside this nested bind propagates from
                                                    // here, before socialshare_loading and toolbar are
                                                    // looked up, and its message comes from that binding
                                                    // rather than from this method.
                                                    SocialShareErrorBinding socialShareErrorBinding = SocialShareErrorBinding.bind(socialShareError);
                                                    id = R.id.socialshare_loading;
                                                    View socialShareLoading = ViewBindings.findChildViewById(view, R.id.socialshare_loading);
                                                    if (socialShareLoading != null) {
                                                        // SocialShareLoadingBinding.bind casts this view to
                                                        // FrameLayout and needs a socialshare_loading_error
                                                        // child; either failure escapes here before the
                                                        // toolbar lookup.
                                                        SocialShareLoadingBinding socialShareLoadingBinding = SocialShareLoadingBinding.bind(socialShareLoading);
                                                        id = R.id.toolbar;
                                                        // Typed as the androidx.appcompat Toolbar; a view of
                                                        // another Toolbar class with this id would throw
                                                        // ClassCastException at this assignment.
                                                        Toolbar toolbar = ViewBindings.findChildViewById(view, R.id.toolbar);
                                                        if (toolbar != null) {
                                                            // All thirteen lookups and both nested binds have
                                                            // succeeded; the second cast of the root cannot fail
                                                            // since the same cast already succeeded for
                                                            // container.
                                                            return new ShareStoryBinding((LinearLayout) view, shareBackgroundError,
                                                                    shareBackgroundLoadingIndicator, shareBackgroundPhotoImage, changeBackgroundButton,
                                                                    container, startButton, shareStickerImage,
                                                                    storyRadioGroup, mapRadioButton, profileRadioButton,
                                                                    textRadioButton, socialShareErrorBinding,
                                                                    socialShareLoadingBinding, toolbar);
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
        }
        // Only a null lookup reaches this point, since nested-bind and cast failures throw before
        // it.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
