/*
 * Answers user-data queries through the Api's updateUserData call: an empty request asks whether
 * the payment method may be deleted, and a request carrying the create-ephemeral-payment-key
 * action yields a PaymentKey.
 */
package com.fenmetix.kmm.apps.component.service.userdata

import com.fenmetix.kmm.apps.component.backend.Api
import com.fenmetix.kmm.apps.component.service.product.PaymentKey
import com.fenmetix.kmm.system.messages.backend.UpdateUserDataRequest
import io.github.aakira.napier.Napier

class KmmUserDataService(
    private val api: Api
) : UserDataService {

    override suspend fun canDeletePaymentMethod(): Boolean =
        when (val result = api.updateUserData(UpdateUserDataRequest())) {
            is Api.Result.Success -> result.response.userData?.canDeletePaymentMethod.also {
                if (it == null) Napier.w("canDeletePaymentMethod was null")
            } ?: false
            is Api.Result.Fail.Unknown,
            Api.Result.Fail.NoInternet,
            Api.Result.Fail.ServiceNotAvailable -> false
        }


    /**
     * Returns null on every failure, and also when a successful response has no ephemeralKey.
     */
    override suspend fun create(): PaymentKey? =
        when (val result = api.updateUserData(createKeyRequest())) {
            Api.Result.Fail.NoInternet,
            Api.Result.Fail.ServiceNotAvailable,
            is Api.Result.Fail.Unknown -> {
                Napier.w("Could not create ephemeral key")
                null
            }
            is Api.Result.Success -> result.response.ephemeralKey?.let { PaymentKey(it) }
        }

    private fun createKeyRequest() = UpdateUserDataRequest(
        mutableListOf(
            UpdateUserDataRequest.Action.CREATE_EPHEMERAL_PAYMENT_KEY
        )
    )
}
