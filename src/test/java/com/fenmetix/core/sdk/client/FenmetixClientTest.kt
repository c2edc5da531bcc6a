package com.fenmetix.core.sdk.client

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import com.fenmetix.client.KioskHost
import com.fenmetix.core.internal.logic.FenmetixException
import com.fenmetix.example.LibraryCaller
import com.fenmetix.example.LibraryCaller.Companion.ANNA
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

/** A customer's phone: core login, database sync against the backend, redemption handler up to a kiosk found by the BLE scan. */
class FenmetixClientTest : KioskHost() {
    private val caller by lazy { LibraryCaller(cognito, backend) }

    /**
     * Cancels the caller's coroutine scope after each test, so no coroutine of one run outlives
     * it.
     */
    @After
    fun closePhone() = caller.close()

    @Test
    fun syncAndRedemptionScan(): Unit = with(caller) {
        // The list is read without any waiting, so the client has to report its answer during
        // setRedemptionHandler itself.
        val early = LibraryCaller.RecordingHandler().also { client.setRedemptionHandler(it) }.heard
        // Exactly one callback is expected: an error with code 200. The sync before sign-in then
        // has to fail with that same code.
        assertTrue(early.single(), early.single().startsWith("error 200"))
        assertTrue(synchronize().startsWith("error 200"))

        assertEquals("Success", signIn(ANNA))
        // A second sync while one runs is refused with its own code, not the one for a missing auth token
        val busy = callback("sync while one runs") { client.synchronizeDatabase(it); client.synchronizeDatabase(it) }
        // The second condition keeps the check meaningful: if both constants were equal, the
        // prefix alone could not tell the busy refusal from the missing-token one.
        assertTrue(busy, busy.startsWith("error ${FenmetixException.SYNC_IN_PROGRESS}: ") && FenmetixException.SYNC_IN_PROGRESS != FenmetixException.AUTH_TOKEN_NOT_AVAILABLE)
        // Each retry starts a new sync, so this keeps calling until one finishes with "ok", even
        // while the sync that was refused above is still running.
        assertEquals("ok", await("sync") { synchronize().takeIf { it == "ok" } })
        // Sorted so the order in which the client returns the entitlements does not matter.
        assertEquals(listOf("day-1", "season-1"), client.entitlementsOnDevice.map { it.resourceId }.sorted())
        assertEquals(mapOf("email" to ANNA), client.user!!.properties)
        assertTrue(client.device!!.resourceId.isNotEmpty())

        bluetoothOn()
        val handler = LibraryCaller.RecordingHandler()
        client.setRedemptionHandler(handler)
        val scans = await("scan") { activeScans().takeIf { it.isNotEmpty() } }
        // Exactly one scan is expected, filtering on two service UUIDs; the second one is the
        // kiosk service advertised below.
        assertEquals(listOf("9833e4b1-0000-0000-0000-000000000000", "74eb4560-60f4-11e4-9803-0800200c9a66"), scans.single())
        assertEquals(emptyList<String>(), handler.heard)
        // A kiosk in range: its service UUID, with its TLV payload (kiosk type 0) as that service's data
        val kiosk = UUID.fromString("74eb4560-60f4-11e4-9803-0800200c9a66")
        // The 16 UUID bytes in little-endian order: low 64 bits first, each half byte-reversed,
        // which reverses the whole big-endian form of the UUID.
        val uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putLong(kiosk.leastSignificantBits).putLong(kiosk.mostSignificantBits).array()
        // Two length-prefixed advertisement structures. Each length counts its type byte plus its
        // data: 17 = 1 + 16 UUID bytes, and 19 = 1 + 16 UUID bytes + 2 payload bytes.
        val record = ScanRecord.parseFromBytes(byteArrayOf(17, 0x07) + uuid + byteArrayOf(19, 0x21) + uuid + byteArrayOf(0x01, 0x00))
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // Every callback registered with the shadow scanner gets this result as a match of its
        // filters, with signal strength -50 and timestamp 0.
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.forEach {
            it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, ScanResult(adapter.getRemoteDevice("C0:FF:EE:00:00:01"), record, -50, 0))
        }
        // Only connectionAttempts has fired so far, with a list of one attempt; no request or
        // result has come yet.
        assertEquals(listOf("attempts 1"), handler.heard)
        // Pausing the client stops its scan; the await below idles until the shadow scanner lists
        // no active scan.
        client.onPause()
        assertEquals(emptyList<List<String>>(), await("scan stop") { activeScans().takeIf { it.isEmpty() } })
    }
}
