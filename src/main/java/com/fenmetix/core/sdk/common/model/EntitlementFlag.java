/*
 * Flags an entitlement can carry; each constant is bound to a fixed, distinct bit index from 0 to
 * 4.
 */
package com.fenmetix.core.sdk.common.model;

public enum EntitlementFlag {
    FORCE_ONLINE_CHECK(0),
    REDEEM_OVER_BLE(1),
    REDEEM_OVER_NFC(2),
    CONSUMABLE(3),
    NOT_REDEEMABLE(4);

    private int bitIndex;

    private EntitlementFlag(int bitIndex) {
        this.bitIndex = bitIndex;
    }

    public int getBitIndex() {
        return bitIndex;
    }
}
