/*
 * Wraps the user_data_view layout's text inputs, country Spinner, save Button, two username
 * TextViews, two LinearLayouts and an embedded toolbar as typed fields. Both inflate overloads
 * build R.layout.user_data_view and pass its root to bind. bind resolves sixteen children by ID in
 * a fixed order before constructing the binding. The toolbar child is itself bound through
 * ToolbarBinding.bind, so this binding also requires that layout's eight children. Any missing
 * view ends in a NullPointerException naming its resource ID.
 */
package com.fenmetix.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenmetix.client.R;

public final class UserDataViewBinding implements ViewBinding {
  /**
   * Filled by casting the view given to bind, so the layout root must be a FrameLayout or bind
   * fails with a ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button userDataBtSave;

  @NonNull
  public final EditText userDataCompanyName;

  @NonNull
  public final EditText userDataEtCity;

  @NonNull
  public final EditText userDataEtFirstName;

  @NonNull
  public final EditText userDataEtLastName;

  @NonNull
  public final EditText userDataEtPostalCode;

  @NonNull
  public final EditText userDataEtStreet;

  @NonNull
  public final EditText userDataEtTelephone;

  @NonNull
  public final EditText userDataLicensePlate;

  @NonNull
  public final LinearLayout userDataLlBottom;

  @NonNull
  public final LinearLayout userDataLlProfile;

  /**
   * Only the Spinner view is bound; this class sets no adapter, so its choices must be supplied by
   * whoever uses the binding.
   */
  @NonNull
  public final Spinner userDataSpCountry;

  @NonNull
  public final EditText userDataTaxNumber;

  /**
   * Holds a nested binding, not a view: the toolbar view is reached through
   * userDataToolbar.getRoot() and its buttons and text through that binding's own fields.
   */
  @NonNull
  public final ToolbarBinding userDataToolbar;

  @NonNull
  public final TextView userDataTvFirstLetterUsername;

  @NonNull
  public final TextView userDataTvUsername;

