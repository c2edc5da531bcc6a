/*
 * Declares the asynchronous operations a shop client offers, grouped into system and session
 * calls, shop and catalogue lookups, checkout, and ticket forwarding. Apart from logout, every
 * method returns void and reports its outcome through a ResultCallback typed with the matching
 * response class. Callers therefore receive results later, through the callback, not from the call
 * itself. Most methods take one request object plus the callback, while a few take only the
 * callback.
 */
package com.fenmetix.shop;

import com.fenmetix.core.sdk.common.ResultCallback;
import com.fenmetix.core.sdk.common.model.Ticket;
import com.fenmetix.kmm.system.domain.UserCategory;
import com.fenmetix.kmm.system.messages.backend.AddFeratelCardRequest;
import com.fenmetix.kmm.system.messages.backend.AddFeratelCardResponse;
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
import com.fenmetix.kmm.system.messages.backend.GetForwardedTicketResponse;
import com.fenmetix.kmm.system.messages.backend.GetHistoryRequest;
import com.fenmetix.kmm.system.messages.backend.GetHistoryResponse;
import com.fenmetix.kmm.system.messages.backend.GetKioskUserResponse;
import com.fenmetix.kmm.system.messages.backend.GetMobileTerminalsResponse;
import com.fenmetix.kmm.system.messages.backend.GetProductsRequest;
import com.fenmetix.kmm.system.messages.backend.GetProductsResponse;
import com.fenmetix.kmm.system.messages.backend.GetShopsRequest;
import com.fenmetix.kmm.system.messages.backend.GetShopsResponse;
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

public interface ShopClientAsync {
    //SYSTEM
    void logout();

    /**
     * Like getKioskUserData, getMobileTerminals and getForwardedTickets, this call takes no
     * request object, so the caller supplies no input beyond the callback.
     */
    void getAppConfig(ResultCallback<AppConfigResponse> callback);

    /**
     * Provides the Api with updated device data.
     *
     * @param updateUserDeviceDataRequest request object
     * @param updateUserDeviceDataResultCallback callback for the request result
     */
    void updateDevice(UpdateDeviceRequest updateUserDeviceDataRequest, ResultCallback<UpdateDeviceResponse> updateUserDeviceDataResultCallback);
    void getKioskUserData(ResultCallback<GetKioskUserResponse> getKioskUserResultCallback);
    void updateUserData(UpdateUserDataRequest updateUserDeviceDataRequest, ResultCallback<UpdateUserDataResponse> updateUserDeviceDataResultCallback);
    void addFeratelCard(AddFeratelCardRequest addFeratelCardRequest, ResultCallback<AddFeratelCardResponse> cardResultResultCallback);

    //Shop
    void getShops(GetShopsRequest getShopsRequest, ResultCallback<GetShopsResponse> getShopsResultCallback);
    /**
     * Uses the same GetShopsRequest and GetShopsResponse types as getShops, so the single-shop
     * result arrives in the same response type as the plural call and is read the same way.
     */
    void getShop(GetShopsRequest getShopRequest, ResultCallback<GetShopsResponse> getShopResultCallback);
    void getProducts(GetProductsRequest getProductsRequest, ResultCallback<GetProductsResponse> getProductsResultCallback);
    /**
     * Unlike the other lookups, this takes a plain id string and a UserCategory instead of a
     * request object. Its callback receives the Ticket model itself rather than a response
     * wrapper.
     */
    void getTicket(String id, UserCategory category, ResultCallback<Ticket> getTicketResultCallback);
    void getMobileTerminals(ResultCallback<GetMobileTerminalsResponse> mobileTerminalsResponse);
    /**
     * The first parameter is the request and the second is the result callback, even though both
     * are named payment.
     */
    void selectMobileTerminal(SelectMobileTerminalRequest payment, ResultCallback<SelectMobileTerminalResponse> payment1);
    void updateAreaCount(UpdateAreaCountRequest areaCountRequest, ResultCallback<UpdateAreaCountResponse> updateAreaCountResponse);
    void getHistory(GetHistoryRequest history, ResultCallback<GetHistoryResponse> historyList);

    //CHECKOUT
    void prepareBuyProduct(PrepareBuyProductRequest buy, ResultCallback<PrepareBuyProductResponse> callback);
    /**
     * Checkout is split into prepareBuyProduct and buyProduct, each with its own request and
     * response types, and nothing in this interface enforces an order between them.
     */
    void buyProduct(BuyProductRequest buy, ResultCallback<BuyProductResponse> callback);
    void unsubscribe(UnsubscribeRequest unsubscribe, ResultCallback<UnsubscribeResponse> unsubscribeResultCallback);
    /**
     * Cancelling an entitlement and unsubscribing are separate operations with distinct request
     * and response types.
     */
    void cancelEntitlement(CancelEntitlementRequest cancel, ResultCallback<CancelEntitlementResponse> cancelResultCallback);

    //FORWARD
    void forwardTicket(ForwardTicketRequest forward, ResultCallback<ForwardTicketResponse> forwardResponse);
    /**
     * Together with forwardTicket, cancelForward and getForwardedTickets, this forms the
     * forwarding group, and each of these methods reports through its own response type.
     */
    void confirmFoward(ConfirmForwardedTicketRequest forward, ResultCallback<ConfirmForwardedTicketResponse> forwardResponse);
    void cancelForward(CancelForwardingRequest forward, ResultCallback<CancelForwardingResponse> forwardResponse);
    void getForwardedTickets(ResultCallback<GetForwardedTicketResponse> forwardedTicketResponse);


}
