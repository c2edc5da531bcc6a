package com.fenmetix.kmm.apps.component.service.product

/**
 * Suspending, so creating a key needs a coroutine and may wait. Null when no key could be created.
 */
interface PaymentKeyProvider {
    suspend fun create(): PaymentKey?
}
