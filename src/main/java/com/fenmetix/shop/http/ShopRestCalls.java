/*
 * Implements the asynchronous shop client on top of Volley: each public method builds a
 * CustomRequest for one backend endpoint, queues it, and reports the outcome to a ResultCallback.
 * Every endpoint URL is the configured server address plus "/internal/v2" and a suffix. Each
 * request carries the access token, the mobile API key and the device key. Two renewal paths exist
 * when the stored token is missing or expired. In the older path, getAccessTokenOrRenew defers the
 * call and renewAccessTokenAndRedoCall replays it by CallBackId after authentication. In
 * doRequest, a captured Runnable runs once authentication succeeds. Failures are turned into
 * exceptions, and forbidden or unknown-device responses also broadcast a logout intent. Most
 * success results are posted to the main looper.
 */
package com.fenmetix.shop.http;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenmetix.app_sdk_android_lib.R;
import com.fenmetix.core.sdk.common.ResultCallback;
import com.fenmetix.core.sdk.common.model.Ticket;
import com.fenmetix.kmm.system.domain.UserCategory;
import com.fenmetix.kmm.system.messages.backend.AddFeratelCardRequest;
import com.fenmetix.kmm.system.messages.backend.AddFeratelCardResponse;
import com.fenmetix.kmm.system.messages.backend.AppConfigRequest;
import com.fenmetix.kmm.system.messages.backend.AppConfigResponse;
import com.fenmetix.kmm.system.messages.backend.BuyProductRequest;
import com.fenmetix.kmm.system.messages.backend.BuyProductResponse;
import com.fenmetix.kmm.system.messages.backend.CancelEntitlementRequest;
import com.fenmetix.kmm.system.messages.backend.CancelEntitlementResponse;
import com.fenmetix.kmm.system.messages.backend.CancelForwardingRequest;
import com.fenmetix.kmm.system.messages.backend.CancelForwardingResponse;
import com.fenmetix.kmm.system.messages.backend.ConfirmForwardedTicketRequest;
import com.fenmetix.kmm.system.messages.backend.ConfirmForwardedTicketResponse;
import com.fenmetix.kmm.system.messages.backend.ForwardTicketRequest;
import com.fenmetix.kmm.system.messages.backend.ForwardTicketResponse;
import com.fenmetix.kmm.system.messages.backend.GetForwardedTicketRequest;
import com.fenmetix.kmm.system.messages.backend.GetForwardedTicketResponse;
import com.fenmetix.kmm.system.messages.backend.GetHistoryRequest;
import com.fenmetix.kmm.system.messages.backend.GetHistoryResponse;
import com.fenmetix.kmm.system.messages.backend.GetKioskUserResponse;
import com.fenmetix.kmm.system.messages.backend.GetMobileTerminalsResponse;
import com.fenmetix.kmm.system.messages.backend.GetProductsRequest;
import com.fenmetix.kmm.system.messages.backend.GetProductsResponse;
import com.fenmetix.kmm.system.messages.backend.GetShopsRequest;
import com.fenmetix.kmm.system.messages.backend.GetShopsResponse;
import com.fenmetix.kmm.system.messages.backend.GetTicketRequest;
import com.fenmetix.kmm.system.messages.backend.LogoutResponse;
import com.fenmetix.kmm.system.messages.backend.PrepareBuyProductRequest;
import com.fenmetix.kmm.system.messages.backend.PrepareBuyProductResponse;
import com.fenmetix.kmm.system.messages.backend.SelectMobileTerminalRequest;
import com.fenmetix.kmm.system.messages.backend.SelectMobileTerminalResponse;
import com.fenmetix.kmm.system.messages.backend.UnsubscribeRequest;
import com.fenmetix.kmm.system.messages.backend.UnsubscribeResponse;
import com.fenmetix.kmm.system.messages.backend.UpdateAreaCountRequest;
import com.fenmetix.kmm.system.messages.backend.UpdateAreaCountResponse;
import com.fenmetix.kmm.system.messages.backend.UpdateDeviceRequest;
import com.fenmetix.kmm.system.messages.backend.UpdateDeviceResponse;
import com.fenmetix.kmm.system.messages.backend.UpdateUserDataRequest;
import com.fenmetix.kmm.system.messages.backend.UpdateUserDataResponse;
import com.fenmetix.shop.AccessFactory;
import com.fenmetix.shop.ShopClientAsync;
import com.fenmetix.shop.messages.IsAuthenticatedRequest;
import com.fenmetix.shop.messages.IsAuthenticatedResponse;

