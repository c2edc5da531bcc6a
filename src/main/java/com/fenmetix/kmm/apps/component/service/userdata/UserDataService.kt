/*
 * Adds a payment-method delete check to the payment key provider contract.
 */
package com.fenmetix.kmm.apps.component.service.userdata

import com.fenmetix.kmm.apps.component.service.product.PaymentKeyProvider

interface UserDataService : PaymentKeyProvider {
    suspend fun canDeletePaymentMethod(): Boolean
}
