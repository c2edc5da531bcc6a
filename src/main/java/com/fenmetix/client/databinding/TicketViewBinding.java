/*
 * Wraps R.layout.ticket_view: a RelativeLayout root, three child views found by id, and a nested
 * ToolbarBinding built from the view with id toolbar. inflate builds the tree, optionally attaches
 * it, then calls bind. bind checks each id in order and throws naming the first one missing. The
 * constructor runs only when all four lookups succeed.
 */
package com.fenmetix.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenmetix.client.R;

public final class TicketViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivCard;

  @NonNull
  public final ImageView ivQrcode;

  /**
   * Holds the nested binding that ToolbarBinding.bind built from the toolbar view.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView tvCardnumber;

  private TicketViewBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivCard,
      @NonNull ImageView ivQrcode, @NonNull ToolbarBinding toolbar,
      @NonNull TextView tvCardnumber) {
    this.rootView = rootView;
    this.ivCard = ivCard;
    this.ivQrcode = ivQrcode;
    this.toolbar = toolbar;
    this.tvCardnumber = tvCardnumber;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TicketViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TicketViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params without attaching. The attach that follows requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.ticket_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TicketViewBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out with its id for the error message.
    int id;
    // Checks run in this order, so if iv_qrcode and tv_cardnumber were both missing, id is
    // R.id.iv_qrcode at the break, and that name appears in the message.
    missingId: {
      id = R.id.iv_card;
      ImageView ivCard = ViewBindings.findChildViewById(rootView, id);
      if (ivCard == null) {
        break missingId;
      }

      id = R.id.iv_qrcode;
      ImageView ivQrcode = ViewBindings.findChildViewById(rootView, id);
      if (ivQrcode == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The nested bind runs before tv_cardnumber is checked. If it throws, that exception
      // surfaces even when tv_cardnumber is also missing.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.tv_cardnumber;
      TextView tvCardnumber = ViewBindings.findChildViewById(rootView, id);
      if (tvCardnumber == null) {
        break missingId;
      }

      // The root is cast only after every lookup passed. A root of another type throws
      // ClassCastException here.
      return new TicketViewBinding((RelativeLayout) rootView, ivCard, ivQrcode, binding_toolbar,
          tvCardnumber);
    }
    // id still holds the lookup that returned null. getResourceName turns it into the full
    // resource name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
