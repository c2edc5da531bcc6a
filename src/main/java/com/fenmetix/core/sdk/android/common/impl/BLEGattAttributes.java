/*
 * Holds Bluetooth LE constants: a default RSSI threshold and the UUID strings used to look up the
 * GATT service, the data characteristic and a client configuration entry.
 */
package com.fenmetix.core.sdk.android.common.impl;

public class BLEGattAttributes {
    public static final int RSSI_THRESHOLD_DEFAULT = -60;
    public static final String FENMETIX_SERVICE_UUID = "74eb4560-60f4-11e4-9803-0800200c9a66";
    public static final String DATA_UUID = "b234a9c0-60f4-11e4-9803-0800200c9a66";
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
}
