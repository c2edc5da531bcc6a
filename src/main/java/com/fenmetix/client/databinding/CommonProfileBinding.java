/*
 * Gives typed access to the common_profile screen: a LinearLayout root with settings rows, a
 * logout button, username and logo views, and two included layouts exposed as their own bindings.
 * inflate creates the tree and hands it to bind. bind casts the root, then finds sixteen required
 * children by id in a fixed order, wrapping the profile and toolbar views through
 * ProfileBinding.bind and ToolbarBinding.bind. Any absent id ends the lookups and throws, naming
 * that id; otherwise every field is set. The instance holds references only and keeps no other
 * state.
 */
package com.fenmetix.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenmetix.client.R;

public final class CommonProfileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Set to the root layout itself in bind, so aaa and getRoot() return the same object.
   */
  @NonNull
  public final LinearLayout aaa;

  @NonNull
  public final TextView registerText;

  @NonNull
  public final Button settingsBtLogout;

  @NonNull
  public final LinearLayout settingsFenmetix;

  @NonNull
  public final TextView settingsFirstLetterUsername;

  @NonNull
  public final LinearLayout settingsLl1;

  @NonNull
  public final LinearLayout settingsLlBottom;

  @NonNull
  public final RelativeLayout settingsLlChange;

  @NonNull
  public final RelativeLayout settingsLlDelete;

  @NonNull
  public final RelativeLayout settingsLlHelp;

  @NonNull
  public final LinearLayout settingsLlProfile;

  @NonNull
  public final ImageView settingsLogo;

  @NonNull
  public final TextView settingsPoweredBy;

  /**
   * Holds the binding built from the view with id settings_profile, not the raw view; that view's
   * children are reached through it.
   */
  @NonNull
  public final ProfileBinding settingsProfile;

  @NonNull
  public final TextView settingsTvRegister;

  @NonNull
  public final TextView settingsUsername;

  /**
   * Like settingsProfile, this is the binding of the view with id toolbar rather than the view
   * itself.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  private CommonProfileBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout aaa, @NonNull TextView registerText,
      @NonNull Button settingsBtLogout, @NonNull LinearLayout settingsFenmetix,
      @NonNull TextView settingsFirstLetterUsername, @NonNull LinearLayout settingsLl1,
      @NonNull LinearLayout settingsLlBottom, @NonNull RelativeLayout settingsLlChange,
      @NonNull RelativeLayout settingsLlDelete, @NonNull RelativeLayout settingsLlHelp,
      @NonNull LinearLayout settingsLlProfile, @NonNull ImageView settingsLogo,
      @NonNull TextView settingsPoweredBy, @NonNull ProfileBinding settingsProfile,
      @NonNull TextView settingsTvRegister, @NonNull TextView settingsUsername,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.aaa = aaa;
    this.registerText = registerText;
    this.settingsBtLogout = settingsBtLogout;
    this.settingsFenmetix = settingsFenmetix;
    this.settingsFirstLetterUsername = settingsFirstLetterUsername;
    this.settingsLl1 = settingsLl1;
    this.settingsLlBottom = settingsLlBottom;
    this.settingsLlChange = settingsLlChange;
    this.settingsLlDelete = settingsLlDelete;
    this.settingsLlHelp = settingsLlHelp;
    this.settingsLlProfile = settingsLlProfile;
    this.settingsLogo = settingsLogo;
    this.settingsPoweredBy = settingsPoweredBy;
    this.settingsProfile = settingsProfile;
    this.settingsTvRegister = settingsTvRegister;
    this.settingsUsername = settingsUsername;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the layout is not attached and gets no container layout params; the caller
    // places getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here so the inflater returns the LinearLayout root that bind
    // casts; with true it would return parent. parent is still used to build the root's layout
    // params.
    View root = inflater.inflate(R.layout.common_profile, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonProfileBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id set for the error message.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a LinearLayout fails with
      // ClassCastException before any id is checked.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.register_text;
      // Lookups run in this order and the first null stops them, so once one view is missing the
      // later ids are not searched at all.
      TextView registerText = ViewBindings.findChildViewById(rootView, id);
      if (registerText == null) {
        break missingId;
      }

      id = R.id.settings_bt_logout;
      Button settingsBtLogout = ViewBindings.findChildViewById(rootView, id);
      if (settingsBtLogout == null) {
        break missingId;
      }

      id = R.id.settings_fenmetix;
      LinearLayout settingsFenmetix = ViewBindings.findChildViewById(rootView, id);
      if (settingsFenmetix == null) {
        break missingId;
      }

      id = R.id.settings_first_letter_username;
      TextView settingsFirstLetterUsername = ViewBindings.findChildViewById(rootView, id);
      if (settingsFirstLetterUsername == null) {
        break missingId;
      }

      id = R.id.settings_ll_1;
      LinearLayout settingsLl1 = ViewBindings.findChildViewById(rootView, id);
      if (settingsLl1 == null) {
        break missingId;
      }

      id = R.id.settings_ll_bottom;
      LinearLayout settingsLlBottom = ViewBindings.findChildViewById(rootView, id);
      if (settingsLlBottom == null) {
        break missingId;
      }

      id = R.id.settings_ll_change;
      RelativeLayout settingsLlChange = ViewBindings.findChildViewById(rootView, id);
      if (settingsLlChange == null) {
        break missingId;
      }

      id = R.id.settings_ll_delete;
      RelativeLayout settingsLlDelete = ViewBindings.findChildViewById(rootView, id);
      if (settingsLlDelete == null) {
        break missingId;
      }

      id = R.id.settings_ll_help;
      RelativeLayout settingsLlHelp = ViewBindings.findChildViewById(rootView, id);
      if (settingsLlHelp == null) {
        break missingId;
      }

      id = R.id.settings_ll_profile;
      LinearLayout settingsLlProfile = ViewBindings.findChildViewById(rootView, id);
      if (settingsLlProfile == null) {
        break missingId;
      }

      id = R.id.settings_logo;
      ImageView settingsLogo = ViewBindings.findChildViewById(rootView, id);
      if (settingsLogo == null) {
        break missingId;
      }

      id = R.id.settings_powered_by;
      TextView settingsPoweredBy = ViewBindings.findChildViewById(rootView, id);
      if (settingsPoweredBy == null) {
        break missingId;
      }

      // Looked up as a plain View because only ProfileBinding.bind below needs its concrete type.
      id = R.id.settings_profile;
      View settingsProfile = ViewBindings.findChildViewById(rootView, id);
      if (settingsProfile == null) {
        break missingId;
      }
      // Runs only after the null check, so the nested bind is never handed null from here.
      ProfileBinding binding_settingsProfile = ProfileBinding.bind(settingsProfile);

      id = R.id.settings_tv_register;
      TextView settingsTvRegister = ViewBindings.findChildViewById(rootView, id);
      if (settingsTvRegister == null) {
        break missingId;
      }

      id = R.id.settings_username;
      TextView settingsUsername = ViewBindings.findChildViewById(rootView, id);
      if (settingsUsername == null) {
        break missingId;
      }

      // Looked up by R.id.toolbar and wrapped in ToolbarBinding, the same way ContactBinding
      // handles its toolbar.
      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // Reached only when all sixteen lookups succeeded; the root is passed twice, once as
      // rootView and once as rootLayout for aaa.
      return new CommonProfileBinding((LinearLayout) rootView, rootLayout, registerText,
          settingsBtLogout, settingsFenmetix, settingsFirstLetterUsername, settingsLl1,
          settingsLlBottom, settingsLlChange, settingsLlDelete, settingsLlHelp, settingsLlProfile,
          settingsLogo, settingsPoweredBy, binding_settingsProfile, settingsTvRegister,
          settingsUsername, binding_toolbar);
    }
    // Only the first missing id in lookup order is named, e.g.
    // "com.fenmetix.client:id/register_text".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
