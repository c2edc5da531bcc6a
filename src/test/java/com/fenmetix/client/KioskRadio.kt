package com.fenmetix.client

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattService
import android.os.Handler
import android.os.Looper
import com.fenmetix.stubs.phone.CustomerPhone
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBluetoothGattServer

/**
 * Robolectric's GATT server with the air between it and a customer phone in range: answers to the phone's
 * requests reach it at once, notifications later on the main looper (as the BLE stack delivers them).
 * [open] is the server opened last (the kiosk's while its reader mode is on).
 */
@Implements(BluetoothGattServer::class)
class KioskRadio : ShadowBluetoothGattServer() {
    var phone: CustomerPhone? = null

    init {
        open = this
    }

    /** The services a central discovers on this server. */
    fun discovered(): List<BluetoothGattService> = services

    @Implementation
    override fun sendResponse(device: BluetoothDevice, requestId: Int, status: Int, offset: Int, value: ByteArray?): Boolean {
        super.sendResponse(device, requestId, status, offset, value)
        phone?.takeIf { it.device == device }?.response(status, value)
        return true
    }

    @Implementation
    protected fun notifyCharacteristicChanged(device: BluetoothDevice, characteristic: BluetoothGattCharacteristic, confirm: Boolean): Boolean {
        val phone = phone?.takeIf { it.device == device } ?: return false
        Handler(Looper.getMainLooper()).post { phone.notified() }
        return true
    }

    companion object {
        var open: KioskRadio? = null
    }
}