public class ShopRestCalls implements ShopClientAsync {

    /**
     * Base URL built once in the constructor; each endpoint path is this value plus a suffix such
     * as "/getShops".
     */
    private String PATH;
    /**
     * Read from resources once and passed to every CustomRequest next to the access token and
     * device key.
     */
    private String MOBILE_API_KEY;

    private final String TAG = getClass().getSimpleName();

    /**
     * Used for resource lookups, the local token store, logout broadcasts and the Volley queue, so
     * it must stay valid for as long as requests may complete.
     */
    private Context ctx;

    /**
     * Both strings are resolved here only, so a changed resource value takes effect only in a new
     * instance.
     */
    public ShopRestCalls(Context ctx) {
        this.ctx = ctx;
        this.PATH = ctx.getResources().getString(R.string.applicationServerAddress) + "/internal/v2";
        this.MOBILE_API_KEY = ctx.getResources().getString(R.string.fenmetixMobileApiKey);
    }

    /**
     * Tags a deferred call so renewAccessTokenAndRedoCall can pick the public method to re-invoke
     * after authentication; evaluateError uses the name only in its log line.
     */
    private enum CallBackId {
        GET_SHOPS_ASYNC,
        GET_PRODUCTS_ASYNC,
        BUY_PRODUCTS_ASYNC,
        PREPARE_BUY_PRODUCTS_ASYNC,
        UPDATE_DEVICE_DATA_ASYNC,
        GET_KIOSK_USER,
        UNSUBSCRIBE,
        GET_HISTORY_ASYNC,
        UPDATE_AREA_COUNT_ASYNC,
        GET_MOBILE_TERMINAL;
    };

    /**
     * Holds what is needed to replay a call or report its failure; request is null for calls
     * without a body, such as the kiosk user and mobile terminal lookups.
     */
    private static class Request {

        final ResultCallback callback;

        final Object request;

        final CallBackId id;

        Request(final ResultCallback callback, final Object request, CallBackId id) {
            this.callback = callback;
            this.request = request;
            this.id = id;
        }

    }

