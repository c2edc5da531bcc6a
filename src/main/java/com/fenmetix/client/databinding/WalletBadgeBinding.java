/*
 * Binds the single badge TextView that R.layout.wallet_badge places directly into a caller's
 * container. inflate puts the layout's content into the given parent and then binds the parent
 * itself, so the parent becomes this binding's root and the badge is looked up among its
 * descendants.
 */
package com.fenmetix.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenmetix.client.R;

import java.util.Objects;

public final class WalletBadgeBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView walletBadge;

  private WalletBadgeBinding(@NonNull View rootView, @NonNull TextView walletBadge) {
    this.rootView = rootView;
    this.walletBadge = walletBadge;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static WalletBadgeBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    // With a non-null parent this two-argument inflate attaches the content to parent, which is
    // why parent rather than a fresh root is bound next.
    inflater.inflate(R.layout.wallet_badge, parent);
    return bind(parent);
  }

  @NonNull
  public static WalletBadgeBinding bind(@NonNull View rootView) {
    TextView walletBadge = ViewBindings.findChildViewById(rootView, R.id.wallet_badge);
    // Reports a missing badge by its full resource name, the same way the other bindings do.
    if (walletBadge == null) {
      String missingId =
          rootView.getResources().getResourceName(R.id.wallet_badge);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new WalletBadgeBinding(rootView, walletBadge);
  }
}
