/*
 * Wraps R.layout.redemption_view: a RelativeLayout root, ten child views found by id, the root
 * again as scrb, and a nested ToolbarBinding for the view with id toolbar. inflate creates the
 * tree, optionally attaches it, then calls bind. bind resolves each child in a fixed order, stops
 * at the first one missing, and throws with that view's resource name. The constructor runs only
 * after every lookup has succeeded, so a returned binding holds every found view.
 */
package com.fenmetix.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenmetix.client.R;

public final class RedemptionViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton buttonDown;

  @NonNull
  public final ImageButton buttonUp;

  @NonNull
  public final ImageView fenmetixImageButton;

  @NonNull
  public final LinearLayout footer;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final Button redemptionBtn;

  @NonNull
  public final LinearLayout rlImageContainer;

  /**
   * Refers to the same object as rootView. bind fills it by casting the root, not by lookup.
   */
  @NonNull
  public final RelativeLayout scrb;

  @NonNull
  public final TextView settingsVersion;

  /**
   * Holds the nested binding that ToolbarBinding.bind built from the toolbar view, not that View
   * itself.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView tvCounter;

  @NonNull
  public final TextView tvHeader;

  private RedemptionViewBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton buttonDown, @NonNull ImageButton buttonUp,
      @NonNull ImageView fenmetixImageButton, @NonNull LinearLayout footer,
      @NonNull LinearLayout header, @NonNull Button redemptionBtn,
      @NonNull LinearLayout rlImageContainer, @NonNull RelativeLayout scrb,
      @NonNull TextView settingsVersion, @NonNull ToolbarBinding toolbar,
      @NonNull TextView tvCounter, @NonNull TextView tvHeader) {
    this.rootView = rootView;
    this.buttonDown = buttonDown;
    this.buttonUp = buttonUp;
    this.fenmetixImageButton = fenmetixImageButton;
    this.footer = footer;
    this.header = header;
    this.redemptionBtn = redemptionBtn;
    this.rlImageContainer = rlImageContainer;
    this.scrb = scrb;
    this.settingsVersion = settingsVersion;
    this.toolbar = toolbar;
    this.tvCounter = tvCounter;
    this.tvHeader = tvHeader;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RedemptionViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RedemptionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params while attachment is deferred to the next line. A true
    // attachToParent therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.redemption_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RedemptionViewBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out with its id for the error message.
    int id;
    // Lookups run in this order, so when several views are absent the error names the earliest.
    // For example, with both button_up and tv_header missing, id holds R.id.button_up at the
    // break, and that one is reported.
    missingId: {
      id = R.id.button_down;
      // The element type is inferred from each assignment, so a view found under this id but of
      // another type throws ClassCastException rather than taking the missing-view path.
      ImageButton buttonDown = ViewBindings.findChildViewById(rootView, id);
      if (buttonDown == null) {
        break missingId;
      }

      id = R.id.button_up;
      ImageButton buttonUp = ViewBindings.findChildViewById(rootView, id);
      if (buttonUp == null) {
        break missingId;
      }

      id = R.id.fenmetixImageButton;
      ImageView fenmetixImageButton = ViewBindings.findChildViewById(rootView, id);
      if (fenmetixImageButton == null) {
        break missingId;
      }

      id = R.id.footer;
      LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.redemption_btn;
      Button redemptionBtn = ViewBindings.findChildViewById(rootView, id);
      if (redemptionBtn == null) {
        break missingId;
      }

      id = R.id.rl_image_container;
      LinearLayout rlImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlImageContainer == null) {
        break missingId;
      }

      // The root is cast here, after seven successful lookups. A root that is not a RelativeLayout
      // fails only once those views have been found.
      RelativeLayout scrb = (RelativeLayout) rootView;

      id = R.id.settings_version;
      TextView settingsVersion = ViewBindings.findChildViewById(rootView, id);
      if (settingsVersion == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The nested bind runs right after the toolbar view is found and before tv_counter and
      // tv_header are checked. Any exception it throws surfaces instead of a missing-id message
      // for those two.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.tv_counter;
      TextView tvCounter = ViewBindings.findChildViewById(rootView, id);
      if (tvCounter == null) {
        break missingId;
      }

      id = R.id.tv_header;
      TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      return new RedemptionViewBinding((RelativeLayout) rootView, buttonDown, buttonUp,
          fenmetixImageButton, footer, header, redemptionBtn, rlImageContainer, scrb,
          settingsVersion, binding_toolbar, tvCounter, tvHeader);
    }
    // id still holds whichever lookup just failed. getResourceName turns that int into its full
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
