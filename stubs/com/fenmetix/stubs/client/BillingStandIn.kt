// Stands in for the app-store billing (the payment wall of a client app) behind kmm.apps.platform.NativePayment:
// syncing gives the one card entered in it, and every payment it is asked to confirm is answered unpaid
// (Declined). Only a test's own call of answerWith makes it answer otherwise.
package com.fenmetix.stubs.client

import com.fenmetix.kmm.apps.platform.NativePayment
import com.fenmetix.kmm.system.mvi.feature.BaseStore
import java.util.concurrent.CopyOnWriteArrayList

class BillingStandIn(private val enteredCardId: String = "pm_card_standin") :
    BaseStore<NativePayment.PaymentMethod>(NativePayment.PaymentMethod.None), NativePayment {

    /** The payment intents asked for: (clientSecret, merchantAccountId). */
    val confirmations = CopyOnWriteArrayList<Pair<String, String>>()

    @Volatile
    private var answer: NativePayment.Result = NativePayment.Result.Declined

    /** For tests only: the answer to the following confirmations. */
    fun answerWith(result: NativePayment.Result) {
        answer = result
    }

    override suspend fun syncEnteredPaymentMethods() {
        _state.value = NativePayment.PaymentMethod.CreditCard(enteredCardId)
    }

    override suspend fun confirmPaymentIntent(clientSecret: String, merchantAccountId: String): NativePayment.Result {
        confirmations.add(clientSecret to merchantAccountId)
        return answer
    }
}
