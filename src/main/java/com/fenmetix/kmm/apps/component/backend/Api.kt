/*
 * Declares the backend operations the app can call and the result type they share. Every call
 * suspends and, apart from logout, returns a Result: Success carrying the decoded reply, or one of
 * three Fail kinds. Api extends GetTicketApi, so getTicket belongs to the same contract while a
 * consumer can still depend on ticket fetching alone.
 */
package com.fenmetix.kmm.apps.component.backend

import com.fenmetix.kmm.system.messages.backend.AddFeratelCardRequest
import com.fenmetix.kmm.system.messages.backend.AddFeratelCardResponse
import com.fenmetix.kmm.system.messages.backend.AppConfigResponse
import com.fenmetix.kmm.system.messages.backend.AppFeedbackRequest
import com.fenmetix.kmm.system.messages.backend.AppFeedbackResponse
import com.fenmetix.kmm.system.messages.backend.BuyProductRequest
import com.fenmetix.kmm.system.messages.backend.BuyProductResponse
import com.fenmetix.kmm.system.messages.backend.CancelEntitlementRequest
import com.fenmetix.kmm.system.messages.backend.CancelEntitlementResponse
import com.fenmetix.kmm.system.messages.backend.CancelForwardingRequest
import com.fenmetix.kmm.system.messages.backend.CancelForwardingResponse
import com.fenmetix.kmm.system.messages.backend.CheckCloudEntitlementsRequest
import com.fenmetix.kmm.system.messages.backend.CheckCloudEntitlementsResponse
import com.fenmetix.kmm.system.messages.backend.ConfirmForwardedTicketRequest
import com.fenmetix.kmm.system.messages.backend.ConfirmForwardedTicketResponse
import com.fenmetix.kmm.system.messages.backend.ForwardTicketRequest
import com.fenmetix.kmm.system.messages.backend.ForwardTicketResponse
import com.fenmetix.kmm.system.messages.backend.GetForwardedTicketResponse
import com.fenmetix.kmm.system.messages.backend.GetTelvovexConfigResponse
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

interface Api : GetTicketApi {
    /**
     * The out variance makes Result covariant, so a Result<Nothing> fits wherever any Result<T> is
     * expected.
     */
    sealed class Result<out T> {
        /**
         * T is bounded by Any, so a Success never carries a null response.
         */
        data class Success<out T : Any>(val response: T) : Result<T>()
        /**
         * Fail is sealed and extends Result<Nothing>, so one failure value serves every call, and
         * a when over its three kinds can be exhaustive.
         */
        sealed class Fail : Result<Nothing>() {
            /**
             * HttpCalls returns this for a SocketException or any subclass of it, and for an
             * UnknownHostException.
             */
            object NoInternet : Fail()
            /**
             * HttpCalls returns this for a connect timeout, and also when the server flags that an
             * app update is required.
             */
            object ServiceNotAvailable : Fail()
            /**
             * The cause defaults to null. HttpCalls puts authentication failures here (a fixed
             * "Authentication Error" exception), as well as unhandled HTTP statuses and decoding
             * errors.
             */
            data class Unknown(val cause: Throwable? = null) : Fail()
        }
    }

    suspend fun updateDevice(request: UpdateDeviceRequest): Result<UpdateDeviceResponse>
    /**
     * In HttpCalls this works without a login and sends no auth headers in that case.
     */
    suspend fun getShops(request: GetShopsRequest): Result<GetShopsResponse>
    suspend fun updateUserData(request: UpdateUserDataRequest): Result<UpdateUserDataResponse>
    /**
     * Returns nothing, so the caller never learns whether the server accepted the logout.
     */
    suspend fun logout()
    suspend fun getProducts(request: GetProductsRequest): Result<GetProductsResponse>
    suspend fun prepareBuyProduct(request: PrepareBuyProductRequest): Result<PrepareBuyProductResponse>
    suspend fun buyProduct(request: BuyProductRequest): Result<BuyProductResponse>
    /**
     * Takes no request, so HttpCalls sends it as a GET.
     */
    suspend fun getKioskUserData(): Result<GetKioskUserResponse>
    suspend fun unsubscribe(request: UnsubscribeRequest): Result<UnsubscribeResponse>
    suspend fun getHistory(request: GetHistoryRequest): Result<GetHistoryResponse>
    suspend fun updateAreaCount(request: UpdateAreaCountRequest): Result<UpdateAreaCountResponse>
    suspend fun forwardTicket(request: ForwardTicketRequest): Result<ForwardTicketResponse>
    /**
     * HttpCalls still sends an empty request object here, which makes it a POST.
     */
    suspend fun getForwardedTickets(): Result<GetForwardedTicketResponse>
    suspend fun confirmFoward(request: ConfirmForwardedTicketRequest): Result<ConfirmForwardedTicketResponse>
    suspend fun cancelForward(request: CancelForwardingRequest): Result<CancelForwardingResponse>
    suspend fun addFeratelCard(request: AddFeratelCardRequest): Result<AddFeratelCardResponse>
    /**
     * In HttpCalls this works without a login; only a rejected token stops it.
     */
    suspend fun getAppConfig(): Result<AppConfigResponse>
    suspend fun getMobileTerminals(): Result<GetMobileTerminalsResponse>
    suspend fun selectMobileTerminal(request: SelectMobileTerminalRequest): Result<SelectMobileTerminalResponse>
    suspend fun cancelEntitlement(request: CancelEntitlementRequest): Result<CancelEntitlementResponse>
    suspend fun addAppFeedback(request: AppFeedbackRequest): Result<AppFeedbackResponse>
    /**
     * Takes no request, so HttpCalls issues a GET, and it requires a login.
     */
    suspend fun getTelvovexConfig(): Result<GetTelvovexConfigResponse>
    suspend fun checkCloudEntitelments(request: CheckCloudEntitlementsRequest): Result<CheckCloudEntitlementsResponse>
}
