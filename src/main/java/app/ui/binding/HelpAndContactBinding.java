/*
 * Wraps the help-and-contact screen's view tree in typed references, so callers can reach the
 * close button, the continue button, its container and the fragment container without doing their
 * own lookups. inflate builds the tree from R.layout.activity_help_and_contact and hands it to
 * bind. bind resolves each child by id and either builds the binding or throws, naming the first
 * view it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import ch.admin.swisstopo.R;

import androidx.viewbinding.ViewBindings;

/**
 * View binding for the {@code activity_help_and_contact} layout.
 */
public final class HelpAndContactBinding {
  /**
   * This is the same object passed to bind. bind casts it, so a root of any other type fails there
   * with ClassCastException.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final Button continueButton;

  @NonNull
  public final FrameLayout helpAndContactButtonContinueContainer;

  @NonNull
  public final FragmentContainerView helpAndContactFragmentContainer;

  public HelpAndContactBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView closeButton,
      @NonNull Button continueButton, @NonNull FrameLayout helpAndContactButtonContinueContainer,
      @NonNull FragmentContainerView helpAndContactFragmentContainer) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.continueButton = continueButton;
    this.helpAndContactButtonContinueContainer = helpAndContactButtonContinueContainer;
    this.helpAndContactFragmentContainer = helpAndContactFragmentContainer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HelpAndContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The tree is always inflated detached, so parent only supplies layout parameters; attaching is
   * then done by addView. Passing attachToParent true with a null parent fails with
   * NullPointerException at addView.
   */
  @NonNull
  public static HelpAndContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_help_and_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HelpAndContactBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names the view that was missing.
    int id;
    missingId: {
      id = R.id.help_and_contact_button_close;
      ImageView closeButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.help_and_contact_button_continue;
      Button continueButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.help_and_contact_button_continue_container;
      FrameLayout helpAndContactButtonContinueContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (helpAndContactButtonContinueContainer == null) {
        break missingId;
      }

      id = R.id.help_and_contact_fragment_container;
      FragmentContainerView helpAndContactFragmentContainer =
          (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
      if (helpAndContactFragmentContainer == null) {
        break missingId;
      }

      return new HelpAndContactBinding((ConstraintLayout) rootView, closeButton, continueButton,
          helpAndContactButtonContinueContainer, helpAndContactFragmentContainer);
    }
    // Turns the numeric id into its resource name, for example the one ending in
    // help_and_contact_button_continue if that lookup failed. Only the first missing view in
    // lookup order is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
