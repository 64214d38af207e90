package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import ch.admin.swisstopo.R;
import ch.admin.swisstopo.views.WindowInsetsLayout;

public final class PhotoViewerBinding {
    /**
     * The given or inflated root, typed as WindowInsetsLayout; bind casts to it and throws
     * ClassCastException for any other root type.
     */
    public final WindowInsetsLayout rootView;

    public final ImageButton closeButton;

    public final TextView imageCaption;

    public final TextView imageCopyright;

    public final TextView imageCount;

    public final TextView imageLicense;

    /**
     * Holds the ViewPager2 widget itself; its adapter and pages are not referenced by this
     * binding.
     */
    public final ViewPager2 imageSlider;

    public PhotoViewerBinding(WindowInsetsLayout rootView, ImageButton closeButton,
            TextView imageCaption, TextView imageCopyright, TextView imageCount,
            TextView imageLicense, ViewPager2 imageSlider) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.imageCaption = imageCaption;
        this.imageCopyright = imageCopyright;
        this.imageCount = imageCount;
        this.imageLicense = imageLicense;
        this.imageSlider = imageSlider;
    }

    /**
     * Returns the same root that bind cast and stored.
     */
    public WindowInsetsLayout getRoot() {
        return rootView;
    }

    public static PhotoViewerBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // parent is used by the inflater only for layout parameters here; it may be null while
        // attachToParent is false, but with true a null parent makes addView throw.
        View root = inflater.inflate(R.layout.dialog_photo_viewer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PhotoViewerBinding bind(View view) {
        // Updated before each lookup so that on failure it names the absent view; with imageCount
        // missing, the message ends in id/imageCount and imageLicense and imageSlider are never
        // searched.
        int id;
        id = R.id.closeButton;
        ImageButton closeButton = ViewBindings.findChildViewById(view, R.id.closeButton);
        if (closeButton != null) {
            id = R.id.imageCaption;
            TextView imageCaption = ViewBindings.findChildViewById(view, R.id.imageCaption);
            if (imageCaption != null) {
                id = R.id.imageCopyright;
                TextView imageCopyright = ViewBindings.findChildViewById(view, R.id.imageCopyright);
                if (imageCopyright != null) {
                    id = R.id.imageCount;
                    TextView imageCount = ViewBindings.findChildViewById(view, R.id.imageCount);
                    if (imageCount != null) {
                        id = R.id.imageLicense;
                        TextView imageLicense = ViewBindings.findChildViewById(view, R.id.imageLicense);
                        if (imageLicense != null) {
                            id = R.id.imageSlider;
                            ViewPager2 imageSlider = ViewBindings.findChildViewById(view, R.id.imageSlider);
                            if (imageSlider != null) {
                                // The WindowInsetsLayout cast runs only here, after every child
                                // lookup has succeeded.
                                return new PhotoViewerBinding((WindowInsetsLayout) view, closeButton,
                                        imageCaption, imageCopyright, imageCount, imageLicense,
                                        imageSlider);
                            }
                        }
                    }
                }
            }
        }
        // Only a null lookup gets here; a wrong root type throws at the cast above instead.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
