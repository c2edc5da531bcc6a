/*
 * Bundles the entitlements a device offers with that device;
 * KioskRedemptionHandler.receivedEntitlements receives it.
 */
package com.fenmetix.core.internal.logic.kiosk;

import com.fenmetix.core.sdk.common.model.Device;
import com.fenmetix.core.sdk.common.model.Entitlement;

import java.util.Collections;
import java.util.List;

public class EntitlementsOffer {

    private final List<Entitlement> offeredEntitlements;
    private final Device offeringDevice;

    public EntitlementsOffer(List<Entitlement> offeredEntitlements, Device device) {
        // A null list becomes an empty one, and a non-null list is wrapped read-only, so callers
        // cannot modify it through getOfferedEntitlements.
        this.offeredEntitlements = offeredEntitlements == null ? Collections.<Entitlement>emptyList() : Collections.unmodifiableList(offeredEntitlements);
        this.offeringDevice = device;
    }

    public List<Entitlement> getOfferedEntitlements() {
        return offeredEntitlements;
    }

    public Device getOfferingDevice() {
        return offeringDevice;
    }
}
