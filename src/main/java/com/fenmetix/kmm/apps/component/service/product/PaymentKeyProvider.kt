package com.fenmetix.kmm.apps.component.service.product

/**
 * Suspending, so creating a key needs a coroutine and may wait.
 */
interface PaymentKeyProvider {
    suspend fun create(): PaymentKey
}
