package com.fenmetix.core.sdk.client

import com.fenmetix.core.sdk.common.model.Entitlement

/**
 * Request used to forward an Entitlement
 */
class ForwardEntitlementRequest {
    /**
     * one of those entitlements will be transmitted in the request
     */
    var entitlements: List<Entitlement> = emptyList()
    /*
     *receiving digital identity as string
     */
    var receivingUser: String? = null
    /**
     * BACKEND, which causes the forward to be posted to the backend, and LOCAL, which forwards to a BLE device
     */
    var type: Type? = null

    /**
     * The type field is null until set, so a request built with defaults names neither BACKEND nor
     * LOCAL.
     */
    enum class Type {
        /**BACKEND, which causes the forward to be posted to the backend*/
        BACKEND,
        /**LOCAL, which forwards to a BLE device*/
        LOCAL
    }
}
