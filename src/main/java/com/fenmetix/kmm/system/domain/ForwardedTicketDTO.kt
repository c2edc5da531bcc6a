/*
 * Carries a forwarded ticket's display and link details as a kotlinx-serializable data class of
 * nullable strings.
 */
package com.fenmetix.kmm.system.domain

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so decoding tolerates missing keys.
 */
@Serializable
data class ForwardedTicketDTO(
    var productName: String? = null,
    var shopName: String? = null,
    var merchantName: String? = null,
    var imageUrl: String? = null,
    var purchaseResourceId: String? = null,
    var sender: String? = null,
    var termsOfServiceLink: String? = null,
    var dataProtectionLink: String? = null,
    var iconUrl: String? = null,
)
