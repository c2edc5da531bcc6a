/*
 * Gives typed access to the dialog_add_feratelcard layout: a LinearLayout root holding a text view
 * and a Material TextInputLayout with its TextInputEditText. inflate builds the tree and hands it
 * to bind, which requires all three children by id and throws naming the first one missing.
 */
package com.fenmetix.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenmetix.client.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class DialogAddFeratelcardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addCardTextview;

  /**
   * Declared as the Material TextInputEditText, so a view of another class under editText_number
   * makes the lookup's assignment in bind throw ClassCastException.
   */
  @NonNull
  public final TextInputEditText editTextNumber;

  @NonNull
  public final TextInputLayout textInputLayout;

  private DialogAddFeratelcardBinding(@NonNull LinearLayout rootView,
      @NonNull TextView addCardTextview, @NonNull TextInputEditText editTextNumber,
      @NonNull TextInputLayout textInputLayout) {
    this.rootView = rootView;
    this.addCardTextview = addCardTextview;
    this.editTextNumber = editTextNumber;
    this.textInputLayout = textInputLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddFeratelcardBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddFeratelcardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false the inflater returns the LinearLayout root itself, which bind casts; parent only
    // supplies layout params.
    View root = inflater.inflate(R.layout.dialog_add_feratelcard, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddFeratelcardBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id set for the error message.
    int id;
    missingId: {
      id = R.id.add_card_textview;
      TextView addCardTextview = ViewBindings.findChildViewById(rootView, id);
      if (addCardTextview == null) {
        break missingId;
      }

      id = R.id.editText_number;
      TextInputEditText editTextNumber = ViewBindings.findChildViewById(rootView, id);
      if (editTextNumber == null) {
        break missingId;
      }

      id = R.id.text_input_layout;
      TextInputLayout textInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayout == null) {
        break missingId;
      }

      // All three children were found, so every field is non-null; the root cast throws
      // ClassCastException if it is not a LinearLayout.
      return new DialogAddFeratelcardBinding((LinearLayout) rootView, addCardTextview,
          editTextNumber, textInputLayout);
    }
    // Gives the resource name of the first missing view, e.g.
    // "com.fenmetix.client:id/add_card_textview".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
