/*
 * Adapts the asynchronous shop client's area-count update call to the HeadcountBackend callback
 * interface. Each public request builds an UpdateAreaCountRequest and passes it through
 * sendUpdateRequest, which wraps the two lambdas in a ResultCallback. Responses are mapped to
 * HeadcountResult Success, Fail or Error. The mutable manualActivationResourceId is read each time
 * a request is built, so changing it affects only requests made afterwards.
 */
package com.fenmetix.client.backend

import com.fenmetix.client.logic.ContactDetails
import com.fenmetix.client.logic.HeadcountBackend
import com.fenmetix.client.logic.HeadcountCallback
import com.fenmetix.client.logic.HeadcountResult
import com.fenmetix.core.sdk.common.ResultCallback
import com.fenmetix.kmm.system.messages.backend.UpdateAreaCountRequest
import com.fenmetix.kmm.system.messages.backend.UpdateAreaCountResponse
import com.fenmetix.shop.ShopClientAsync
import kotlinx.coroutines.suspendCancellableCoroutine

class AndroidHeadcountBackend constructor(
    private val backend: ShopClientAsync, var manualActivationResourceId: String? = null
) : HeadcountBackend {

    override fun requestCount(callback: HeadcountCallback) {
        // A status query has no accept or reject outcome, so any response becomes Success with the
        // returned count and availability.
        sendUpdateRequest(UpdateAreaCountRequest.statusRequest(manualActivationResourceId), onSuccess = { response ->
            callback.onResult(HeadcountResult.Success(response.areaCount, response.areaAvailability))
        }, onError = { error ->
            callback.onResult(HeadcountResult.Error(error))
        })
    }

    override fun requestIncrease(contactDetails: ContactDetails?, callback: HeadcountCallback) {
        // Null contact details send a null property map. A rejected increase still reports the
        // current count through Fail.
        sendUpdateRequest(UpdateAreaCountRequest.increaseRequest(manualActivationResourceId, contactDetails?.toPropertyMap()), onSuccess = { response ->
            if (response.successful) callback.onResult(HeadcountResult.Success(response.areaCount, response.areaAvailability)) else
                callback.onResult(HeadcountResult.Fail(response.areaCount, response.areaAvailability))
        }, onError = { error ->
            callback.onResult(HeadcountResult.Error(error))
        })
    }

    override fun requestDecrease(callback: HeadcountCallback) {
        sendUpdateRequest(UpdateAreaCountRequest.decreaseRequest(manualActivationResourceId), onSuccess = { response ->
            if (response.successful) callback.onResult(HeadcountResult.Success(response.areaCount, response.areaAvailability)) else
                callback.onResult(HeadcountResult.Fail(response.areaCount, response.areaAvailability))
        }, onError = { error ->
            callback.onResult(HeadcountResult.Error(error))
        })
    }

    /**
     * Suspends until the client answers and resumes with the response's successful flag. An error
     * also resumes with false and the exception is dropped, so callers see the same value for a
     * rejection and a failed call.
     */
    suspend fun requestIncrease(serviceId: Int): Boolean = suspendCancellableCoroutine { continuation ->
        sendUpdateRequest(UpdateAreaCountRequest.increaseRequest(serviceId), onSuccess = { response ->
            continuation.resume(response.successful, null)
        }, onError = { error ->
            continuation.resume(false, null)
        })
    }

    /**
     * onError defaults to a no-op, but every caller in this class passes one.
     */
    private fun sendUpdateRequest(
        request: UpdateAreaCountRequest, onSuccess: (UpdateAreaCountResponse) -> Unit, onError: (Exception) -> Unit = {}
    ) {
        backend.updateAreaCount(request, object : ResultCallback<UpdateAreaCountResponse> {
            override fun onSuccess(result: UpdateAreaCountResponse) {
                onSuccess(result)
            }

            override fun onError(exception: Exception) {
                onError(exception)
            }
        })
    }
}