    /**
     * Chooses the exception passed to the callback. The helper's text "Access Forbidden" or
     * "Device Unknown", or a header code of UNKNOWN_USER, also triggers the logout broadcast and
     * uses the helper's text. Otherwise, if the backend sent an error code header, the message is
     * code and backend message joined by a colon. For example, code header E1 with message header
     * M gives "E1:M". A missing message header gives "E1:null" by string concatenation. Otherwise
     * the helper's text is used unchanged.
     */
    private void evaluateError(VolleyError error, final Request req) {
        // Forbidden access, unknown devices and unknown users force a logout
        String errorMessage = VolleyErrorHelper.getMessage(error, ctx);
        String errorCode = null;
        String errorMessageBackend = null;

        // Errors without a server response, such as timeouts or lost connections, have no
        // networkResponse, so errorCode stays null and only the helper's text decides the branch.
        if (error.networkResponse != null && error.networkResponse.headers != null) {
            errorCode = error.networkResponse.headers.get("X-FENMETIX-ERROR");
            errorMessageBackend = error.networkResponse.headers.get("X-FENMETIX-ERROR-MESSAGE");
            Log.d(TAG, "Response server error: " + errorCode);
        }
        Log.d(TAG, "[ERROR] " + req.id.name() + ": " + errorMessage);
        if (errorMessage.equals("Access Forbidden")) {
            ctx.sendBroadcast(new Intent("com.fenmetix.app.logout"));
            req.callback.onError(new Exception(errorMessage));
        } else if (errorMessage.equals("Device Unknown") || (errorCode != null && errorCode.equals("UNKNOWN_USER"))) {
            ctx.sendBroadcast(new Intent("com.fenmetix.app.logout"));
            req.callback.onError(new Exception(errorMessage));
        } else if (errorCode != null) {
            req.callback.onError(new Exception(errorCode + ":" + errorMessageBackend));
        } else {
            req.callback.onError(new Exception(errorMessage));
        }

    }
    /**
     * Asks AccessFactory whether the stored user is authenticated. On success, it calls the public
     * method matching req.id again. That method runs getAccessTokenOrRenew a second time, so it
     * relies on the authentication step having stored a token with a later expiry; otherwise
     * another renewal round starts.
     */
    private void renewAccessTokenAndRedoCall(final Request req){
        Log.d(TAG, "[START] renewAccessTokenAndRedoCall");
        final String userId = CognitoLocalDataHandler.getCognitoUserName(ctx);
        IsAuthenticatedRequest authenticatedRequest = new IsAuthenticatedRequest().withUserId(userId);

        AccessFactory.getInstance(ctx).isAuthenticated(authenticatedRequest, new ResultCallback<IsAuthenticatedResponse>() {
            @Override
            public void onSuccess(IsAuthenticatedResponse isAuthenticatedResponse) {
                Log.d(TAG, "[SUCCESS] renewAccessTokenAndRedoCall");
                // The instanceof tests guard the casts; if no branch matches, nothing is replayed
                // and the callback receives neither success nor error.
                if (req.id == CallBackId.GET_PRODUCTS_ASYNC && req.request instanceof GetProductsRequest) {
                    getProducts((GetProductsRequest) req.request, (ResultCallback<GetProductsResponse>) req.callback);
                } else if (req.id == CallBackId.GET_SHOPS_ASYNC && req.request instanceof GetShopsRequest) {
                    getShops((GetShopsRequest) req.request, (ResultCallback<GetShopsResponse>) req.callback);
                } else if (req.id == CallBackId.BUY_PRODUCTS_ASYNC && req.request instanceof BuyProductRequest) {
                    buyProduct((BuyProductRequest) req.request, (ResultCallback<BuyProductResponse>) req.callback);
                } else if (req.id == CallBackId.PREPARE_BUY_PRODUCTS_ASYNC && req.request instanceof PrepareBuyProductRequest) {
                    prepareBuyProduct((PrepareBuyProductRequest) req.request, (ResultCallback<PrepareBuyProductResponse>) req.callback);
                } else if (req.id == CallBackId.UPDATE_DEVICE_DATA_ASYNC && req.request instanceof UpdateDeviceRequest) {
                    updateDevice((UpdateDeviceRequest) req.request, (ResultCallback<UpdateDeviceResponse>) req.callback);
                } else if (req.id == CallBackId.GET_KIOSK_USER) {
                    getKioskUserData((ResultCallback<GetKioskUserResponse>) req.callback);
                } else if (req.id == CallBackId.UNSUBSCRIBE) {
                    // Unlike most branches here, this one and the area count branch cast
                    // req.request without an instanceof test.
                    unsubscribe((UnsubscribeRequest) req.request, (ResultCallback<UnsubscribeResponse>) req.callback);
                } else if (req.id == CallBackId.UPDATE_AREA_COUNT_ASYNC) {
                    updateAreaCount((UpdateAreaCountRequest) req.request, (ResultCallback<UpdateAreaCountResponse>) req.callback);
                } else if (req.id == CallBackId.GET_HISTORY_ASYNC && req.request instanceof GetHistoryRequest) {
                    getHistory((GetHistoryRequest) req.request, (ResultCallback<GetHistoryResponse>) req.callback);
                } else if (req.id == CallBackId.GET_MOBILE_TERMINAL) {
                    getMobileTerminals((ResultCallback<GetMobileTerminalsResponse>) req.callback);
                }


            }

            @Override
            public void onError(Exception exception) {
                Log.d(TAG, "[ERROR] renewAccessTokenAndRedoCall: " + exception.toString());
                // A failed authentication broadcasts logout as well as reporting the exception, so
                // the app drops the session.
                ctx.sendBroadcast(new Intent("com.fenmetix.app.logout"));
                req.callback.onError(exception);
            }
        });

    }

    /**
     * Returns the stored token only when it is non-empty and its expiry, an epoch-millisecond
     * string, lies strictly after now. For example, expiry "5000" at time 5000 counts as expired
     * because of the <= test. In any other case it starts renewal and returns null. Callers must
     * then return without queuing anything, because the replay issues the request.
     */
    private String getAccessTokenOrRenew(ResultCallback callback, Object request, CallBackId callBackId){
        String accessToken = CognitoLocalDataHandler.getCognitoAccessToken(ctx);
        if (accessToken == null || accessToken.isEmpty()
                || CognitoLocalDataHandler.getCognitoAccessTokenExpirationDate(ctx).isEmpty()
                || Long.parseLong(CognitoLocalDataHandler.getCognitoAccessTokenExpirationDate(ctx)) <= System.currentTimeMillis()) {
            Request req = new Request(callback, request, callBackId);
            renewAccessTokenAndRedoCall(req);

            return null;
        } else return accessToken;
    }

