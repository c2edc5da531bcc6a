/*
 * Wraps R.layout.start_charging: a RelativeLayout root, five child views found by id, and two
 * nested bindings built from the no_data and start_charging_view_toolbar views. inflate builds the
 * tree, optionally attaches it to a parent, and calls bind. bind walks the ids in a fixed order,
 * building each nested binding as soon as its view is found, and throws naming the first id
 * missing. The constructor is reached only after every step has succeeded.
 */
package com.fenmetix.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenmetix.client.R;

public final class StartChargingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Holds the nested binding that NoDataBinding.bind built from the no_data view, not the View
   * itself.
   */
  @NonNull
  public final NoDataBinding noData;

  @NonNull
  public final LinearLayout productDetailBottomLayout;

  @NonNull
  public final Button startChargingViewBtCharge;

  @NonNull
  public final LinearLayout startChargingViewChargePointContainer;

  @NonNull
  public final RecyclerView startChargingViewChargePointInfo;

  @NonNull
  public final RecyclerView startChargingViewChargePoints;

  /**
   * Holds the nested binding that ToolbarBinding.bind built from the start_charging_view_toolbar
   * view.
   */
  @NonNull
  public final ToolbarBinding startChargingViewToolbar;

  private StartChargingBinding(@NonNull RelativeLayout rootView, @NonNull NoDataBinding noData,
      @NonNull LinearLayout productDetailBottomLayout, @NonNull Button startChargingViewBtCharge,
      @NonNull LinearLayout startChargingViewChargePointContainer,
      @NonNull RecyclerView startChargingViewChargePointInfo,
      @NonNull RecyclerView startChargingViewChargePoints,
      @NonNull ToolbarBinding startChargingViewToolbar) {
    this.rootView = rootView;
    this.noData = noData;
    this.productDetailBottomLayout = productDetailBottomLayout;
    this.startChargingViewBtCharge = startChargingViewBtCharge;
    this.startChargingViewChargePointContainer = startChargingViewChargePointContainer;
    this.startChargingViewChargePointInfo = startChargingViewChargePointInfo;
    this.startChargingViewChargePoints = startChargingViewChargePoints;
    this.startChargingViewToolbar = startChargingViewToolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StartChargingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StartChargingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while attachment is deferred. A true attachToParent
    // requires a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.start_charging, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartChargingBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out with its id for the error message.
    int id;
    // Order matters for the error: with product_detail_bottom_layout and
    // start_charging_view_charge_points both absent, the break happens at
    // product_detail_bottom_layout, and that id is reported.
    missingId: {
      id = R.id.no_data;
      View noData = ViewBindings.findChildViewById(rootView, id);
      if (noData == null) {
        break missingId;
      }
      // NoDataBinding.bind runs before any other lookup. If it throws, none of the remaining views
      // are checked and no missing-id message is produced.
      NoDataBinding binding_noData = NoDataBinding.bind(noData);

      id = R.id.product_detail_bottom_layout;
      LinearLayout productDetailBottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (productDetailBottomLayout == null) {
        break missingId;
      }

      id = R.id.start_charging_view_bt_charge;
      Button startChargingViewBtCharge = ViewBindings.findChildViewById(rootView, id);
      if (startChargingViewBtCharge == null) {
        break missingId;
      }

      id = R.id.start_charging_view_charge_point_container;
      LinearLayout startChargingViewChargePointContainer = ViewBindings.findChildViewById(rootView, id);
      if (startChargingViewChargePointContainer == null) {
        break missingId;
      }

      id = R.id.start_charging_view_charge_point_info;
      // Both RecyclerView lookups infer their type from the assignment. A view found with either
      // id but of another class throws ClassCastException instead of breaking out.
      RecyclerView startChargingViewChargePointInfo = ViewBindings.findChildViewById(rootView, id);
      if (startChargingViewChargePointInfo == null) {
        break missingId;
      }

      id = R.id.start_charging_view_charge_points;
      RecyclerView startChargingViewChargePoints = ViewBindings.findChildViewById(rootView, id);
      if (startChargingViewChargePoints == null) {
        break missingId;
      }

      id = R.id.start_charging_view_toolbar;
      View startChargingViewToolbar = ViewBindings.findChildViewById(rootView, id);
      if (startChargingViewToolbar == null) {
        break missingId;
      }
      // The second nested bind is the last step before construction. It runs only once all five
      // direct child views have been found.
      ToolbarBinding binding_startChargingViewToolbar = ToolbarBinding.bind(startChargingViewToolbar);

      // The root is cast here, after every lookup. A root that is not a RelativeLayout throws
      // ClassCastException, not the missing-view error.
      return new StartChargingBinding((RelativeLayout) rootView, binding_noData,
          productDetailBottomLayout, startChargingViewBtCharge,
          startChargingViewChargePointContainer, startChargingViewChargePointInfo,
          startChargingViewChargePoints, binding_startChargingViewToolbar);
    }
    // id holds the failed lookup's value. getResourceName converts it to its full resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
