/*
 * Adapts the callback-style ShopClientAsync interface to the suspend-based KMM Api. Each shop
 * operation wraps its Api call in a lambda and hands it to doKmmCall. doKmmCall runs the lambda in
 * a coroutine on one shared MainScope and turns the returned Api.Result into onSuccess or onError
 * on the given callback. Every public method returns before the backend answers, and callbacks
 * fire later on the main dispatcher. getShop reuses getShops, logout sends its call without
 * reporting back, and getTicket throws instead of reaching the Api.
 */
package com.fenmetix.client.backend

import com.fenmetix.core.sdk.common.ResultCallback
import com.fenmetix.core.sdk.common.model.Ticket
import com.fenmetix.kmm.apps.component.backend.Api
import com.fenmetix.kmm.system.domain.UserCategory
import com.fenmetix.kmm.system.messages.backend.AddFeratelCardRequest
import com.fenmetix.kmm.system.messages.backend.AddFeratelCardResponse
import com.fenmetix.kmm.system.messages.backend.AppConfigResponse
import com.fenmetix.kmm.system.messages.backend.BuyProductRequest
import com.fenmetix.kmm.system.messages.backend.BuyProductResponse
import com.fenmetix.kmm.system.messages.backend.CancelEntitlementRequest
import com.fenmetix.kmm.system.messages.backend.CancelEntitlementResponse
import com.fenmetix.kmm.system.messages.backend.CancelForwardingRequest
import com.fenmetix.kmm.system.messages.backend.CancelForwardingResponse
import com.fenmetix.kmm.system.messages.backend.ConfirmForwardedTicketRequest
import com.fenmetix.kmm.system.messages.backend.ConfirmForwardedTicketResponse
import com.fenmetix.kmm.system.messages.backend.ForwardTicketRequest
import com.fenmetix.kmm.system.messages.backend.ForwardTicketResponse
import com.fenmetix.kmm.system.messages.backend.GetForwardedTicketResponse
import com.fenmetix.kmm.system.messages.backend.GetHistoryRequest
import com.fenmetix.kmm.system.messages.backend.GetHistoryResponse
import com.fenmetix.kmm.system.messages.backend.GetKioskUserResponse
import com.fenmetix.kmm.system.messages.backend.GetMobileTerminalsResponse
import com.fenmetix.kmm.system.messages.backend.GetProductsRequest
import com.fenmetix.kmm.system.messages.backend.GetProductsResponse
import com.fenmetix.kmm.system.messages.backend.GetShopsRequest
import com.fenmetix.kmm.system.messages.backend.GetShopsResponse
import com.fenmetix.kmm.system.messages.backend.PrepareBuyProductRequest
import com.fenmetix.kmm.system.messages.backend.PrepareBuyProductResponse
import com.fenmetix.kmm.system.messages.backend.SelectMobileTerminalRequest
import com.fenmetix.kmm.system.messages.backend.SelectMobileTerminalResponse
import com.fenmetix.kmm.system.messages.backend.UnsubscribeRequest
import com.fenmetix.kmm.system.messages.backend.UnsubscribeResponse
import com.fenmetix.kmm.system.messages.backend.UpdateAreaCountRequest
import com.fenmetix.kmm.system.messages.backend.UpdateAreaCountResponse
import com.fenmetix.kmm.system.messages.backend.UpdateDeviceRequest
import com.fenmetix.kmm.system.messages.backend.UpdateDeviceResponse
import com.fenmetix.kmm.system.messages.backend.UpdateUserDataRequest
import com.fenmetix.kmm.system.messages.backend.UpdateUserDataResponse
import com.fenmetix.shop.ShopClientAsync

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Implements the shop client on top of the KMM backend [Api], reporting each result to a [ResultCallback].
 */
class BackendMigrationFacade(private val kmmApi: Api): ShopClientAsync {
    /**
     * One scope is shared by every call made through this instance. MainScope combines a
     * SupervisorJob with Dispatchers.Main, so launched calls run side by side and their callbacks
     * are invoked on the main thread.
     */
    private val scope = MainScope()

