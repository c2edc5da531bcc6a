/*
 * Binds the card_item_mobile_terminals layout: inflate creates the view tree, bind looks up its
 * text view and radio button, and the binding holds them together with the LinearLayout root. Both
 * inflate overloads end in bind, so a layout that lacks either view fails at once with the
 * resource name of the missing id.
 */
package com.fenmetix.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenmetix.client.R;

public final class CardItemMobileTerminalsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView mobileTerminalTextView;

  @NonNull
  public final RadioButton radioButton;

  private CardItemMobileTerminalsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView mobileTerminalTextView, @NonNull RadioButton radioButton) {
    this.rootView = rootView;
    this.mobileTerminalTextView = mobileTerminalTextView;
    this.radioButton = radioButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardItemMobileTerminalsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardItemMobileTerminalsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for its layout params. The root is attached only when the flag
    // asks for it, and then the parent must not be null.
    View root = inflater.inflate(R.layout.card_item_mobile_terminals, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardItemMobileTerminalsBinding bind(@NonNull View rootView) {
    // id keeps the last id looked up, so after a break the message names the view that was not
    // found, e.g. radio_button when only the text view exists.
    int id;
    missingId: {
      id = R.id.mobile_terminal_text_view;
      TextView mobileTerminalTextView = ViewBindings.findChildViewById(rootView, id);
      if (mobileTerminalTextView == null) {
        break missingId;
      }

      id = R.id.radio_button;
      RadioButton radioButton = ViewBindings.findChildViewById(rootView, id);
      if (radioButton == null) {
        break missingId;
      }

      // The cast expects the root to be the layout's LinearLayout; any other view type throws
      // ClassCastException.
      return new CardItemMobileTerminalsBinding((LinearLayout) rootView, mobileTerminalTextView,
          radioButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
