/*
 * Gives typed access to the dialog_checkin layout: a LinearLayout root with a title, two edit
 * texts, a check-in button and two plain views. inflate builds the tree and hands it to bind. bind
 * finds each required child by id in order, casts the root for llMaster partway through, and
 * either returns a complete binding or throws naming the first id not found.
 */
package com.fenmetix.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenmetix.client.R;

public final class DialogCheckinBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button dialogBtnCheckin;

  @NonNull
  public final EditText dialogEditContact;

  @NonNull
  public final EditText dialogEditName;

  /**
   * Refers to the root itself, so llMaster and getRoot() are the same object.
   */
  @NonNull
  public final LinearLayout llMaster;

  @NonNull
  public final TextView tvTitle;

  /**
   * Typed as plain View, so any widget class with id view_a satisfies bind; the same holds for
   * viewB.
   */
  @NonNull
  public final View viewA;

  @NonNull
  public final View viewB;

  private DialogCheckinBinding(@NonNull LinearLayout rootView, @NonNull Button dialogBtnCheckin,
      @NonNull EditText dialogEditContact, @NonNull EditText dialogEditName,
      @NonNull LinearLayout llMaster, @NonNull TextView tvTitle, @NonNull View viewA,
      @NonNull View viewB) {
    this.rootView = rootView;
    this.dialogBtnCheckin = dialogBtnCheckin;
    this.dialogEditContact = dialogEditContact;
    this.dialogEditName = dialogEditName;
    this.llMaster = llMaster;
    this.tvTitle = tvTitle;
    this.viewA = viewA;
    this.viewB = viewB;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCheckinBinding inflate(@NonNull LayoutInflater inflater) {
    // The dialog view is returned unattached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCheckinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false the inflater returns the LinearLayout root that bind casts; parent only supplies
    // layout params.
    View root = inflater.inflate(R.layout.dialog_checkin, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCheckinBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id set for the error message.
    int id;
    missingId: {
      id = R.id.dialog_btn_checkin;
      Button dialogBtnCheckin = ViewBindings.findChildViewById(rootView, id);
      if (dialogBtnCheckin == null) {
        break missingId;
      }

      id = R.id.dialog_edit_contact;
      EditText dialogEditContact = ViewBindings.findChildViewById(rootView, id);
      if (dialogEditContact == null) {
        break missingId;
      }

      id = R.id.dialog_edit_name;
      EditText dialogEditName = ViewBindings.findChildViewById(rootView, id);
      if (dialogEditName == null) {
        break missingId;
      }

      // This cast comes after three lookups, so a missing button or edit text is reported first. A
      // root that is not a LinearLayout then fails here with ClassCastException before tv_title is
      // checked.
      LinearLayout llMaster = (LinearLayout) rootView;

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_a;
      View viewA = ViewBindings.findChildViewById(rootView, id);
      if (viewA == null) {
        break missingId;
      }

      id = R.id.view_b;
      View viewB = ViewBindings.findChildViewById(rootView, id);
      if (viewB == null) {
        break missingId;
      }

      // All six lookups succeeded; the root is passed both as rootView and as llMaster.
      return new DialogCheckinBinding((LinearLayout) rootView, dialogBtnCheckin, dialogEditContact,
          dialogEditName, llMaster, tvTitle, viewA, viewB);
    }
    // Only the first missing id in lookup order is named, e.g.
    // "com.fenmetix.client:id/dialog_btn_checkin".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
