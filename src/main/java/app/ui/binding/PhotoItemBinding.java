/*
 * Binds the photo item layout: a FrameLayout root with a TouchImageView and a circular progress
 * indicator. inflate builds the view against parent, adds it only if attachToParent is true, and
 * binds it. bind finds the two children by id and throws naming the first missing one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import ch.admin.swisstopo.R;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.ortiz.touchview.TouchImageView;

import androidx.viewbinding.ViewBindings;

public final class PhotoItemBinding {

  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TouchImageView image;

  @NonNull
  public final CircularProgressIndicator loadingIndicator;

  public PhotoItemBinding(@NonNull FrameLayout rootView, @NonNull TouchImageView image,
      @NonNull CircularProgressIndicator loadingIndicator) {
    this.rootView = rootView;
    this.image = image;
    this.loadingIndicator = loadingIndicator;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_photo, parent, false);
    // The view is added after inflation rather than through the inflater, so it is added at most
    // once and only on request.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, for the error below.
    int id;
    missingId: {
      id = R.id.image;
      TouchImageView image = (TouchImageView) ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.loadingIndicator;
      CircularProgressIndicator loadingIndicator = (CircularProgressIndicator) ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      return new PhotoItemBinding((FrameLayout) rootView, image, loadingIndicator);
    }
    // This is reached only after a lookup returned null. id still names that lookup, either the
    // image or the indicator.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
