// Stands in for the client app's NativeTelvovexSDK (kmm.apps.component.service.lock), which bridges the shared code's
// TelvovexLockService to the Telvovex lock SDK (com.telvovex.sdk): init creates the SDK, discovery runs the Nordic BLE
// scanner with the SDK's own scan callback (LockScanCallback, which parses the advertisements), and each device found is
// handed on as the shared code's TelvovexBluetoothDevice. The TelvovexSdkConfig hands the SDK the site's keys and
// factory id; nothing gives it a licence, so it refuses every lock operation.
package com.fenmetix.stubs.client

import android.app.Application
import com.fenmetix.kmm.apps.component.service.lock.Lock
import com.fenmetix.kmm.apps.component.service.lock.LockNumber
import com.fenmetix.kmm.apps.component.service.lock.NativeTelvovexSDK
import com.fenmetix.kmm.apps.component.service.lock.TelvovexBluetoothDevice
import com.fenmetix.kmm.apps.component.service.lock.TelvovexSdkConfig
import com.telvovex.sdk.ErrorCode
import com.telvovex.sdk.ILockDeviceCallback
import com.telvovex.sdk.ILockOperationCallback
import com.telvovex.sdk.ILockScanCallback
import com.telvovex.sdk.ITelvovexBluetoothDevice
import com.telvovex.sdk.Response
import com.telvovex.sdk.TelvovexMobileSDKFactory
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat
import no.nordicsemi.android.support.v18.scanner.ScanCallback

class TelvovexSdkBridge(private val context: Application) : NativeTelvovexSDK {
    private var scanCallback: ScanCallback? = null

    override fun init(config: TelvovexSdkConfig) {
        TelvovexMobileSDKFactory.getInstance(context)
            .setSiteKeys(config.authenticatinKey, config.tokenIssuerKey, config.Type1AESKey, config.FactoryId.toInt())
    }

    override fun startDiscovery(onDeviceFound: (TelvovexBluetoothDevice) -> Unit, onScanFailed: (String) -> Unit, onScanCompled: () -> Unit) {
        val callback = object : ILockScanCallback {
            override fun onDeviceFound(device: ITelvovexBluetoothDevice) = onDeviceFound(Device(device))
            override fun onScanFailed(errorCode: ErrorCode) = onScanFailed(errorCode.errorMessage)
            override fun onScanComplete() = onScanCompled()
        }
        scanCallback = Class.forName("com.telvovex.sdk.LockScanCallback").getDeclaredConstructor(ILockScanCallback::class.java)
            .apply { isAccessible = true }.newInstance(callback) as ScanCallback
        BluetoothLeScannerCompat.getScanner().startScan(scanCallback!!)
    }

    override fun stopDiscovery() {
        scanCallback?.let { BluetoothLeScannerCompat.getScanner().stopScan(it) }
        scanCallback = null
    }

    private inner class Device(private val device: ITelvovexBluetoothDevice) : TelvovexBluetoothDevice {
        override fun connect(onDeviceDisConnected: () -> Unit, onDeviceReady: () -> Unit, onError: (String, String) -> Unit) =
            device.connect(context, object : ILockDeviceCallback {
                override fun onDeviceReady(device: ITelvovexBluetoothDevice) = onDeviceReady()
                override fun onDeviceDisconnected(device: ITelvovexBluetoothDevice) = onDeviceDisConnected()
                override fun onError(device: ITelvovexBluetoothDevice, message: String, errorCode: ErrorCode) = onError(message, errorCode.name)
                override fun onBonded(device: ITelvovexBluetoothDevice) {}
                override fun onBondingFailed(device: ITelvovexBluetoothDevice) {}
                override fun onBondingRequired(device: ITelvovexBluetoothDevice) {}
                override fun onDeviceConnected(device: ITelvovexBluetoothDevice) {}
                override fun onDeviceConnecting(device: ITelvovexBluetoothDevice) {}
                override fun onDeviceDisconnecting(device: ITelvovexBluetoothDevice) {}
                override fun onDeviceNotSupported(device: ITelvovexBluetoothDevice) {}
                override fun onLinkLossOccurred(device: ITelvovexBluetoothDevice) {}
                override fun onServicesDiscovered(device: ITelvovexBluetoothDevice, optionalServicesFound: Boolean) {}
            })

        override fun disconnect() = device.disconnect()

        // The SDK's locker states: 0 user unlocked, 1 user locked, 2 master unlocked, 3 master locked
        override fun getLockState() = if (device.lockerState % 2 == 1) Lock.State.LOCKED else Lock.State.UNLOCKED

        override fun unlock(userId: ByteArray, onSuccess: () -> Unit, onError: (String) -> Unit) = device.unlock(userId, operation(onSuccess, onError))

        override fun lock(userId: ByteArray, onSuccess: () -> Unit, onError: (String) -> Unit) = device.lock(userId, operation(onSuccess, onError))

        override fun isConnected() = device.isConnected

        override fun getLockNumber() = LockNumber(device.lockerNumber)

        private fun operation(onSuccess: () -> Unit, onError: (String) -> Unit) = object : ILockOperationCallback {
            override fun onSuccess(response: Response) = onSuccess()
            override fun onFailed(errorCode: ErrorCode) = onError(errorCode.errorMessage)
        }
    }
}
