/*
 * Redemption outcomes, each paired with a one-byte value, from 0 for SUCCESS to 6 for
 * CLIENT_AUTHENTICATION_FAILED, which getValue returns.
 */
package com.fenmetix.core.internal.logic;

public enum RedemptionStatus {
    SUCCESS(0x00), FAIL(0x01), DISCONNECTED(0x02), NO_ENTITLEMENTS_AVAILABLE(0x3), CANCELED_BY_KIOSK(0x04), TIMEOUT(0x05), CLIENT_AUTHENTICATION_FAILED(0x06);

    private final byte value;

    RedemptionStatus(int value) {
        this.value = Integer.valueOf(value).byteValue();
    }

    public byte getValue() {
        return value;
    }
}
