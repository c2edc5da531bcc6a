/*
 * Runs one purchase as a cold flow of phases. Payment runs only for priced, not fully discounted
 * products: it checks the native payment method, asks the backend to prepare the sale and, when
 * given a code and account, confirms the payment natively. Free products skip all of that. Both
 * paths then poll the buy endpoint until it succeeds, reports no units, fails or runs out of
 * attempts. Each outcome emits exactly one terminal phase (Success or a Fail) and ends the flow,
 * and each new collection runs the whole sequence again.
 */
package com.fenmetix.kmm.apps.component.service.product

import com.fenmetix.kmm.apps.component.backend.Api
import com.fenmetix.kmm.apps.platform.NativePayment
import com.fenmetix.kmm.system.domain.ProductDTO
import com.fenmetix.kmm.system.domain.ShopDTO
import com.fenmetix.kmm.system.domain.model.PointOfService
import com.fenmetix.kmm.system.domain.model.Product
import com.fenmetix.kmm.system.messages.backend.BuyProductRequest
import com.fenmetix.kmm.system.messages.backend.BuyProductResponse
import com.fenmetix.kmm.system.messages.backend.PrepareBuyProductRequest
import com.fenmetix.kmm.system.messages.backend.PrepareBuyProductResponse
import io.github.aakira.napier.Napier
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class KmmProductService(
    private val nativePayment: NativePayment,
    private val api: Api
) : ProductService {

    override fun buyProduct(product: Product, pos: PointOfService): Flow<ProductService.Phases> = flow {
        // Each branch below assigns this once before the polling loop reads it, so it stays a val.
        val paymentRef: String?
        val goThroughPaymentProcess = product.price != null && product.discount?.percentage != 100

        // A product costs money unless its price is null or its discount is exactly 100, so a 50
        // percent discount still goes through payment.
        if (goThroughPaymentProcess) {
            Napier.d("Product not free -> proceed with payment")

            // Only a stored credit card lets payment continue.
            when (nativePayment.state.value) {
                NativePayment.PaymentMethod.None -> {
                    Napier.d("No Payment method available")
                    emit(ProductService.Phases.Fail.NoPaymentDetailsPresent)
                    return@flow
                }
                is NativePayment.PaymentMethod.CreditCard -> { }
            }

            emit(ProductService.Phases.Verify)

            val prepareRequest = PrepareBuyProductRequest(
                product = ProductDTO(resourceId = product.id.value),
                defaultPaymentMethodID = getDefaultPaymentMehtodId()
            )
            // Api failures here and in the loop map through toPhase, so NoInternet stays distinct
            // and every other failure reports as ServiceNotAvailable.
            when (val result = api.prepareBuyProduct(prepareRequest)) {
                is Api.Result.Success -> {
                    val response = result.response
                    Napier.d("prepareBuyProduct response: $response")

                    if (!response.success) {
                        emit(ProductService.Phases.Fail.ServiceNotAvailable)
                        return@flow
                    }

                    emit(ProductService.Phases.Pay)

                    // The !! on the next lines depend on this check, which needs both values
                    // non-empty.
                    if (response.isCodeAndAccountNotNull()) {
                        when (nativePayment.confirmPaymentIntent(
                            clientSecret = response.ephemeralCode!!,
                            merchantAccountId = response.merchantAccount!!
                        )) {
                            NativePayment.Result.Succeeded -> {
                                Napier.d("Confirm payment succeeded")
                                paymentRef = response.paymentRef
                            }
                            NativePayment.Result.Declined -> { emit(ProductService.Phases.Fail.Declined); return@flow }
                            NativePayment.Result.Fail -> { emit(ProductService.Phases.Fail.ServiceNotAvailable); return@flow }
                            NativePayment.Result.ShowEnterCreditCardDetails -> { emit(ProductService.Phases.Fail.NoPaymentDetailsPresent); return@flow }
                        }
                    } else {
                        // Without a code and account, no native confirmation happens and the
                        // backend's reference goes straight to the buy requests.
                        paymentRef = response.paymentRef
                        Napier.d("Confirm payment skipped -> proceed with buyProduct")
                    }
                }
                is Api.Result.Fail -> { emit(result.toPhase()); return@flow }
            }

        } else {
            paymentRef = null
            Napier.d("Product is free -> proceed without payment")
        }

        emit(ProductService.Phases.RetrieveTickets)
        // Gives the backend a second before the first poll.
        delay(1000)

        // Poll the backend until the purchase goes through, at most 7 attempts
        repeat(7) {
            val buyRequest = BuyProductRequest(
                product = ProductDTO(resourceId = product.id.value),
                shop = ShopDTO(resourceId = pos.id.value),
                paymentRef = paymentRef
            )

            when (val result = api.buyProduct(buyRequest)) {
                is Api.Result.Success -> {
                    if (result.response.success) {
                        emit(ProductService.Phases.Success)
                        return@flow
                    }

                    when (result.response.error) {
                        BuyProductResponse.Error.NoUnitsAvailable -> { emit(ProductService.Phases.Fail.NoUnitsAvailable); return@flow }
                        // A null error with no success means the payment is still pending, so the
                        // loop tries again.
                        null -> Napier.d("Payment not yet confirmed")
                    }
                }
                is Api.Result.Fail -> { emit(result.toPhase()); return@flow }
            }
            // Worst case is 1000 ms plus 7 × 1500 ms, about 11.5 seconds of waiting plus request
            // time, before the timeout below.
            delay(1500)
        }

        Napier.d("Buy Product timed out")
        emit(ProductService.Phases.Fail.ServiceNotAvailable)
    }

    /**
     * Empty strings count as missing, just like null.
     */
    private fun PrepareBuyProductResponse.isCodeAndAccountNotNull(): Boolean =
        !ephemeralCode.isNullOrEmpty() && !merchantAccount.isNullOrEmpty()

    /**
     * Unknown is matched by type and ServiceNotAvailable by identity, and both report the same
     * phase.
     */
    private fun Api.Result.Fail.toPhase(): ProductService.Phases =
        when (this) {
            is Api.Result.Fail.Unknown, Api.Result.Fail.ServiceNotAvailable -> ProductService.Phases.Fail.ServiceNotAvailable
            Api.Result.Fail.NoInternet -> ProductService.Phases.Fail.NoInternet
        }

    /**
     * Reads the payment state at call time, giving null when none is set and otherwise the card's
     * method id.
     */
    private fun getDefaultPaymentMehtodId(): String? =
        when (val paymentMethod = nativePayment.state.value) {
            NativePayment.PaymentMethod.None -> null
            is NativePayment.PaymentMethod.CreditCard -> paymentMethod.methodId
        }
}
