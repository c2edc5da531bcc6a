/*
 * Sends each backend operation as a JSON POST to a base URL read from a string resource with
 * "/internal/v2" appended. Operations that carry a body first call init() on the request, and then
 * addResultCallbackRequest wraps it in a FenmetixRequest with the current client key and queues it
 * on the shared Volley queue. On success the parsed response goes straight to the caller's
 * callback. On failure the error is logged and parseError turns it into a FenmetixException.
 * clientKey is shared state: setClientKey replaces it, a successful logout clears it, and each
 * request reads it once, when the request is built.
 */
package com.fenmetix.core.sdk.android.common.impl;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenmetix.core.internal.ErrorCategory;
import com.fenmetix.core.internal.logic.FenmetixBackend;
import com.fenmetix.core.internal.logic.FenmetixException;
import com.fenmetix.core.internal.logic.GenericCallback;
import com.fenmetix.core.internal.logic.ResultCallback;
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
import com.fenmetix.core.internal.utils.Logger;
import com.fenmetix.core.internal.utils.LoggerFactory;
import com.fenmetix.core.sdk.R;

class FenmetixBackendImpl implements FenmetixBackend {

    private static final Logger LOG = LoggerFactory.getLogger(FenmetixBackendImpl.class);

    /**
     * Base endpoint. For example, if the resource string is S, the base is S/internal/v2 and login
     * posts to S/internal/v2/login.
     */
    private String URL;
    private final Context context;

    /**
     * Sent as Basic auth on every request built while it is non-null. When it is null, requests go
     * out without an Authorization header.
     */
    private String clientKey;

    FenmetixBackendImpl(final Context context) {
        this.context = context;
        // Dereferences context at once, so a null context fails here rather than on the first
        // request.
        this.URL = context.getResources().getString(R.string.fenmetixCoreServerAddress) + "/" + "internal" + "/" + "v2";
    }

    @Override
    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    @Override
    public void login(LoginRequest request, final ResultCallback<LoginResponse> callback) {
        // init() must run before queuing because FenmetixRequest serializes the body in its
        // constructor. Changes made later are not sent.
        request.init();
        addResultCallbackRequest("/login", LoginResponse.class, request, callback);
    }

    @Override
    public void updateDeviceData(UpdateDeviceDataRequest request, final ResultCallback<UpdateDeviceDataResponse> callback) {
        request.init();
        addResultCallbackRequest("/updateDeviceData", UpdateDeviceDataResponse.class, request, callback);
    }

    @Override
    public void logout(final GenericCallback callback) {
        // Logout expects no typed response body. It is built here, not through
        // addResultCallbackRequest, so that success can clear the stored key.
        FenmetixRequest<Void> request = new FenmetixRequest<>(URL + "/logout", Void.class,
                this.clientKey, null,
                new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void response) {
                        // Clears the key only after the server confirms. Requests built later
                        // carry no Authorization header; requests already queued keep the old key
                        // they were built with.
                        FenmetixBackendImpl.this.clientKey = null;
                        callback.onSuccess();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LOG.error(error.toString());
                        callback.onError(parseError(error));
                    }
                });
        // The context passed the constructor's dereference, so it is non-null and getInstance
        // returns a queue.
        CustomRequestQueue.getInstance(context).add(request);
    }

    @Override
    public void getEntitlements(GetEntitlementRequest request, final ResultCallback<GetEntitlementResponse> callback) {
        request.init();
        addResultCallbackRequest("/getEntitlements", GetEntitlementResponse.class, request, callback);
    }

    @Override
    public void getTransactions(GetTransactionRequest request, final ResultCallback<GetTransactionsResponse> callback) {
        request.init();
        addResultCallbackRequest("/getTransactions", GetTransactionsResponse.class, request, callback);
    }

    @Override
    public void getDeviceData(final ResultCallback<GetDeviceDataResponse> callback) {
        // A null request object makes Gson serialize the body as the literal text "null", so this
        // call sends no init() and no fields.
        addResultCallbackRequest("/getDeviceData", GetDeviceDataResponse.class, null, callback);
    }

    @Override
    public void getUserData(final ResultCallback<GetUserDataResponse> callback) {
        addResultCallbackRequest("/getUserData", GetUserDataResponse.class, null, callback);
    }

    @Override
    public void redeemEntitlements(RedeemEntitlementRequest request, final ResultCallback<RedeemEntitlementResponse> callback) {
        request.init();
        addResultCallbackRequest("/redeemEntitlements", RedeemEntitlementResponse.class, request, callback);
    }

    @Override
    public void checkEntitlements(CheckEntitlementRequest request, final ResultCallback<CheckEntitlementResponse> callback) {
        request.init();
        addResultCallbackRequest("/checkEntitlements", CheckEntitlementResponse.class, request, callback);
    }


    @Override
    public void getServerIdentity(final ResultCallback<ServerIdentityResponse> callback) {
        addResultCallbackRequest("/getServerIdentity", ServerIdentityResponse.class, null, callback);
    }

    /**
     * Maps Volley errors to FenmetixException. An HTTP error with a status, such as 401, keeps that
     * code under NETWORK_ERROR. Errors without a response, including timeouts, lost connections
     * and the FENMETIX_ERROR ParseError, get code 0 and SERVER_ERROR.
     */
    private FenmetixException parseError(VolleyError error) {
        if (error.networkResponse != null) {
            return new FenmetixException(error.networkResponse.statusCode, ErrorCategory.NETWORK_ERROR, error.toString());
        } else {
            return new FenmetixException(0, ErrorCategory.SERVER_ERROR, error.getMessage());
        }
    }

    /**
     * Shared path for every typed call. The path is appended to the base URL, and the response
     * JSON is parsed into tClass before it reaches callback.onSuccess.
     */
    private <T> void addResultCallbackRequest(String path, final Class<T> tClass, Object requestObj, final ResultCallback<T> callback) {
        // The client key is read here, so a later setClientKey call does not change a request that
        // is already queued.
        FenmetixRequest<T> request = new FenmetixRequest<>(URL + path, tClass,
                this.clientKey, requestObj,
                new Response.Listener<T>() {
                    @Override
                    public void onResponse(T response) {
                        callback.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LOG.error(error.toString());
                        // Both branches of parseError return an exception, so the caller's onError
                        // always receives a non-null FenmetixException.
                        callback.onError(parseError(error));
                    }
                });
        CustomRequestQueue.getInstance(context).add(request);
    }
}
