/*
 * Gives typed access to the contact layout: a RelativeLayout root with two row layouts, a list
 * container, a version text, a logo image and a toolbar exposed as a ToolbarBinding. inflate
 * builds the tree and passes it to bind. bind finds each required child by id, in order, and
 * either returns a fully populated binding or throws naming the first id not found.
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

public final class ContactBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout contactLl1;

  @NonNull
  public final RelativeLayout contactLl2;

  @NonNull
  public final LinearLayout contactLlList;

  @NonNull
  public final TextView contactVersion;

  @NonNull
  public final ImageView ivHelpLogo;

  /**
   * The nested binding of the toolbar view, not the view itself.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  private ContactBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout contactLl1,
      @NonNull RelativeLayout contactLl2, @NonNull LinearLayout contactLlList,
      @NonNull TextView contactVersion, @NonNull ImageView ivHelpLogo,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.contactLl1 = contactLl1;
    this.contactLl2 = contactLl2;
    this.contactLlList = contactLlList;
    this.contactVersion = contactVersion;
    this.ivHelpLogo = ivHelpLogo;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactBinding inflate(@NonNull LayoutInflater inflater) {
    // The view is returned unattached and without container layout params, for the caller to
    // place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false keeps the returned view as the RelativeLayout root that bind casts,
    // where true would return parent; parent still supplies the layout params.
    View root = inflater.inflate(R.layout.contact, parent, false);
    // When attachToParent is true parent must not be null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id set for the error message.
    int id;
    missingId: {
      id = R.id.contact_ll_1;
      RelativeLayout contactLl1 = ViewBindings.findChildViewById(rootView, id);
      if (contactLl1 == null) {
        break missingId;
      }

      id = R.id.contact_ll_2;
      RelativeLayout contactLl2 = ViewBindings.findChildViewById(rootView, id);
      if (contactLl2 == null) {
        break missingId;
      }

      id = R.id.contact_ll_list;
      LinearLayout contactLlList = ViewBindings.findChildViewById(rootView, id);
      if (contactLlList == null) {
        break missingId;
      }

      id = R.id.contact_version;
      TextView contactVersion = ViewBindings.findChildViewById(rootView, id);
      if (contactVersion == null) {
        break missingId;
      }

      id = R.id.iv_help_logo;
      ImageView ivHelpLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivHelpLogo == null) {
        break missingId;
      }

      // The toolbar is found as a plain View because only ToolbarBinding.bind needs its concrete
      // type.
      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Called only once the toolbar view is known to be non-null.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // All six lookups succeeded; the root cast here throws ClassCastException if the layout's
      // root is not a RelativeLayout.
      return new ContactBinding((RelativeLayout) rootView, contactLl1, contactLl2, contactLlList,
          contactVersion, ivHelpLogo, binding_toolbar);
    }
    // Names the first missing id in lookup order, e.g. "com.fenmetix.client:id/contact_ll_1".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
