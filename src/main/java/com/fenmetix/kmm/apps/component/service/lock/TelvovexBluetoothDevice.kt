/*
 * Bluetooth lock device driven by callbacks: connect reports readiness, disconnection or a
 * two-string error.
 */
package com.fenmetix.kmm.apps.component.service.lock

interface TelvovexBluetoothDevice {

    @Throws(Throwable::class)
    fun connect(onDeviceDisConnected: () -> Unit, onDeviceReady: () -> Unit, onError: (String, String) -> Unit)

    @Throws(Throwable::class)
    fun disconnect()

    fun getLockState(): Lock.State

    /**
     * Lock and unlock take a user id and report success or an error message, and they may also
     * throw.
     */
    @Throws(Throwable::class)
    fun unlock(userId: ByteArray, onSuccess: () -> Unit, onError: (String) -> Unit)

    @Throws(Throwable::class)
    fun lock(userId: ByteArray, onSuccess: () -> Unit, onError: (String) -> Unit)

    fun isConnected(): Boolean

    fun getLockNumber(): LockNumber
}
