/*
 * Holds typed references to the views of the login layout, so callers reach them as fields instead
 * of by id. Either inflate overload builds the view tree and passes its root to bind. bind finds
 * each required child in a fixed order, wraps the included toolbar with ToolbarBinding.bind and
 * hands everything to the private constructor. If any child is absent, bind throws instead of
 * returning, so a returned instance never holds a view that bind failed to find.
 */
package com.fenmetix.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenmetix.client.R;

public final class LoginBinding implements ViewBinding {
  /**
   * Private root of the tree, reachable only through getRoot, which returns it typed as
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout content;

  @NonNull
  public final ImageView loginBanner;

  @NonNull
  public final Button loginBtLogin;

  @NonNull
  public final CheckBox loginCbPasswordVisible;

  @NonNull
  public final EditText loginEtEmail;

  @NonNull
  public final EditText loginEtPassword;

  @NonNull
  public final ImageView loginIvMail;

  @NonNull
  public final ImageView loginIvPw;

  @NonNull
  public final LinearLayout loginPoweredBy;

  @NonNull
  public final TextView loginTvForgetPw;

  /**
   * Not a view but the nested binding of the include with id toolbar, made by ToolbarBinding.bind.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  private LoginBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout content,
      @NonNull ImageView loginBanner, @NonNull Button loginBtLogin,
      @NonNull CheckBox loginCbPasswordVisible, @NonNull EditText loginEtEmail,
      @NonNull EditText loginEtPassword, @NonNull ImageView loginIvMail, @NonNull ImageView loginIvPw,
      @NonNull LinearLayout loginPoweredBy, @NonNull TextView loginTvForgetPw,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.content = content;
    this.loginBanner = loginBanner;
    this.loginBtLogin = loginBtLogin;
    this.loginCbPasswordVisible = loginCbPasswordVisible;
    this.loginEtEmail = loginEtEmail;
    this.loginEtPassword = loginEtPassword;
    this.loginIvMail = loginIvMail;
    this.loginIvPw = loginIvPw;
    this.loginPoweredBy = loginPoweredBy;
    this.loginTvForgetPw = loginTvForgetPw;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has nothing to build layout params from, so the root's
    // layout attributes take effect only once the caller adds the view to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attach is false even when attaching, so this call returns the inflated root rather than the
    // parent, and bind gets the right view. The parent only supplies layout params, and a true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id is set before each lookup, so after a break it names the view that was not found. With
    // login_et_email and toolbar both absent, only login_et_email is reported, because it is
    // searched first.
    missingId: {
      id = R.id.content;
      RelativeLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.login_banner;
      ImageView loginBanner = ViewBindings.findChildViewById(rootView, id);
      if (loginBanner == null) {
        break missingId;
      }

      id = R.id.login_bt_login;
      Button loginBtLogin = ViewBindings.findChildViewById(rootView, id);
      if (loginBtLogin == null) {
        break missingId;
      }

      id = R.id.login_cb_password_visible;
      CheckBox loginCbPasswordVisible = ViewBindings.findChildViewById(rootView, id);
      if (loginCbPasswordVisible == null) {
        break missingId;
      }

      id = R.id.login_et_email;
      EditText loginEtEmail = ViewBindings.findChildViewById(rootView, id);
      if (loginEtEmail == null) {
        break missingId;
      }

      id = R.id.login_et_password;
      EditText loginEtPassword = ViewBindings.findChildViewById(rootView, id);
      if (loginEtPassword == null) {
        break missingId;
      }

      id = R.id.login_iv_mail;
      ImageView loginIvMail = ViewBindings.findChildViewById(rootView, id);
      if (loginIvMail == null) {
        break missingId;
      }

      id = R.id.login_iv_pw;
      ImageView loginIvPw = ViewBindings.findChildViewById(rootView, id);
      if (loginIvPw == null) {
        break missingId;
      }

      id = R.id.login_powered_by;
      LinearLayout loginPoweredBy = ViewBindings.findChildViewById(rootView, id);
      if (loginPoweredBy == null) {
        break missingId;
      }

      id = R.id.login_tv_forget_pw;
      TextView loginTvForgetPw = ViewBindings.findChildViewById(rootView, id);
      if (loginTvForgetPw == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Runs before the constructor, so any exception from ToolbarBinding.bind ends bind here.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The cast needs the root to be a RelativeLayout; another view type throws
      // ClassCastException even after all lookups succeed.
      return new LoginBinding((RelativeLayout) rootView, content, loginBanner, loginBtLogin,
          loginCbPasswordVisible, loginEtEmail, loginEtPassword, loginIvMail, loginIvPw,
          loginPoweredBy, loginTvForgetPw, binding_toolbar);
    }
    // getResourceName turns the numeric id into its full resource name, so the message names the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
