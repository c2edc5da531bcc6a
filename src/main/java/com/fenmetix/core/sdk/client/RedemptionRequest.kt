/*
 * Bundles a redemption request's entitlement filter and requesting device with the entitlements
 * available for it, which are exposed as a read-only list.
 */
package com.fenmetix.core.sdk.client

import com.fenmetix.core.internal.messages.tlv.EntitlementFilter
import com.fenmetix.core.sdk.common.model.Device
import com.fenmetix.core.sdk.common.model.Entitlement
import java.util.Collections

class RedemptionRequest(val entitlementFilter: EntitlementFilter, availableEntitlements: List<Entitlement>?, val requestingDevice: Device) {

    /**
     * Available [Entitlement] objects usable in proceeding redemption.
     * Unmodifiable.
     */
    val availableEntitlements: List<Entitlement>

    init {
        // A null list becomes an empty list. Otherwise the list is wrapped, not copied, so later
        // changes to the caller's list still show through, and writes through this view throw
        // UnsupportedOperationException.
        this.availableEntitlements = if (availableEntitlements == null) emptyList<Entitlement>() else Collections.unmodifiableList<Entitlement>(availableEntitlements)
    }
}
