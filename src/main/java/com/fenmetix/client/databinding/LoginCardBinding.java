/*
 * Binds the login card layout, whose root is a ConstraintLayout, to its two text fields, email and
 * password. inflate builds the tree and passes it to bind, which looks the fields up in that order
 * and throws NullPointerException naming the first id it cannot find.
 */
package com.fenmetix.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenmetix.client.R;

public final class LoginCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText email;

  @NonNull
  public final EditText password;

  private LoginCardBinding(@NonNull ConstraintLayout rootView, @NonNull EditText email,
      @NonNull EditText password) {
    this.rootView = rootView;
    this.email = email;
    this.password = password;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is left false here and done by addView below, so the inflated root, not the parent,
    // reaches bind; a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.login_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginCardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id is reassigned before each lookup so the code after the block reports whichever lookup
    // failed; if email is missing, password is never searched.
    missingId: {
      id = R.id.email;
      EditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      // Reached only when both fields were found; the cast requires the given root to be a
      // ConstraintLayout.
      return new LoginCardBinding((ConstraintLayout) rootView, email, password);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
