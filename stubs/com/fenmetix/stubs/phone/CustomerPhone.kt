// Stands in for a customer's phone with a Fenmetix client app near the kiosk: a BLE central. Its app part is the
// core client SDK's own CommunicationHandler (the redemption protocol as a phone speaks it), its store holds the
// AuthToken and EntitlementTokens the backend issued to it, and its radio part speaks GATT to the kiosk's server.
package com.fenmetix.stubs.phone

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import com.fenmetix.core.internal.CoreError
import com.fenmetix.core.internal.crypto.DeviceKeyManager
import com.fenmetix.core.internal.crypto.KeyPairManager
import com.fenmetix.core.internal.logic.RedemptionResult
import com.fenmetix.core.internal.logic.RedemptionStatus
import com.fenmetix.core.internal.messages.tlv.EntitlementFilter
import com.fenmetix.core.internal.token.AuthToken
import com.fenmetix.core.internal.token.EntitlementToken
import com.fenmetix.core.internal.utils.ByteArray
import com.fenmetix.core.internal.utils.ByteSlice
import com.fenmetix.core.sdk.android.common.impl.ResourceManager
import com.fenmetix.core.sdk.client.ClientRedemptionContinuation
import com.fenmetix.core.sdk.client.ClientRedemptionHandler
import com.fenmetix.core.sdk.client.ConnectionAttempt
import com.fenmetix.core.sdk.client.RedemptionRequest
import com.fenmetix.core.sdk.client.impl.ClientCommunicationInterface
import com.fenmetix.core.sdk.client.impl.CommunicationHandler
import com.fenmetix.core.sdk.common.model.EntitlementResource
import com.fenmetix.core.sdk.common.model.Message
import com.fenmetix.core.sdk.common.model.MessageResource
import java.io.ByteArrayOutputStream
import java.security.KeyPair
import java.security.PublicKey
import java.util.UUID

/**
 * [connect] to a kiosk's GATT server (its callback and the services discovered on it), as a central does; what the server sends back reaches the
 * phone through [response] (read and write answers, at once) and [notified] (a notification). The phone's user
 * confirms the redemption on the phone when [confirms]; asked for its user name, the app answers [userName].
 * [results] and [errors] are what the phone's app was told.
 */
