/*
 * Serializable reply: success flag plus nullable ephemeral code, payment reference and merchant
 * account.
 */
package com.fenmetix.kmm.system.messages.backend

import kotlinx.serialization.Serializable

@Serializable
class PrepareBuyProductResponse(
    var success: Boolean = false,
    var ephemeralCode: String? = null,
    var paymentRef: String? = null,
    var merchantAccount: String? = null
)
