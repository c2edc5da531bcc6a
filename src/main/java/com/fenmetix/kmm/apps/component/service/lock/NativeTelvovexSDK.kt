/*
 * Native SDK that takes a config and runs Bluetooth discovery, reporting found devices, scan
 * failures and completion through callbacks.
 */
package com.fenmetix.kmm.apps.component.service.lock

interface NativeTelvovexSDK {

    fun init(config: TelvovexSdkConfig)

    fun startDiscovery(
        onDeviceFound: (TelvovexBluetoothDevice) -> Unit,
        onScanFailed: (String) -> Unit,
        onScanCompled: () -> Unit
    )

    fun stopDiscovery()
}