class CustomerPhone(
    context: Context,
    val userName: String,
    keyPair: KeyPair,
    serverKey: PublicKey,
    private val token: AuthToken,
    private val entitlements: Map<EntitlementResource, EntitlementToken>,
    var confirms: Boolean = true
) {
    val results = ArrayList<RedemptionStatus>()
    val errors = ArrayList<CoreError>()
    val device: BluetoothDevice = context.getSystemService(BluetoothManager::class.java).adapter
        .getRemoteDevice("02:00:00:%02X:%02X:%02X".format(userName.hashCode() and 0xFF, userName.length and 0xFF, count++ and 0xFF))

    private var kiosk: BluetoothGattServerCallback? = null
    private var answer: kotlin.ByteArray? = null
    private var requestId = 0
    private var characteristic: BluetoothGattCharacteristic? = null

    private val keys = object : DeviceKeyManager {
        private val pair = KeyPairManager(keyPair, "SHA256withECDSA")
        override fun getPublicKey(): PublicKey = pair.publicKey
        override fun getAlgorithm(): String = pair.algorithm
        override fun createSignature(dataArray: kotlin.ByteArray): kotlin.ByteArray = pair.createSignature(dataArray)
        override fun getServerPublicKey(): PublicKey = serverKey
    }

    /** The phone's store: its tokens in memory (the SDK's database is the kiosk's in this process). */
    private val store = object : ResourceManager(context, null, null) {
        override fun getAuthTokenAndRenew(): AuthToken = token
        override fun getEntitlementTokenMap(filter: EntitlementFilter): Map<EntitlementResource, EntitlementToken> =
            entitlements.filterKeys { e ->
                e.applicationId.toLong() == filter.applicationId && (filter.serviceIds.isNullOrEmpty() || e.serviceId.toLong() in filter.serviceIds)
            }
        override fun getAllEntitlementResources(): List<EntitlementResource> = entitlements.keys.toList()
        override fun updateLocalEntitlements(entitlements: List<EntitlementResource>) {}
    }

    private val app = CommunicationHandler(object : ClientRedemptionHandler {
        override fun connectionUpdate(state: Int) {}
        override fun connectionAttempts(attempts: List<ConnectionAttempt>) {}

        override fun request(request: RedemptionRequest, redeemContinuation: ClientRedemptionContinuation.RequestContinuation) {
            if (confirms) redeemContinuation.proceed(request.availableEntitlements)
        }

        override fun receivedMessage(message: Message, continuation: ClientRedemptionContinuation.ReceivedMessageContinuation) {
            if (String(message.value.toArray()) == "GET_USERNAME") continuation.reply(MessageResource(userName.toByteArray(), 4000))
            else continuation.cancel()
        }

        override fun after(result: RedemptionResult) {
            results += result.status
        }

        override fun onError(exception: CoreError) {
            errors += exception
        }
    }, keys, store)

    /** Connects, subscribes to the data characteristic and reads what the kiosk put there (its InitMessage). */
    fun connect(kiosk: BluetoothGattServerCallback, services: List<BluetoothGattService>) {
        val characteristic = services.first { it.uuid == SERVICE }.getCharacteristic(DATA)
        this.characteristic = characteristic
        this.kiosk = kiosk
        app.updateConnectionState(BluetoothProfile.STATE_CONNECTED)
        kiosk.onConnectionStateChange(device, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        kiosk.onDescriptorWriteRequest(device, ++requestId, characteristic.getDescriptor(CLIENT_CONFIG), false, true, 0,
            BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
        read()
    }

    /** The phone disconnects (its app or its user) or goes out of range. */
    fun leave() {
        val kiosk = kiosk ?: return
        this.kiosk = null
        kiosk.onConnectionStateChange(device, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED)
        app.updateConnectionState(BluetoothProfile.STATE_DISCONNECTED)
    }

    /** The server's answer to the request in flight. */
    fun response(status: Int, value: kotlin.ByteArray?) {
        answer = if (status == BluetoothGatt.GATT_SUCCESS) value ?: kotlin.ByteArray(0) else null
    }

    /** The kiosk notified a new value: the phone reads it (read mode, as the client SDK does). */
    fun notified() = read()

    /** A long read as the BLE stack makes it: blobs of MTU - 1 bytes at rising offsets until a short one. */
    private fun read() {
        val kiosk = kiosk ?: return
        val value = ByteArrayOutputStream()
        do {
            answer = null
            kiosk.onCharacteristicReadRequest(device, ++requestId, value.size(), characteristic!!)
            val blob = (answer ?: return).take(MTU - 1).toByteArray()
            value.write(blob)
        } while (blob.size == MTU - 1)
        app.messageReceived(ByteSlice.of(value.toByteArray()), object : ClientCommunicationInterface.CommunicationContinuation {
            override fun reply(data: ByteArray) = write(data.toArray())
            override fun cancel() = leave()
        })
    }

    /** Writes in chunks of MTU - 3 bytes, each acknowledged before the next. */
    private fun write(data: kotlin.ByteArray) {
        for (chunk in data.asList().chunked(MTU - 3)) {
            val kiosk = kiosk ?: return
            answer = null
            kiosk.onCharacteristicWriteRequest(device, ++requestId, characteristic!!, false, true, 0, chunk.toByteArray())
            if (answer == null) return
        }
    }

    private companion object {
        val SERVICE: UUID = UUID.fromString("74eb4560-60f4-11e4-9803-0800200c9a66")
        val DATA: UUID = UUID.fromString("b234a9c0-60f4-11e4-9803-0800200c9a66")
        val CLIENT_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        /** The default ATT MTU. */
        const val MTU = 23
        var count = 0
    }
}