  /**
   * Private so instances come only from bind, after every child, including the nested toolbar
   * binding, has been found.
   */
  private UserDataViewBinding(@NonNull FrameLayout rootView, @NonNull Button userDataBtSave,
      @NonNull EditText userDataCompanyName, @NonNull EditText userDataEtCity,
      @NonNull EditText userDataEtFirstName, @NonNull EditText userDataEtLastName,
      @NonNull EditText userDataEtPostalCode, @NonNull EditText userDataEtStreet,
      @NonNull EditText userDataEtTelephone, @NonNull EditText userDataLicensePlate,
      @NonNull LinearLayout userDataLlBottom, @NonNull LinearLayout userDataLlProfile,
      @NonNull Spinner userDataSpCountry, @NonNull EditText userDataTaxNumber,
      @NonNull ToolbarBinding userDataToolbar, @NonNull TextView userDataTvFirstLetterUsername,
      @NonNull TextView userDataTvUsername) {
    this.rootView = rootView;
    this.userDataBtSave = userDataBtSave;
    this.userDataCompanyName = userDataCompanyName;
    this.userDataEtCity = userDataEtCity;
    this.userDataEtFirstName = userDataEtFirstName;
    this.userDataEtLastName = userDataEtLastName;
    this.userDataEtPostalCode = userDataEtPostalCode;
    this.userDataEtStreet = userDataEtStreet;
    this.userDataEtTelephone = userDataEtTelephone;
    this.userDataLicensePlate = userDataLicensePlate;
    this.userDataLlBottom = userDataLlBottom;
    this.userDataLlProfile = userDataLlProfile;
    this.userDataSpCountry = userDataSpCountry;
    this.userDataTaxNumber = userDataTaxNumber;
    this.userDataToolbar = userDataToolbar;
    this.userDataTvFirstLetterUsername = userDataTvFirstLetterUsername;
    this.userDataTvUsername = userDataTvUsername;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching; the caller must place getRoot() into a container
   * itself.
   */
  @NonNull
  public static UserDataViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserDataViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the form's own root rather than the parent;
    // attaching by hand below keeps that root as the view passed to bind.
    View root = inflater.inflate(R.layout.user_data_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserDataViewBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so the error below names the missing view.
    int id;
    // A failed lookup breaks out of this labeled block with id naming the view that was not found;
    // success returns from inside, so the code after the block handles only the missing case. For
    // example, if user_data_et_street is absent, the six lookups before it succeed and the
    // exception names user_data_et_street.
    missingId: {
      id = R.id.user_data_bt_save;
      Button userDataBtSave = ViewBindings.findChildViewById(rootView, id);
      if (userDataBtSave == null) {
        break missingId;
      }

      id = R.id.user_data_company_name;
      EditText userDataCompanyName = ViewBindings.findChildViewById(rootView, id);
      if (userDataCompanyName == null) {
        break missingId;
      }

      id = R.id.user_data_et_city;
      EditText userDataEtCity = ViewBindings.findChildViewById(rootView, id);
      if (userDataEtCity == null) {
        break missingId;
      }

      id = R.id.user_data_et_first_name;
      EditText userDataEtFirstName = ViewBindings.findChildViewById(rootView, id);
      if (userDataEtFirstName == null) {
        break missingId;
      }

      id = R.id.user_data_et_last_name;
      EditText userDataEtLastName = ViewBindings.findChildViewById(rootView, id);
      if (userDataEtLastName == null) {
        break missingId;
      }

      id = R.id.user_data_et_postal_code;
      EditText userDataEtPostalCode = ViewBindings.findChildViewById(rootView, id);
      if (userDataEtPostalCode == null) {
        break missingId;
      }

      id = R.id.user_data_et_street;
      EditText userDataEtStreet = ViewBindings.findChildViewById(rootView, id);
      if (userDataEtStreet == null) {
        break missingId;
      }

      id = R.id.user_data_et_telephone;
      EditText userDataEtTelephone = ViewBindings.findChildViewById(rootView, id);
      if (userDataEtTelephone == null) {
        break missingId;
      }

      id = R.id.user_data_license_plate;
      EditText userDataLicensePlate = ViewBindings.findChildViewById(rootView, id);
      if (userDataLicensePlate == null) {
        break missingId;
      }

      id = R.id.user_data_ll_bottom;
      LinearLayout userDataLlBottom = ViewBindings.findChildViewById(rootView, id);
      if (userDataLlBottom == null) {
        break missingId;
      }

      id = R.id.user_data_ll_profile;
      LinearLayout userDataLlProfile = ViewBindings.findChildViewById(rootView, id);
      if (userDataLlProfile == null) {
        break missingId;
      }

      id = R.id.user_data_sp_country;
      Spinner userDataSpCountry = ViewBindings.findChildViewById(rootView, id);
      if (userDataSpCountry == null) {
        break missingId;
      }

      id = R.id.user_data_tax_number;
      EditText userDataTaxNumber = ViewBindings.findChildViewById(rootView, id);
      if (userDataTaxNumber == null) {
        break missingId;
      }

      id = R.id.user_data_toolbar;
      // Looked up as a plain View because it is handed to ToolbarBinding.bind rather than stored
      // directly.
      View userDataToolbar = ViewBindings.findChildViewById(rootView, id);
      if (userDataToolbar == null) {
        break missingId;
      }
      // If the toolbar view lacks one of its own children, this call throws with that child's ID,
      // not with id here, and the lookups below are never reached. The toolbar view must also be a
      // LinearLayout, since ToolbarBinding.bind casts it.
      ToolbarBinding binding_userDataToolbar = ToolbarBinding.bind(userDataToolbar);

      id = R.id.user_data_tv_first_letter_username;
      TextView userDataTvFirstLetterUsername = ViewBindings.findChildViewById(rootView, id);
      if (userDataTvFirstLetterUsername == null) {
        break missingId;
      }

      id = R.id.user_data_tv_username;
      TextView userDataTvUsername = ViewBindings.findChildViewById(rootView, id);
      if (userDataTvUsername == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeeded; the FrameLayout cast is the last point
      // that can fail.
      return new UserDataViewBinding((FrameLayout) rootView, userDataBtSave, userDataCompanyName,
          userDataEtCity, userDataEtFirstName, userDataEtLastName, userDataEtPostalCode,
          userDataEtStreet, userDataEtTelephone, userDataLicensePlate, userDataLlBottom,
          userDataLlProfile, userDataSpCountry, userDataTaxNumber, binding_userDataToolbar,
          userDataTvFirstLetterUsername, userDataTvUsername);
    }
    // getResourceName turns the stored numeric ID into its full package:type/entry name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
