/*
 * Wraps R.layout.shop_filter: a RelativeLayout root holding an ActionMenuView and a SearchView,
 * found by id. The root is also exposed as shopRlFilterContainer. inflate builds the tree,
 * optionally attaches it, and calls bind. bind resolves the two children in order and throws with
 * the first missing id's name.
 */
package com.fenmetix.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenmetix.client.R;

public final class ShopFilterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ActionMenuView shopAmCategory;

  /**
   * Same object as rootView; bind assigns it by casting the root.
   */
  @NonNull
  public final RelativeLayout shopRlFilterContainer;

  @NonNull
  public final SearchView shopSvFilter;

  private ShopFilterBinding(@NonNull RelativeLayout rootView,
      @NonNull ActionMenuView shopAmCategory, @NonNull RelativeLayout shopRlFilterContainer,
      @NonNull SearchView shopSvFilter) {
    this.rootView = rootView;
    this.shopAmCategory = shopAmCategory;
    this.shopRlFilterContainer = shopRlFilterContainer;
    this.shopSvFilter = shopSvFilter;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShopFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShopFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the root layout params from the parent without attaching.
    // The explicit attach that follows requires a non-null parent.
    View root = inflater.inflate(R.layout.shop_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShopFilterBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out with its id for the error message.
    int id;
    // shop_am_category is checked before shop_sv_filter, so if both are absent the message names
    // shop_am_category.
    missingId: {
      id = R.id.shop_am_category;
      ActionMenuView shopAmCategory = ViewBindings.findChildViewById(rootView, id);
      if (shopAmCategory == null) {
        break missingId;
      }

      // The cast happens after shop_am_category is found. An incompatible root therefore fails
      // with ClassCastException only when that lookup succeeded, and with the missing-view error
      // otherwise.
      RelativeLayout shopRlFilterContainer = (RelativeLayout) rootView;

      id = R.id.shop_sv_filter;
      // The SearchView type is inferred here, so a view with this id but another class throws
      // ClassCastException rather than breaking out.
      SearchView shopSvFilter = ViewBindings.findChildViewById(rootView, id);
      if (shopSvFilter == null) {
        break missingId;
      }

      return new ShopFilterBinding((RelativeLayout) rootView, shopAmCategory,
          shopRlFilterContainer, shopSvFilter);
    }
    // id still holds the id whose lookup returned null. getResourceName gives its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
