/*
 * Wraps R.layout.registration: a RelativeLayout root, eight child views found by id, and a nested
 * ToolbarBinding built from the view with id toolbar. inflate builds the tree, optionally attaches
 * it to a parent, and calls bind. bind checks each id in a fixed order and throws at the first one
 * absent, naming it. The constructor is reached only after all nine lookups succeed, so every view
 * field of a returned binding points at a found view.
 */
package com.fenmetix.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenmetix.client.R;

public final class RegistrationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout layoutButtons;

  @NonNull
  public final Button registerBtCancel;

  @NonNull
  public final Button registerBtNext;

  @NonNull
  public final CheckBox registerCbPasswordVisible;

  @NonNull
  public final EditText registerEtMail;

  @NonNull
  public final EditText registerEtPw;

  @NonNull
  public final EditText registerEtPw2;

  @NonNull
  public final ScrollView registerLlEdit;

  /**
   * Holds the nested binding produced by ToolbarBinding.bind rather than the toolbar View.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  private RegistrationBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout layoutButtons, @NonNull Button registerBtCancel,
      @NonNull Button registerBtNext, @NonNull CheckBox registerCbPasswordVisible,
      @NonNull EditText registerEtMail, @NonNull EditText registerEtPw,
      @NonNull EditText registerEtPw2, @NonNull ScrollView registerLlEdit,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.layoutButtons = layoutButtons;
    this.registerBtCancel = registerBtCancel;
    this.registerBtNext = registerBtNext;
    this.registerCbPasswordVisible = registerCbPasswordVisible;
    this.registerEtMail = registerEtMail;
    this.registerEtPw = registerEtPw;
    this.registerEtPw2 = registerEtPw2;
    this.registerLlEdit = registerLlEdit;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params without attaching. The attach follows only on request and
    // then requires a non-null parent.
    View root = inflater.inflate(R.layout.registration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegistrationBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out with its id for the error message.
    int id;
    // Ids are checked top to bottom, so if register_et_pw and toolbar were both absent, the loop
    // of checks breaks at register_et_pw, and that id is the one named.
    missingId: {
      id = R.id.layout_buttons;
      // The target type comes from the assignment, so a view found with this id but of a different
      // class throws ClassCastException instead of reporting a missing id.
      LinearLayout layoutButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutButtons == null) {
        break missingId;
      }

      id = R.id.register_bt_cancel;
      Button registerBtCancel = ViewBindings.findChildViewById(rootView, id);
      if (registerBtCancel == null) {
        break missingId;
      }

      id = R.id.register_bt_next;
      Button registerBtNext = ViewBindings.findChildViewById(rootView, id);
      if (registerBtNext == null) {
        break missingId;
      }

      id = R.id.register_cb_password_visible;
      CheckBox registerCbPasswordVisible = ViewBindings.findChildViewById(rootView, id);
      if (registerCbPasswordVisible == null) {
        break missingId;
      }

      id = R.id.register_et_mail;
      EditText registerEtMail = ViewBindings.findChildViewById(rootView, id);
      if (registerEtMail == null) {
        break missingId;
      }

      id = R.id.register_et_pw;
      EditText registerEtPw = ViewBindings.findChildViewById(rootView, id);
      if (registerEtPw == null) {
        break missingId;
      }

      id = R.id.register_et_pw2;
      EditText registerEtPw2 = ViewBindings.findChildViewById(rootView, id);
      if (registerEtPw2 == null) {
        break missingId;
      }

      id = R.id.register_ll_edit;
      ScrollView registerLlEdit = ViewBindings.findChildViewById(rootView, id);
      if (registerLlEdit == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The nested bind runs only after the toolbar view has been found. Being the last step, an
      // exception from it leaves no later lookups unchecked.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The root is cast to RelativeLayout only here, after every lookup passed. A root of another
      // type throws ClassCastException rather than the missing-view error.
      return new RegistrationBinding((RelativeLayout) rootView, layoutButtons, registerBtCancel,
          registerBtNext, registerCbPasswordVisible, registerEtMail, registerEtPw, registerEtPw2,
          registerLlEdit, binding_toolbar);
    }
    // id holds the failed lookup's value. getResourceName turns it into the full resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