    /**
     * Only checks that a token is stored, not its expiry. An empty token still counts as logged
     * in, and getAccessTokenOrRenew then treats it as needing renewal.
     */
    private Boolean isLoggedIn(){
        boolean isLoggedIn = false;
        if (CognitoLocalDataHandler.getCognitoAccessToken(ctx)!=null){
            isLoggedIn = true;
        }
        return isLoggedIn;
    }

    /**
     * Uses the caller-supplied token as is, with no expiry check or renewal, and uses the custom
     * retry policy. The success callback is called directly in the Volley listener rather than
     * posted through a Handler.
     */
    @Override
    public void getTicket(String accessToken, UserCategory userCategory, final ResultCallback<Ticket> callback) {
        Log.d(TAG, "[START] getTicket");
        final String path = PATH + "/getTicket";

        final GetTicketRequest ticketRequest = new GetTicketRequest(userCategory, GetTicketRequest.Advertisement.IGNORE);

        final CustomRequest<GetTicketRequest, Ticket> customRequest = new CustomRequest<>(path, Ticket.class, accessToken,
                MOBILE_API_KEY, CognitoLocalDataHandler.getCognitoDeviceKey(ctx), ticketRequest,
                new Response.Listener<Ticket>() {
                    @Override
                    public void onResponse(final Ticket ticket) {
                        Log.d(TAG, "[SUCCESS] getTicket");
                        callback.onSuccess(ticket);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // The id here only affects the label in evaluateError's log line; this request is
                // never replayed.
                final Request req = new Request(callback, ticketRequest, CallBackId.GET_PRODUCTS_ASYNC);
                evaluateError(error, req);
            }
        });

        VolleyQueue.addWithCustomRetryPolicy(ctx, customRequest);
    }

    /**
     * A guest is allowed. When no token is stored, accessToken stays null and the request is sent
     * without one. When a token is stored but expired, renewal is scheduled and this invocation
     * returns early.
     */
    @Override
    public void getProducts(final GetProductsRequest productRequest, final ResultCallback<GetProductsResponse> callback) {
        Log.d(TAG, "[START] getProductsInBackground");
        final String path = PATH + "/getProducts";
        String accessToken = null;
        if (isLoggedIn()){
            accessToken = getAccessTokenOrRenew(callback, productRequest, CallBackId.GET_PRODUCTS_ASYNC);
            if(accessToken == null){
                return;
            }
        }

        final CustomRequest<GetProductsRequest, GetProductsResponse> customRequest = new CustomRequest<>(path, GetProductsResponse.class, accessToken,
                MOBILE_API_KEY, CognitoLocalDataHandler.getCognitoDeviceKey(ctx), productRequest,
                new Response.Listener<GetProductsResponse>() {
                    @Override
                    public void onResponse(final GetProductsResponse response) {
                        // Posting to the main looper makes the callback run on the UI thread
                        // regardless of which thread Volley delivered on.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "[SUCCESS] getProductsInBackground");
                                callback.onSuccess(response);
                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                final Request req = new Request(callback, productRequest, CallBackId.GET_PRODUCTS_ASYNC);
                evaluateError(error,req);
            }
        });
        // Queued with the default policy, whereas purchase and ticket calls go through
        // addWithCustomRetryPolicy.
        VolleyQueue.getInstance(ctx).add(customRequest);
    }

