package com.fenmetix.core.sdk.client

import com.fenmetix.core.sdk.common.model.Entitlement

/**
 * Callback for receiving an Entitlement with a given Policy
 */
interface ReceiveEntitlementCallback {
    /**
     * called when new entitlements were received
     * @param entitlements the entitlements which were received
     * @param continuation the continuation to go to next
     */
    fun entitlementsReceived(entitlements: List<Entitlement>, continuation: ReceiveEntitlementContinuation)
}
