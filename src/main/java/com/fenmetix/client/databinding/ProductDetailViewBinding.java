/*
 * Gives typed access to the product detail layout. It covers text fields for the product, company,
 * contact and opening details, images, a buy button, a RecyclerView list, two LinearLayout
 * containers and an included toolbar. inflate creates the tree and passes it to bind, which
 * searches twenty-one ids in a fixed order and wraps the toolbar include with ToolbarBinding.bind.
 * Only then does it build the instance through the private constructor. The first id not found
 * stops bind with a NullPointerException carrying that id's resource name, so no half-filled
 * binding is returned.
 */
package com.fenmetix.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenmetix.client.R;

public final class ProductDetailViewBinding implements ViewBinding {
  /**
   * Root of the tree; getRoot returns it typed as RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * header and productDetailBottomLayout are the only LinearLayout fields; bind finds each by its
   * own id, and nothing here ties the other views to either container.
   */
  @NonNull
  public final LinearLayout header;

  @NonNull
  public final TextView productDetailAdditionalInfo;

  @NonNull
  public final TextView productDetailAddress;

  @NonNull
  public final LinearLayout productDetailBottomLayout;

  @NonNull
  public final Button productDetailBtBuy;

  @NonNull
  public final TextView productDetailCompanyName;

  @NonNull
  public final TextView productDetailEmail;

  @NonNull
  public final TextView productDetailFirstLetterUsername;

  /**
   * The only RecyclerView here; bind just locates it and sets no adapter on it.
   */
  @NonNull
  public final RecyclerView productDetailInfoList;

  @NonNull
  public final ImageView productDetailIvFooter;

  @NonNull
  public final ImageView productDetailIvGoogleMaps;

  @NonNull
  public final ImageView productDetailIvHeader;

  @NonNull
  public final ImageView productDetailIvWebsite;

  @NonNull
  public final TextView productDetailOpenHours;

  @NonNull
  public final TextView productDetailPhoneNumber;

  @NonNull
  public final TextView productDetailProductName;

  @NonNull
  public final TextView productDetailStartEnd;

  /**
   * Unlike the toolbar field of the login and pager card bindings, this nested binding comes from
   * the view with id product_detail_toolbar.
   */
  @NonNull
  public final ToolbarBinding productDetailToolbar;

  @NonNull
  public final TextView productDetailTvUserText;

  @NonNull
  public final TextView tvGdpr;

  @NonNull
  public final TextView tvTermsOfService;