    /**
     * Requires a valid token. A null result means renewal is pending and the purchase will be
     * resubmitted through the BUY_PRODUCTS_ASYNC branch.
     */
    @Override
    public void buyProduct(final BuyProductRequest buyProductRequest, final ResultCallback<BuyProductResponse> callback) {
        Log.d(TAG, "[START] buyProductInBackground");
        final String accessToken = getAccessTokenOrRenew(callback, buyProductRequest, CallBackId.BUY_PRODUCTS_ASYNC);

        if (accessToken != null) {

            final String path = PATH + "/buyProduct";
            final CustomRequest<BuyProductRequest, BuyProductResponse> customRequest = new CustomRequest<>(path, BuyProductResponse.class,
                    accessToken, MOBILE_API_KEY, CognitoLocalDataHandler.getCognitoDeviceKey(ctx),
                    buyProductRequest, new Response.Listener<BuyProductResponse>() {
                @Override
                public void onResponse(final BuyProductResponse buyProductResponse) {
                    Log.d(TAG, "[SUCCESS] buyProductsInBackground");
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(buyProductResponse);
                        }
                    });
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {
                    final Request req = new Request(callback, buyProductRequest, CallBackId.BUY_PRODUCTS_ASYNC);
                    evaluateError(error, req);
                }
            });
            // Purchase calls use the custom retry policy defined in VolleyQueue instead of the
            // queue default.
            VolleyQueue.addWithCustomRetryPolicy(ctx, customRequest);
        }


    }

    /**
     * Same flow as buyProduct: the call is either queued now with a valid token or replayed by the
     * PREPARE_BUY_PRODUCTS_ASYNC branch after authentication.
     */
    @Override
    public void prepareBuyProduct(final PrepareBuyProductRequest preparebuyProductRequest, final ResultCallback<PrepareBuyProductResponse> callback) {
        Log.d(TAG, "[START] prepareBuyProductInBackground");
        final String accessToken = getAccessTokenOrRenew(callback, preparebuyProductRequest, CallBackId.PREPARE_BUY_PRODUCTS_ASYNC);

        if(accessToken != null) {

            final String path = PATH + "/prepareBuyProduct";
            final CustomRequest<PrepareBuyProductRequest, PrepareBuyProductResponse> customRequest = new CustomRequest<>(path, PrepareBuyProductResponse.class,
                    accessToken, MOBILE_API_KEY, CognitoLocalDataHandler.getCognitoDeviceKey(ctx),
                    preparebuyProductRequest, new Response.Listener<PrepareBuyProductResponse>() {
                @Override
                public void onResponse(final PrepareBuyProductResponse preparebuyProductResponse) {
                    Log.d(TAG, "[SUCCESS] prepareBuyProductsInBackground");
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(preparebuyProductResponse);
                        }
                    });
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {
                    final Request req = new Request(callback, preparebuyProductRequest, CallBackId.PREPARE_BUY_PRODUCTS_ASYNC);
                    evaluateError(error,req);
                }
            });
            VolleyQueue.addWithCustomRetryPolicy(ctx, customRequest);
        }

    }

    /**
     * Also needs a non-empty device key. The token check runs first, so renewal may start even
     * without a key. If the token is valid but the key is missing, the method returns and the
     * callback is never called.
     */
    @Override
    public void updateDevice(final UpdateDeviceRequest updateDeviceRequest, final ResultCallback<UpdateDeviceResponse> callback) {
        Log.d(TAG, "[START] updateDeviceInBackground");
        String deviceKey = CognitoLocalDataHandler.getCognitoDeviceKey(ctx);

        final String accessToken = getAccessTokenOrRenew(callback, updateDeviceRequest, CallBackId.UPDATE_DEVICE_DATA_ASYNC);

        if(accessToken != null && deviceKey != null && !deviceKey.isEmpty()) {
            final String path = PATH + "/updateDevice";
            final CustomRequest<UpdateDeviceRequest, UpdateDeviceResponse> customRequest = new CustomRequest<>(path, UpdateDeviceResponse.class,
                    accessToken, MOBILE_API_KEY, deviceKey,
                    updateDeviceRequest, new Response.Listener<UpdateDeviceResponse>() {
                @Override
                public void onResponse(final UpdateDeviceResponse updateDeviceResponse) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "[SUCCESS] updateDeviceInBackground");
                            callback.onSuccess(updateDeviceResponse);
                        }
                    });
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {
                    final Request req = new Request(callback, updateDeviceRequest, CallBackId.UPDATE_DEVICE_DATA_ASYNC);
                    evaluateError(error,req);
                }
            });
            VolleyQueue.getInstance(ctx).add(customRequest);
        }

    }

    /**
     * Same guest-or-authenticated pattern as getProducts: no stored token sends an anonymous
     * request, and an expired token defers the call.
     */
    @Override
    public void getShop(final GetShopsRequest shoprequest, final ResultCallback<GetShopsResponse> callback) {
        Log.d(TAG, "[START] getShopInBackground");
        String accessToken = null;
        final String path = PATH + "/getShops";

        if (isLoggedIn()){
            accessToken = getAccessTokenOrRenew(callback, shoprequest, CallBackId.GET_SHOPS_ASYNC);
            if (accessToken == null) return;
        }
        final CustomRequest<GetShopsRequest, GetShopsResponse> customRequest = new CustomRequest<>(path, GetShopsResponse.class, accessToken,
                MOBILE_API_KEY, CognitoLocalDataHandler.getCognitoDeviceKey(ctx), shoprequest,
                new Response.Listener<GetShopsResponse>() {
                    @Override
                    public void onResponse(final GetShopsResponse response) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "[SUCCESS] getShopInBackground");
                                callback.onSuccess(response);
                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                final Request req = new Request(callback, shoprequest, CallBackId.GET_SHOPS_ASYNC);
                evaluateError(error, req);
            }
        });
        VolleyQueue.getInstance(ctx).add(customRequest);
    }

    /**
     * Delegates to getShop; a deferred call is replayed through this method by the GET_SHOPS_ASYNC
     * branch.
     */
    @Override
    public void getShops(final GetShopsRequest request, final ResultCallback<GetShopsResponse> callback) {
        getShop(request, callback);
    }


    /**
     * Goes through doRequest with retryLogin true, so a forbidden response is retried once before
     * logout.
     */
    @Override
    public void updateUserData(final UpdateUserDataRequest request, final ResultCallback<UpdateUserDataResponse> callback) {
        doRequest(request, callback, UpdateUserDataRequest.class,  UpdateUserDataResponse.class, PATH + "/updateUserData", true);
    }

    @Override
    public void cancelEntitlement(final CancelEntitlementRequest request, final ResultCallback<CancelEntitlementResponse> callback) {
        doRequest(request, callback, CancelEntitlementRequest.class,  CancelEntitlementResponse.class, PATH + "/cancelEntitlement", true);
    }

    /**
     * Requires login and sends no body; a deferred call is replayed by the GET_KIOSK_USER branch.
     */
    @Override
    public void getKioskUserData(final ResultCallback<GetKioskUserResponse> callback) {
        Log.d(TAG, "[START] getKioskUserDataInBackground");
        String accessToken = null;

        accessToken = getAccessTokenOrRenew(callback, null, CallBackId.GET_KIOSK_USER);
        if(accessToken == null) {
            return;
        }

        final String path = PATH + "/getKioskUserData";
        final CustomRequest<Object, GetKioskUserResponse> customRequest = new CustomRequest<>(path, GetKioskUserResponse.class, accessToken,
                MOBILE_API_KEY, CognitoLocalDataHandler.getCognitoDeviceKey(ctx), null,
                new Response.Listener<GetKioskUserResponse>() {
                    @Override
                    public void onResponse(final GetKioskUserResponse response) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "[SUCCESS] getKioskUserDataInBackground");
                                callback.onSuccess(response);
                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                final Request req = new Request(callback, null, CallBackId.GET_KIOSK_USER);
                evaluateError(error, req);
            }
        });
        VolleyQueue.getInstance(ctx).add(customRequest);

    }

    /**
     * Generic path for calls without a CallBackId. The Runnable builds and queues the request; it
     * runs at once when a token with a future expiry is stored, and otherwise only after
     * isAuthenticated succeeds. A forbidden response with retryLogin true calls doRequest again
     * with false, which repeats the expiry check. So a call makes at most two forbidden attempts
     * before logout.
     */
    private <T1, T2> void doRequest(final T1 request, final ResultCallback<T2> callback, final Class<T1> requestType,  final Class<T2> responseType, final String url, final boolean retryLogin) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "[START] " + url);
                // Read inside run rather than before it, so a token stored by the authentication
                // step is the one sent.
                final String accessToken = CognitoLocalDataHandler.getCognitoAccessToken(ctx);
                CustomRequest<T1, T2> customRequest = new CustomRequest<>(url, responseType, accessToken,
                        MOBILE_API_KEY, CognitoLocalDataHandler.getCognitoDeviceKey(ctx), request,
                        new Response.Listener<T2>() {
                            @Override
                            public void onResponse(final T2 response) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d(TAG, "[SUCCESS] " + url);
                                        callback.onSuccess(response);
                                    }
                                });
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        String errorMessage = VolleyErrorHelper.getMessage(error, ctx);
                        Log.d(TAG, "[ERROR] " + url + ": " + errorMessage);
                        // Trace: the first "Access Forbidden" recurses with retryLogin false; if
                        // the second attempt is also forbidden, the logout broadcast goes out and
                        // the error reaches the callback once.
                        if (errorMessage.equals("Access Forbidden")) {
                            if (retryLogin) {
                                doRequest(request, callback , requestType, responseType, url, false);
                            } else {
                                ctx.sendBroadcast(new Intent("com.fenmetix.app.logout"));
                                callback.onError(new Exception(errorMessage));
                            }
                        } else if (errorMessage.equals("Device Unknown")) {
                            ctx.sendBroadcast(new Intent("com.fenmetix.app.logout"));
                            callback.onError(new Exception(errorMessage));
                        } else {
                            callback.onError(new Exception(errorMessage));
                        }
                    }
                });
                VolleyQueue.getInstance(ctx).add(customRequest);
            }
        };
        // Stays null when no token or an empty expiry is stored, which sends the call into the
        // authentication branch below.
        Long expiresAt = null;
        if (CognitoLocalDataHandler.getCognitoAccessToken(ctx)!=null
                && !CognitoLocalDataHandler.getCognitoAccessTokenExpirationDate(ctx).isEmpty()) {
            expiresAt = Long.parseLong(CognitoLocalDataHandler.getCognitoAccessTokenExpirationDate(ctx));
        }
        // Strictly greater, matching the <= expiry test in getAccessTokenOrRenew.
        if (expiresAt != null && expiresAt > System.currentTimeMillis()) {
            call.run();
        } else {
            final String userId = CognitoLocalDataHandler.getCognitoUserName(ctx);
            IsAuthenticatedRequest authenticatedRequest = new IsAuthenticatedRequest().withUserId(userId);
            AccessFactory.getInstance(ctx).isAuthenticated(authenticatedRequest, new ResultCallback<IsAuthenticatedResponse>() {
                @Override
                public void onSuccess(IsAuthenticatedResponse isAuthenticatedResponse) {
                    Log.d(TAG, "[SUCCESS] renewAccessTokenAndRedoCall");
                    call.run();
                }

                @Override
                public void onError(Exception exception) {
                    Log.d(TAG, "[ERROR] renewAccessTokenAndRedoCall: " + exception.toString());
                    // Here a failed authentication only reports the error and does not broadcast
                    // logout, unlike renewAccessTokenAndRedoCall.
                    callback.onError(exception);
                }
            });
        }
    }

    @Override
    public void unsubscribe(final UnsubscribeRequest unsubscribeRequest, final ResultCallback<UnsubscribeResponse> callback) {
        Log.d(TAG, "[START] unsubscribe");
        final String accessToken = getAccessTokenOrRenew(callback, unsubscribeRequest, CallBackId.UNSUBSCRIBE);

        if (accessToken != null) {
            final String path = PATH + "/unsubscribe";

            final CustomRequest<UnsubscribeRequest, UnsubscribeResponse> customRequest = new CustomRequest<>(path, UnsubscribeResponse.class,
                    accessToken, MOBILE_API_KEY, CognitoLocalDataHandler.getCognitoDeviceKey(ctx),
                    unsubscribeRequest, new Response.Listener<UnsubscribeResponse>() {
                @Override
                public void onResponse(final UnsubscribeResponse unsubscribeResponse) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "[SUCCESS] unsubscribe");
                            callback.onSuccess(unsubscribeResponse);
                        }
                    });
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {
                    final Request req = new Request(callback, unsubscribeRequest, CallBackId.UNSUBSCRIBE);
                    evaluateError(error,req);
                }
            });
            VolleyQueue.getInstance(ctx).add(customRequest);
        }
    }

    @Override
    public void getHistory(final GetHistoryRequest historyRequest, final ResultCallback<GetHistoryResponse> callback) {
        Log.d(TAG, "[START] getHistoryInBackground");
        final String accessToken = getAccessTokenOrRenew(callback, historyRequest, CallBackId.GET_HISTORY_ASYNC);

        if (accessToken != null) {
            final String path = PATH + "/getHistory";

            final CustomRequest<GetHistoryRequest, GetHistoryResponse> customRequest = new CustomRequest<>(path, GetHistoryResponse.class,
                    accessToken, MOBILE_API_KEY, CognitoLocalDataHandler.getCognitoDeviceKey(ctx),
                    historyRequest, new Response.Listener<GetHistoryResponse>() {
                @Override
                public void onResponse(final GetHistoryResponse getHistoryResponse) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "[SUCCESS] getHistoryInBackground");
                            callback.onSuccess(getHistoryResponse);
                        }
                    });
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {
                    final Request req = new Request(callback, historyRequest, CallBackId.GET_HISTORY_ASYNC);
                    evaluateError(error, req);
                }
            });
            VolleyQueue.getInstance(ctx).add(customRequest);
        }
    }

    @Override
    public void updateAreaCount(final UpdateAreaCountRequest request, final ResultCallback<UpdateAreaCountResponse> callback) {
        doRequest(request, callback, UpdateAreaCountRequest.class,  UpdateAreaCountResponse.class, PATH + "/updateAreaCount", true);
    }

    @Override
    public void forwardTicket(final ForwardTicketRequest request, final ResultCallback<ForwardTicketResponse> callback) {
        doRequest(request, callback, ForwardTicketRequest.class,  ForwardTicketResponse.class, PATH + "/forwardTicket", true);
    }

    @Override
    public void getForwardedTickets(final ResultCallback<GetForwardedTicketResponse> callback) {
        final GetForwardedTicketRequest request = new GetForwardedTicketRequest();
        doRequest(request, callback, GetForwardedTicketRequest.class,  GetForwardedTicketResponse.class, PATH + "/getForwardedTickets", true);
    }

    @Override
    public void confirmFoward(final ConfirmForwardedTicketRequest request, final ResultCallback<ConfirmForwardedTicketResponse> callback) {
        doRequest(request, callback, ConfirmForwardedTicketRequest.class,  ConfirmForwardedTicketResponse.class, PATH + "/confirmForwardedTicket", true);
    }

    @Override
    public void cancelForward(final CancelForwardingRequest request, final ResultCallback<CancelForwardingResponse> callback) {
        doRequest(request, callback, CancelForwardingRequest.class,  CancelForwardingResponse.class, PATH + "/cancelForwarding", true);
    }

    @Override
    public void getAppConfig(final ResultCallback<AppConfigResponse> callback) {
        final AppConfigRequest request =  new AppConfigRequest();
        doRequest(request, callback, AppConfigRequest.class,  AppConfigResponse.class, PATH + "/getAppConfig", true);
    }

    @Override
    public void addFeratelCard(final AddFeratelCardRequest request, final ResultCallback<AddFeratelCardResponse> callback) {
        doRequest(request, callback, AddFeratelCardRequest.class,  AddFeratelCardResponse.class, PATH + "/addFeratelCard", true);
    }

    @Override
    public void getMobileTerminals(final ResultCallback<GetMobileTerminalsResponse> callback) {
        Log.d(TAG, "[START] getMobileTerminals");
        String accessToken = null;

        accessToken = getAccessTokenOrRenew(callback, null, CallBackId.GET_MOBILE_TERMINAL);
        if(accessToken == null) {
            return;
        }

        final String path = PATH + "/getMobileTerminals";


        final CustomRequest<Object, GetMobileTerminalsResponse> customRequest = new CustomRequest<>(path, GetMobileTerminalsResponse.class,
                accessToken,
                MOBILE_API_KEY, CognitoLocalDataHandler.getCognitoDeviceKey(ctx), null,
                new Response.Listener<GetMobileTerminalsResponse>() {
                    @Override
                    public void onResponse(final GetMobileTerminalsResponse response) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "[SUCCESS] getMobileTerminals");
                                callback.onSuccess(response);
                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                final Request req = new Request(callback, null, CallBackId.GET_MOBILE_TERMINAL);
                evaluateError(error, req);
            }
        });
        VolleyQueue.getInstance(ctx).add(customRequest);

    }

    @Override
    public void selectMobileTerminal(final SelectMobileTerminalRequest request, final ResultCallback<SelectMobileTerminalResponse> callback) {
        doRequest(request, callback, SelectMobileTerminalRequest.class,  SelectMobileTerminalResponse.class, PATH + "/selectMobileTerminal", true);
    }

    @Override
    public void logout() {
        ResultCallback<LogoutResponse> callback = new  ResultCallback<LogoutResponse>() {
            @Override
            public void onSuccess(LogoutResponse value) {

            }

            @Override
            public void onError(Exception exception) {

            }
        };
        doRequest(null, callback, null,  LogoutResponse.class, PATH + "/logout", true);
    }

}
