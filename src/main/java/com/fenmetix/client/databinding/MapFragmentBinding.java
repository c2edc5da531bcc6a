/*
 * Gives typed access to two views of the map fragment layout: an ImageView and the LinearLayout
 * with id shop_bt_favorite_container. inflate creates the tree and delegates to bind. bind finds
 * both views under the root and passes them, with the root cast to RelativeLayout, to the private
 * constructor. A missing view ends bind with a NullPointerException naming its id.
 */
package com.fenmetix.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenmetix.client.R;

public final class MapFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView shopBtFavorite;

  /**
   * Looked up separately from shopBtFavorite; nothing here checks that one sits inside the other.
   */
  @NonNull
  public final LinearLayout shopBtFavoriteContainer;

  private MapFragmentBinding(@NonNull RelativeLayout rootView, @NonNull ImageView shopBtFavorite,
      @NonNull LinearLayout shopBtFavoriteContainer) {
    this.rootView = rootView;
    this.shopBtFavorite = shopBtFavorite;
    this.shopBtFavoriteContainer = shopBtFavoriteContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only lends layout params here; attaching happens through addView
    // below.
    View root = inflater.inflate(R.layout.map_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookup order fixes which id the error reports: with both views absent it names
    // shop_bt_favorite.
    missingId: {
      id = R.id.shop_bt_favorite;
      ImageView shopBtFavorite = ViewBindings.findChildViewById(rootView, id);
      if (shopBtFavorite == null) {
        break missingId;
      }

      id = R.id.shop_bt_favorite_container;
      LinearLayout shopBtFavoriteContainer = ViewBindings.findChildViewById(rootView, id);
      if (shopBtFavoriteContainer == null) {
        break missingId;
      }

      return new MapFragmentBinding((RelativeLayout) rootView, shopBtFavorite,
          shopBtFavoriteContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
