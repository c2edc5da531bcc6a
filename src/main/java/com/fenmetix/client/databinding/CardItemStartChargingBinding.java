/*
 * Gives typed access to the two text views of a card_item_start_charging layout, whose root is a
 * RelativeLayout. inflate builds the tree and passes it to bind, which finds both children by id
 * or throws naming the one that is absent.
 */
package com.fenmetix.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenmetix.client.R;

public final class CardItemStartChargingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView startChargingItemChargePointId;

  @NonNull
  public final TextView startChargingItemChargePointReserved;

  private CardItemStartChargingBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView startChargingItemChargePointId,
      @NonNull TextView startChargingItemChargePointReserved) {
    this.rootView = rootView;
    this.startChargingItemChargePointId = startChargingItemChargePointId;
    this.startChargingItemChargePointReserved = startChargingItemChargePointReserved;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardItemStartChargingBinding inflate(@NonNull LayoutInflater inflater) {
    // The view comes back detached and without container layout params; attaching it is left to
    // the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardItemStartChargingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.card_item_start_charging, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardItemStartChargingBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id set for the error message.
    int id;
    missingId: {
      // Lookup order fixes which id is reported: if both views are absent, only this one is named.
      id = R.id.start_charging_item_charge_point_id;
      TextView startChargingItemChargePointId = ViewBindings.findChildViewById(rootView, id);
      if (startChargingItemChargePointId == null) {
        break missingId;
      }

      id = R.id.start_charging_item_charge_point_reserved;
      TextView startChargingItemChargePointReserved = ViewBindings.findChildViewById(rootView, id);
      if (startChargingItemChargePointReserved == null) {
        break missingId;
      }

      // Both children were found, so the fields are non-null; the cast still throws
      // ClassCastException if the root is not a RelativeLayout.
      return new CardItemStartChargingBinding((RelativeLayout) rootView,
          startChargingItemChargePointId, startChargingItemChargePointReserved);
    }
    // If only the second view is absent, the message ends in
    // id/start_charging_item_charge_point_reserved.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
