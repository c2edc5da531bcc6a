/*
 * Wraps a toolbar layout so its back button, two right-hand buttons, their containers and title
 * text can be reached as typed fields. Both inflate overloads build the view tree from
 * R.layout.toolbar and pass its root to bind. bind looks up each required child by ID and
 * constructs the binding only once all eight are found. A missing child ends in a
 * NullPointerException naming its resource, and a built binding never swaps its references.
 */
package com.fenmetix.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenmetix.client.R;

public final class ToolbarBinding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind casts the view it receives; a layout whose root is another
   * view type fails there with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView toolbarBackButton;

  @NonNull
  public final LinearLayout toolbarBackButtonContainer;

  @NonNull
  public final RelativeLayout toolbarContainer;

  @NonNull
  public final ImageView toolbarRightButton;

  @NonNull
  public final ImageView toolbarRightButton2;

  @NonNull
  public final LinearLayout toolbarRightButtonContainer;

  @NonNull
  public final LinearLayout toolbarRightButtonContainer2;

  @NonNull
  public final TextView toolbarText;

  /**
   * Private so instances come only from bind, which calls this only after every lookup has
   * returned a non-null view.
   */
  private ToolbarBinding(@NonNull LinearLayout rootView, @NonNull ImageView toolbarBackButton,
      @NonNull LinearLayout toolbarBackButtonContainer, @NonNull RelativeLayout toolbarContainer,
      @NonNull ImageView toolbarRightButton, @NonNull ImageView toolbarRightButton2,
      @NonNull LinearLayout toolbarRightButtonContainer,
      @NonNull LinearLayout toolbarRightButtonContainer2, @NonNull TextView toolbarText) {
    this.rootView = rootView;
    this.toolbarBackButton = toolbarBackButton;
    this.toolbarBackButtonContainer = toolbarBackButtonContainer;
    this.toolbarContainer = toolbarContainer;
    this.toolbarRightButton = toolbarRightButton;
    this.toolbarRightButton2 = toolbarRightButton2;
    this.toolbarRightButtonContainer = toolbarRightButtonContainer;
    this.toolbarRightButtonContainer2 = toolbarRightButtonContainer2;
    this.toolbarText = toolbarText;
  }

  /**
   * Returns the same view that bind received, narrowed to LinearLayout by the cast made there.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the caller must add getRoot() to a container
   * itself.
   */
  @NonNull
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here: with true, inflate would return the parent, and bind
    // would then search and cast the parent instead of the toolbar. Attaching by hand below keeps
    // the toolbar root as the bound view.
    View root = inflater.inflate(R.layout.toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so the error below names the missing view.
    int id;
    // Every failed lookup breaks out of this block with id still holding the ID it was searching
    // for, while full success returns from inside it. The code after the block therefore runs only
    // for a missing view. For example, if toolbar_right_button2 is absent, the first four lookups
    // pass and the exception names that ID.
    missingId: {

      id = R.id.toolbar_back_button;
      ImageView toolbarBackButton = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBackButton == null) {
        break missingId;
      }

      id = R.id.toolbar_back_button_container;
      LinearLayout toolbarBackButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBackButtonContainer == null) {
        break missingId;
      }

      id = R.id.toolbar_container;
      RelativeLayout toolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainer == null) {
        break missingId;
      }

      id = R.id.toolbar_right_button;
      ImageView toolbarRightButton = ViewBindings.findChildViewById(rootView, id);
      if (toolbarRightButton == null) {
        break missingId;
      }

      id = R.id.toolbar_right_button2;
      ImageView toolbarRightButton2 = ViewBindings.findChildViewById(rootView, id);
      if (toolbarRightButton2 == null) {
        break missingId;
      }

      id = R.id.toolbar_right_button_container;
      LinearLayout toolbarRightButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarRightButtonContainer == null) {
        break missingId;
      }

      id = R.id.toolbar_right_button_container2;
      LinearLayout toolbarRightButtonContainer2 = ViewBindings.findChildViewById(rootView, id);
      if (toolbarRightButtonContainer2 == null) {
        break missingId;
      }

      id = R.id.toolbar_text;
      TextView toolbarText = ViewBindings.findChildViewById(rootView, id);
      if (toolbarText == null) {
        break missingId;
      }

      // All eight children are known to be non-null at this point; only the root cast can still
      // fail.
      return new ToolbarBinding((LinearLayout) rootView, toolbarBackButton,
          toolbarBackButtonContainer, toolbarContainer, toolbarRightButton, toolbarRightButton2,
          toolbarRightButtonContainer, toolbarRightButtonContainer2, toolbarText);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name so the message
    // says which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
