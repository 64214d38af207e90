/*
 * Binds the revision info layout: a LinearLayout root with title, id, date, state and comment
 * texts, a comment group and a state indicator image. bind looks up the children in order, stops
 * at the first one missing and throws naming it; otherwise it builds the binding. The root is
 * reached through the public rootView field and is also stored as rootLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ch.admin.swisstopo.R;

import androidx.viewbinding.ViewBindings;

/**
 * View binding for the revision info layout.
 */
public final class RevisionInfoBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView comment;

  @NonNull
  public final LinearLayout commentGroup;

  @NonNull
  public final TextView date;

  @NonNull
  public final LinearLayout rootLayout;

  /**
   * TextView found under revision_id. The field named id is distinct from bind's local int id.
   */
  @NonNull
  public final TextView id;

  @NonNull
  public final TextView infoTitle;

  @NonNull
  public final TextView state;

  @NonNull
  public final ImageView stateIndicator;

  public RevisionInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView comment,
      @NonNull LinearLayout commentGroup, @NonNull TextView date, @NonNull LinearLayout rootLayout,
      @NonNull TextView id, @NonNull TextView infoTitle, @NonNull TextView state,
      @NonNull ImageView stateIndicator) {
    this.rootView = rootView;
    this.comment = comment;
    this.commentGroup = commentGroup;
    this.date = date;
    this.rootLayout = rootLayout;
    this.id = id;
    this.infoTitle = infoTitle;
    this.state = state;
    this.stateIndicator = stateIndicator;
  }

  @NonNull
  public static RevisionInfoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.revision_comment;
      TextView comment = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (comment == null) {
        break missingId;
      }

      id = R.id.revision_comment_group;
      LinearLayout commentGroup = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (commentGroup == null) {
        break missingId;
      }

      id = R.id.revision_date;
      TextView date = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      // The root doubles as rootLayout. Because the cast happens here, before revision_id is
      // looked up, a root that is not a LinearLayout throws ClassCastException even if later
      // children are present.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.revision_id;
      // Named id_ because id already holds the resource id that the exception path reads.
      TextView id_ = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (id_ == null) {
        break missingId;
      }

      id = R.id.revision_info_title;
      TextView infoTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (infoTitle == null) {
        break missingId;
      }

      id = R.id.revision_state;
      TextView state = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (state == null) {
        break missingId;
      }

      id = R.id.revision_state_indicator;
      ImageView stateIndicator = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (stateIndicator == null) {
        break missingId;
      }

      // rootLayout is passed twice, filling both rootView and rootLayout with the same object.
      return new RevisionInfoBinding(rootLayout, comment, commentGroup, date, rootLayout, id_,
          infoTitle, state, stateIndicator);
    }
    // Names the first missing child, for example revision_state if the title was found but the
    // state was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