    /**
     * Not supported anymore; always throws.
     */
    override fun getTicket(
        accessToken: String?,
        userCategory: UserCategory?,
        callback: ResultCallback<Ticket>?
    ) {
        // error throws IllegalStateException at once, so the callback is never invoked and the
        // caller sees the exception synchronously.
        error("Should not be called anymore!")
    }

    /**
     * Returns immediately, and the GetShopsResponse or error reaches the callback once the
     * coroutine finishes.
     */
    override fun getShops(shopsRequest: GetShopsRequest, callback: ResultCallback<GetShopsResponse>?) {
        doKmmCall(callback) { kmmApi.getShops(shopsRequest) }
    }

    /**
     * Launches kmmCall with kmmApi as its receiver and routes the result to callback. The call
     * runs even when callback is null, and then its outcome is simply dropped. Every callback gets
     * exactly one of onSuccess or onError when the Api returns one of the four matched Result
     * kinds.
     */
    private fun <R> doKmmCall(
        callback: ResultCallback<R>?,
        kmmCall: suspend Api.() -> Api.Result<R>
    ) {
        scope.launch {
            // The Api.Result is matched by kind. Success is cast to the caller's R, and each
            // failure kind becomes an Exception passed to onError.
            when (val result = kmmCall(kmmApi)) {
                is Api.Result.Success -> callback?.onSuccess(result.response as R)
                // NoInternet and ServiceNotAvailable are matched by equality and carry no cause.
                // Their exception message is the variant name, so callers can only tell them apart
                // by that message. For example, a lost connection reaches onError as
                // Exception("NoInternet").
                Api.Result.Fail.NoInternet -> callback?.onError(Exception("NoInternet"))
                // Like NoInternet, this yields an Exception whose message is only the variant
                // name.
                Api.Result.Fail.ServiceNotAvailable -> callback?.onError(Exception("ServiceNotAvailable"))
                is Api.Result.Fail.Unknown -> callback?.onError(Exception(result.cause))
            }
        }
    }

    /**
     * Same asynchronous pattern as getShops: the request goes unchanged to the Api, and the
     * callback receives the typed response.
     */
    override fun getProducts(
        productRequest: GetProductsRequest,
        callback: ResultCallback<GetProductsResponse>?
    ) {
        doKmmCall(callback) { kmmApi.getProducts(productRequest) }
    }

    /**
     * The request is passed on as is; nothing is checked or changed before the Api call.
     */
    override fun buyProduct(
        buyProductRequest: BuyProductRequest,
        callback: ResultCallback<BuyProductResponse>?
    ) {
        doKmmCall(callback) { kmmApi.buyProduct(buyProductRequest) }
    }

    /**
     * Runs independently of buyProduct; any ordering between prepare and buy is left to the
     * caller.
     */
    override fun prepareBuyProduct(
        prepareBuyProductRequest: PrepareBuyProductRequest,
        callback: ResultCallback<PrepareBuyProductResponse>?
    ) {
        doKmmCall(callback) { kmmApi.prepareBuyProduct(prepareBuyProductRequest) }
    }

    /**
     * The Api receives the same UpdateDeviceRequest object under the parameter name
     * updateDeviceDataRequest.
     */
    override fun updateDevice(
        updateDeviceDataRequest: UpdateDeviceRequest,
        callback: ResultCallback<UpdateDeviceResponse>?
    ) {
        doKmmCall(callback) { kmmApi.updateDevice(updateDeviceDataRequest) }
    }

    /**
     * Takes the same GetShopsRequest type and delegates to getShops, so both methods send the same
     * Api call and give the same callback results.
     */
    override fun getShop(shopRequest: GetShopsRequest, callback: ResultCallback<GetShopsResponse>?) {
        getShops(shopRequest, callback)
    }

