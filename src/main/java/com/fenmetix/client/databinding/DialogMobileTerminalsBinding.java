/*
 * Binds the dialog_mobile_terminals layout and holds its RecyclerView of terminals together with
 * the LinearLayout root. inflate builds the tree and hands it to bind, which also works on a view
 * that is already inflated.
 */
package com.fenmetix.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenmetix.client.R;

public final class DialogMobileTerminalsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView terminalsRecyclerView;

  private DialogMobileTerminalsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView terminalsRecyclerView) {
    this.rootView = rootView;
    this.terminalsRecyclerView = terminalsRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMobileTerminalsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMobileTerminalsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching keeps the parent's layout params. addView
    // then attaches the root only when asked, and this needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_mobile_terminals, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMobileTerminalsBinding bind(@NonNull View rootView) {
    int id;
    // A missing recycler view breaks out of this block to the error below, which names the
    // resource id instead of returning a binding with a null field.
    missingId: {
      id = R.id.terminals_recycler_view;
      RecyclerView terminalsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (terminalsRecyclerView == null) {
        break missingId;
      }

      return new DialogMobileTerminalsBinding((LinearLayout) rootView, terminalsRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
