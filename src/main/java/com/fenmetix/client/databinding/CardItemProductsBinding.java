/*
 * Gives typed access to the views of one card_item_products layout: a CardView root holding an
 * image, a text container and several text views. inflate creates the view tree and always hands
 * its root to bind. bind looks up the required children by id one after another and either returns
 * a binding with every field set or throws naming the first id it could not find. An instance only
 * holds references to existing views and keeps no other state.
 */
package com.fenmetix.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenmetix.client.R;

public final class CardItemProductsBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView arow;

  /**
   * Refers to the same object as the root, not a separate child; bind fills both from one cast.
   */
  @NonNull
  public final CardView cardViewProducts;

  @NonNull
  public final ImageView ivProduct;

  @NonNull
  public final LinearLayout textContainer;

  @NonNull
  public final TextView tvProductAvailability;

  @NonNull
  public final TextView tvProductName;

  @NonNull
  public final TextView tvProductPrice;

  private CardItemProductsBinding(@NonNull CardView rootView, @NonNull TextView arow,
      @NonNull CardView cardViewProducts, @NonNull ImageView ivProduct,
      @NonNull LinearLayout textContainer, @NonNull TextView tvProductAvailability,
      @NonNull TextView tvProductName, @NonNull TextView tvProductPrice) {
    this.rootView = rootView;
    this.arow = arow;
    this.cardViewProducts = cardViewProducts;
    this.ivProduct = ivProduct;
    this.textContainer = textContainer;
    this.tvProductAvailability = tvProductAvailability;
    this.tvProductName = tvProductName;
    this.tvProductPrice = tvProductPrice;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardItemProductsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the card is neither attached nor given layout params from a container, so the
    // caller must place getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardItemProductsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and adding by hand keeps root as the card itself, which bind needs;
    // passing true would make the inflater return the parent instead. parent is still used here to
    // build the card's layout params.
    View root = inflater.inflate(R.layout.card_item_products, parent, false);
    // When attachToParent is true parent must not be null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardItemProductsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id set for the error message.
    int id;
    missingId: {
      id = R.id.arow;
      TextView arow = ViewBindings.findChildViewById(rootView, id);
      if (arow == null) {
        break missingId;
      }

      // No lookup is done for the root; if it is not a CardView this cast throws
      // ClassCastException instead of the missing-view error.
      CardView cardViewProducts = (CardView) rootView;

      id = R.id.iv_product;
      ImageView ivProduct = ViewBindings.findChildViewById(rootView, id);
      if (ivProduct == null) {
        break missingId;
      }

      id = R.id.textContainer;
      LinearLayout textContainer = ViewBindings.findChildViewById(rootView, id);
      if (textContainer == null) {
        break missingId;
      }

      id = R.id.tv_product_availability;
      TextView tvProductAvailability = ViewBindings.findChildViewById(rootView, id);
      if (tvProductAvailability == null) {
        break missingId;
      }

      id = R.id.tv_product_name;
      TextView tvProductName = ViewBindings.findChildViewById(rootView, id);
      if (tvProductName == null) {
        break missingId;
      }

      id = R.id.tv_product_price;
      TextView tvProductPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvProductPrice == null) {
        break missingId;
      }

      // Reached only when all six lookups found their view, so every field of the new binding is
      // non-null.
      return new CardItemProductsBinding((CardView) rootView, arow, cardViewProducts, ivProduct,
          textContainer, tvProductAvailability, tvProductName, tvProductPrice);
    }
    // Reports the first id that failed, in lookup order, e.g. "com.fenmetix.client:id/arow".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
