/*
 * Binds the message item layout: a FrameLayout root and, inside it, another FrameLayout holding a
 * ConstraintLayout with an icon, title and text. inflate builds the view against parent,
 * optionally adds it, and binds it. bind looks up the five children in order and throws with the
 * name of the first missing id. There is no getRoot, so callers use the public rootView field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import ch.admin.swisstopo.R;

import androidx.viewbinding.ViewBindings;

public final class MessageItemBinding {

  /**
   * This is the outer view handed to bind. It is distinct from messageFrame, which is found by id
   * beneath it.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout messageFrame;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView title;

  public MessageItemBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout messageFrame,
      @NonNull ConstraintLayout contentLayout, @NonNull ImageView icon, @NonNull TextView text,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.messageFrame = messageFrame;
    this.contentLayout = contentLayout;
    this.icon = icon;
    this.text = text;
    this.title = title;
  }

  @NonNull
  public static MessageItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, for the error below.
    int id;
    missingId: {
      id = R.id.home_main_message;
      // findChildViewById searches only the root's children and their descendants. The root itself
      // can never satisfy this id, even if it carries it.
      FrameLayout messageFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (messageFrame == null) {
        break missingId;
      }

      id = R.id.home_main_message_content;
      ConstraintLayout contentLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.home_main_message_icon;
      ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.home_main_message_text;
      TextView text = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.home_main_message_title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Every lookup succeeded at this point. The root must be a FrameLayout or the cast throws.
      return new MessageItemBinding((FrameLayout) rootView, messageFrame, contentLayout, icon, text,
          title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
