package com.fenmetix.kmm.apps.platform

import com.fenmetix.kmm.system.mvi.Store

/**
 * Interface to invoke the payment wall on the platform.
 */
interface NativePayment: Store<NativePayment.PaymentMethod> {

    /**
     * Different payment methods the user can use. Currently, only credit cards are supported.
     */
    sealed class PaymentMethod {
        /**
         * Default state of the store when no payment method is held.
         */
        object None: PaymentMethod()
        /**
         * Only the method identifier is held here, no card details.
         */
        data class CreditCard(val methodId: String): PaymentMethod()
    }

    /**
     * Results of a payment to close the intent on the client SDK.
     */
    sealed class Result {
        object Succeeded: Result()
        object Declined: Result()
        /**
         * Kept apart from Declined and Fail so callers can send the user to card entry instead of
         * ending with an error.
         */
        object ShowEnterCreditCardDetails: Result()
        object Fail: Result()
    }

    /**
     * Syncs the payment methods entered by the user, so the payment intent can be confirmed
     * right after.
     */
    suspend fun syncEnteredPaymentMethods()

    /**
     * Triggers a payment confirmation on the platform, depending on entered payment details by
     * the user they need to be confirmed first.
     */
    suspend fun confirmPaymentIntent(
        clientSecret: String,
        merchantAccountId: String): Result
}
