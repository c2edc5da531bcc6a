/*
 * Wraps R.layout.progressbar_view, whose root must be a RelativeLayout containing a ProgressBar
 * with id progressBar. inflate builds the tree, optionally attaches it to a parent, and passes it
 * to bind. bind looks up the bar and builds the binding. The root is stored twice, as the private
 * rootView and as the public container.
 */
package com.fenmetix.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenmetix.client.R;

public final class ProgressbarViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final ProgressBar progressBar;

  private ProgressbarViewBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout container, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.container = container;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressbarViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressbarViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while attachment waits for the next step. That step needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.progressbar_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressbarViewBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      // The root itself serves as container, so it needs no lookup. A root that is not a
      // RelativeLayout throws ClassCastException here, before the bar is searched for.
      RelativeLayout rlloading = (RelativeLayout) rootView;

      id = R.id.progressBar;
      // findChildViewById infers ProgressBar from the assignment, so a view with this id but
      // another type throws ClassCastException here instead of returning null.
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new ProgressbarViewBinding((RelativeLayout) rootView, rlloading, progressBar);
    }
    // id can only hold R.id.progressBar here, since that is the sole lookup. getResourceName turns
    // it into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
