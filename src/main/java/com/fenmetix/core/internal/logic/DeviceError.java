/*
 * Lists device-side failure kinds; errorCode returns each constant's position in the declaration,
 * so reordering or inserting constants changes the codes.
 */
package com.fenmetix.core.internal.logic;

public enum DeviceError {
    DISCONNECTED_DURING_COMMUNICATION, TIMEOUT, DEVICE_NOT_SUPPORTED, BLUETOOTH_DISABLED, DEVICE_COMMUNICATION_ERROR, BLE_NA, MESSAGE_ERROR, CRYPTO_ERROR;

    public int errorCode() {
        return this.ordinal();
    }
}
