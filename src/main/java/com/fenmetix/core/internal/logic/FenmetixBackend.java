package com.fenmetix.core.internal.logic;

import com.fenmetix.core.internal.messages.json.CheckEntitlementRequest;
import com.fenmetix.core.internal.messages.json.CheckEntitlementResponse;
import com.fenmetix.core.internal.messages.json.GetDeviceDataResponse;
import com.fenmetix.core.internal.messages.json.GetEntitlementRequest;
import com.fenmetix.core.internal.messages.json.GetEntitlementResponse;
import com.fenmetix.core.internal.messages.json.GetTransactionRequest;
import com.fenmetix.core.internal.messages.json.GetTransactionsResponse;
import com.fenmetix.core.internal.messages.json.GetUserDataResponse;
import com.fenmetix.core.internal.messages.json.LoginRequest;
import com.fenmetix.core.internal.messages.json.LoginResponse;
import com.fenmetix.core.internal.messages.json.RedeemEntitlementRequest;
import com.fenmetix.core.internal.messages.json.RedeemEntitlementResponse;
import com.fenmetix.core.internal.messages.json.ServerIdentityResponse;
import com.fenmetix.core.internal.messages.json.UpdateDeviceDataRequest;
import com.fenmetix.core.internal.messages.json.UpdateDeviceDataResponse;

/**
 * Every method returns void; results and failures arrive only through the callback passed in.
 */
public interface FenmetixBackend {

    /**
     * Authenticate to the cloud backend of Fenmetix.
     *
     * @param callback callback containing the newly fetched auth token
     */
    void login(LoginRequest request, ResultCallback<LoginResponse> callback);

    /**
     * Gets device information paired with the provided client and user from the backend.
     */
    void getDeviceData(ResultCallback<GetDeviceDataResponse> callback);

    /**
     * The method update listed device data of provided client and user to the backend.
     */
    void updateDeviceData(UpdateDeviceDataRequest request, ResultCallback<UpdateDeviceDataResponse> callback);

    /**
     * The method to get user data.
     */
   void getUserData(ResultCallback<GetUserDataResponse> callback);

    /**
     * The method to get transaction from entitlement or user.
     */
    void getTransactions(GetTransactionRequest request, ResultCallback<GetTransactionsResponse> callback);

    /**
     * The method to check entitlement.
     */
    void checkEntitlements(CheckEntitlementRequest request, ResultCallback<CheckEntitlementResponse> callback);

    /**
     * The method to get entitlement.
     */
    void getEntitlements(GetEntitlementRequest request, ResultCallback<GetEntitlementResponse> callback);

    /**
     * The method to redeem entitlement.
     */
    void redeemEntitlements(RedeemEntitlementRequest request , ResultCallback<RedeemEntitlementResponse> callback);

    /**
     * Reports only success or failure, so it takes a GenericCallback with no payload.
     */
    void logout(GenericCallback callback);

    /**
     * This is the only method without a callback, so it reports no outcome.
     */
    void setClientKey(String clientKey);

    /**
     * The identity is delivered to the callback as a ServerIdentityResponse.
     */
    void getServerIdentity(ResultCallback<ServerIdentityResponse> callback);

}