  /**
   * Twenty-two parameters, most of them TextView or ImageView. bind's final call must list them in
   * this exact order, because a swap between same-typed arguments still compiles and binds the
   * wrong view.
   */
  private ProductDetailViewBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout header,
      @NonNull TextView productDetailAdditionalInfo, @NonNull TextView productDetailAddress,
      @NonNull LinearLayout productDetailBottomLayout, @NonNull Button productDetailBtBuy,
      @NonNull TextView productDetailCompanyName, @NonNull TextView productDetailEmail,
      @NonNull TextView productDetailFirstLetterUsername,
      @NonNull RecyclerView productDetailInfoList, @NonNull ImageView productDetailIvFooter,
      @NonNull ImageView productDetailIvGoogleMaps, @NonNull ImageView productDetailIvHeader,
      @NonNull ImageView productDetailIvWebsite, @NonNull TextView productDetailOpenHours,
      @NonNull TextView productDetailPhoneNumber, @NonNull TextView productDetailProductName,
      @NonNull TextView productDetailStartEnd, @NonNull ToolbarBinding productDetailToolbar,
      @NonNull TextView productDetailTvUserText, @NonNull TextView tvGdpr,
      @NonNull TextView tvTermsOfService) {
    this.rootView = rootView;
    this.header = header;
    this.productDetailAdditionalInfo = productDetailAdditionalInfo;
    this.productDetailAddress = productDetailAddress;
    this.productDetailBottomLayout = productDetailBottomLayout;
    this.productDetailBtBuy = productDetailBtBuy;
    this.productDetailCompanyName = productDetailCompanyName;
    this.productDetailEmail = productDetailEmail;
    this.productDetailFirstLetterUsername = productDetailFirstLetterUsername;
    this.productDetailInfoList = productDetailInfoList;
    this.productDetailIvFooter = productDetailIvFooter;
    this.productDetailIvGoogleMaps = productDetailIvGoogleMaps;
    this.productDetailIvHeader = productDetailIvHeader;
    this.productDetailIvWebsite = productDetailIvWebsite;
    this.productDetailOpenHours = productDetailOpenHours;
    this.productDetailPhoneNumber = productDetailPhoneNumber;
    this.productDetailProductName = productDetailProductName;
    this.productDetailStartEnd = productDetailStartEnd;
    this.productDetailToolbar = productDetailToolbar;
    this.productDetailTvUserText = productDetailTvUserText;
    this.tvGdpr = tvGdpr;
    this.tvTermsOfService = tvTermsOfService;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductDetailViewBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates without a parent, so the root's layout attributes have no
    // parent to produce layout params until the view is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProductDetailViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes the parent only for layout params; with attach false the call returns the inflated
    // root, not the parent, so bind always receives the layout's own root.
    View root = inflater.inflate(R.layout.product_detail_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // A true attachToParent with a null parent fails at addView before bind is reached.
    return bind(root);
  }

  /**
   * Static and separate from inflate so a tree inflated elsewhere can be bound too; both inflate
   * overloads end here.
   */
  @NonNull
  public static ProductDetailViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id is overwritten before each of the twenty-one lookups, so after a break it names the
    // failed one. With header and tv_gdpr both missing, the message names header, since header is
    // searched first.
    missingId: {
      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.product_detail_additional_info;
      TextView productDetailAdditionalInfo = ViewBindings.findChildViewById(rootView, id);
      if (productDetailAdditionalInfo == null) {
        break missingId;
      }

      id = R.id.product_detail_address;
      TextView productDetailAddress = ViewBindings.findChildViewById(rootView, id);
      if (productDetailAddress == null) {
        break missingId;
      }

      id = R.id.product_detail_bottom_layout;
      LinearLayout productDetailBottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (productDetailBottomLayout == null) {
        break missingId;
      }

      id = R.id.product_detail_bt_buy;
      Button productDetailBtBuy = ViewBindings.findChildViewById(rootView, id);
      if (productDetailBtBuy == null) {
        break missingId;
      }

      id = R.id.product_detail_company_name;
      TextView productDetailCompanyName = ViewBindings.findChildViewById(rootView, id);
      if (productDetailCompanyName == null) {
        break missingId;
      }

      id = R.id.product_detail_email;
      TextView productDetailEmail = ViewBindings.findChildViewById(rootView, id);
      if (productDetailEmail == null) {
        break missingId;
      }

      id = R.id.product_detail_first_letter_username;
      TextView productDetailFirstLetterUsername = ViewBindings.findChildViewById(rootView, id);
      if (productDetailFirstLetterUsername == null) {
        break missingId;
      }

      id = R.id.product_detail_info_list;
      RecyclerView productDetailInfoList = ViewBindings.findChildViewById(rootView, id);
      if (productDetailInfoList == null) {
        break missingId;
      }

      id = R.id.product_detail_iv_footer;
      ImageView productDetailIvFooter = ViewBindings.findChildViewById(rootView, id);
      if (productDetailIvFooter == null) {
        break missingId;
      }

      id = R.id.product_detail_iv_google_maps;
      ImageView productDetailIvGoogleMaps = ViewBindings.findChildViewById(rootView, id);
      if (productDetailIvGoogleMaps == null) {
        break missingId;
      }

      id = R.id.product_detail_iv_header;
      ImageView productDetailIvHeader = ViewBindings.findChildViewById(rootView, id);
      if (productDetailIvHeader == null) {
        break missingId;
      }

      id = R.id.product_detail_iv_website;
      ImageView productDetailIvWebsite = ViewBindings.findChildViewById(rootView, id);
      if (productDetailIvWebsite == null) {
        break missingId;
      }

      id = R.id.product_detail_open_hours;
      TextView productDetailOpenHours = ViewBindings.findChildViewById(rootView, id);
      if (productDetailOpenHours == null) {
        break missingId;
      }

      id = R.id.product_detail_phone_number;
      TextView productDetailPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (productDetailPhoneNumber == null) {
        break missingId;
      }

      id = R.id.product_detail_product_name;
      TextView productDetailProductName = ViewBindings.findChildViewById(rootView, id);
      if (productDetailProductName == null) {
        break missingId;
      }

      id = R.id.product_detail_start_end;
      TextView productDetailStartEnd = ViewBindings.findChildViewById(rootView, id);
      if (productDetailStartEnd == null) {
        break missingId;
      }

      id = R.id.product_detail_toolbar;
      // Found under its own id and kept only as a View until it is wrapped on the next step.
      View productDetailToolbar = ViewBindings.findChildViewById(rootView, id);
      if (productDetailToolbar == null) {
        break missingId;
      }
      // Wrapping happens before the last three lookups, so an exception from ToolbarBinding.bind
      // leaves bind without searching product_detail_tv_user_text, tv_gdpr or tv_terms_of_service.
      ToolbarBinding binding_productDetailToolbar = ToolbarBinding.bind(productDetailToolbar);

      id = R.id.product_detail_tv_user_text;
      TextView productDetailTvUserText = ViewBindings.findChildViewById(rootView, id);
      if (productDetailTvUserText == null) {
        break missingId;
      }

      id = R.id.tv_gdpr;
      TextView tvGdpr = ViewBindings.findChildViewById(rootView, id);
      if (tvGdpr == null) {
        break missingId;
      }

      // Last lookup: a layout missing only tv_terms_of_service still runs all twenty earlier
      // searches and the toolbar wrap before failing.
      id = R.id.tv_terms_of_service;
      TextView tvTermsOfService = ViewBindings.findChildViewById(rootView, id);
      if (tvTermsOfService == null) {
        break missingId;
      }

      // Arguments follow the constructor order; the cast throws ClassCastException if the root
      // passed to bind is not a RelativeLayout.
      return new ProductDetailViewBinding((RelativeLayout) rootView, header,
          productDetailAdditionalInfo, productDetailAddress, productDetailBottomLayout,
          productDetailBtBuy, productDetailCompanyName, productDetailEmail,
          productDetailFirstLetterUsername, productDetailInfoList, productDetailIvFooter,
          productDetailIvGoogleMaps, productDetailIvHeader, productDetailIvWebsite,
          productDetailOpenHours, productDetailPhoneNumber, productDetailProductName,
          productDetailStartEnd, binding_productDetailToolbar, productDetailTvUserText, tvGdpr,
          tvTermsOfService);
    }
    // getResourceName turns the stored numeric id into its package-qualified name for the message.
    // The label and this local share the name missingId without conflict, because labels and
    // variables are separate namespaces in Java.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