    override fun updateUserData(
        updateUserDataRequest: UpdateUserDataRequest,
        callback: ResultCallback<UpdateUserDataResponse>?
    ) {
        doKmmCall(callback) { kmmApi.updateUserData(updateUserDataRequest) }
    }

    /**
     * Takes no request; the Api call gets no arguments from this method.
     */
    override fun getKioskUserData(callback: ResultCallback<GetKioskUserResponse>?) {
        doKmmCall(callback) { kmmApi.getKioskUserData() }
    }

    override fun cancelEntitlement(
        cancelEntitlementRequest: CancelEntitlementRequest,
        callback: ResultCallback<CancelEntitlementResponse>?
    ) {
        doKmmCall(callback) { kmmApi.cancelEntitlement(cancelEntitlementRequest) }
    }

    override fun unsubscribe(
        unsubscribeRequest: UnsubscribeRequest,
        callback: ResultCallback<UnsubscribeResponse>?
    ) {
        doKmmCall(callback) { kmmApi.unsubscribe(unsubscribeRequest) }
    }

    override fun getHistory(
        historyRequest: GetHistoryRequest,
        callback: ResultCallback<GetHistoryResponse>?
    ) {
        doKmmCall(callback) { kmmApi.getHistory(historyRequest) }
    }

    override fun updateAreaCount(
        updateAreaCountRequest: UpdateAreaCountRequest,
        callback: ResultCallback<UpdateAreaCountResponse>?
    ) {
        doKmmCall(callback) { kmmApi.updateAreaCount(updateAreaCountRequest) }
    }

    override fun forwardTicket(
        forwardTicketRequest: ForwardTicketRequest,
        callback: ResultCallback<ForwardTicketResponse>?
    ) {
        doKmmCall(callback) { kmmApi.forwardTicket(forwardTicketRequest) }
    }

    /**
     * Takes no request; the full GetForwardedTicketResponse comes back through the callback.
     */
    override fun getForwardedTickets(callback: ResultCallback<GetForwardedTicketResponse>?) {
        doKmmCall(callback) { kmmApi.getForwardedTickets() }
    }

    /**
     * Here the callback parameter is non-null, unlike most methods above, but it goes through the
     * same nullable-accepting doKmmCall.
     */
    override fun confirmFoward(
        request: ConfirmForwardedTicketRequest,
        callback: ResultCallback<ConfirmForwardedTicketResponse>
    ) {
        doKmmCall(callback) { kmmApi.confirmFoward(request) }
    }

    /**
     * The callback is non-null, and failures arrive as onError like everywhere else.
     */
    override fun cancelForward(
        request: CancelForwardingRequest,
        callback: ResultCallback<CancelForwardingResponse>
    ) {
        doKmmCall(callback) { kmmApi.cancelForward(request) }
    }

    /**
     * The callback is non-null, and the config comes back asynchronously on the main dispatcher.
     */
    override fun getAppConfig(callback: ResultCallback<AppConfigResponse>) {
        doKmmCall(callback) { kmmApi.getAppConfig() }
    }

    override fun addFeratelCard(
        request: AddFeratelCardRequest,
        callback: ResultCallback<AddFeratelCardResponse>
    ) {
        doKmmCall(callback) { kmmApi.addFeratelCard(request) }
    }

    override fun getMobileTerminals(callback: ResultCallback<GetMobileTerminalsResponse>) {
        doKmmCall(callback) { kmmApi.getMobileTerminals() }
    }

    /**
     * The callback is nullable here, so a selection can be sent without listening for its outcome.
     */
    override fun selectMobileTerminal(
        request: SelectMobileTerminalRequest,
        callback: ResultCallback<SelectMobileTerminalResponse>?
    ) {
        doKmmCall(callback) { kmmApi.selectMobileTerminal(request) }
    }

    /**
     * Unlike the other operations, logout takes no callback and ignores whatever the Api returns.
     * Callers cannot learn whether it succeeded, and it returns before the call has run.
     */
    override fun logout() {
        scope.launch {
            kmmApi.logout()
        }
    }
}
