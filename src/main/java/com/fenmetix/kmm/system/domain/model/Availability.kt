package com.fenmetix.kmm.system.domain.model

import kotlinx.serialization.Serializable

/**
 * Purchase limit of a product: purchaseAvailability units in all (-1 = unlimited), purchaseCount
 * already bought.
 */
@Serializable
data class Availability(
    val purchaseCount: Int,
    val purchaseAvailability: Int,
) {
    val isAvailable: Boolean
        get() = purchaseAvailability == -1 || purchaseAvailability > purchaseCount

    val total: Int
        get() = purchaseAvailability

    val amount: Int
        get() = purchaseCount
}
