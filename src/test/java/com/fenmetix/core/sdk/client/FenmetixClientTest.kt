package com.fenmetix.core.sdk.client

import com.fenmetix.client.KioskHost
import com.fenmetix.example.LibraryCaller
import com.fenmetix.example.LibraryCaller.Companion.ANNA
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** A customer's phone: core login, database sync against the backend, redemption handler up to the BLE scan. */
class FenmetixClientTest : KioskHost() {
    private val caller by lazy { LibraryCaller(cognito, backend) }

    @After
    fun closePhone() = caller.close()

    @Test
    fun syncAndRedemptionScan(): Unit = with(caller) {
        val early = LibraryCaller.RecordingHandler().also { client.setRedemptionHandler(it) }.heard
        assertTrue(early.single(), early.single().startsWith("error 200"))
        assertTrue(synchronize().startsWith("error 200"))

        assertEquals("Success", signIn(ANNA))
        assertEquals("ok", synchronize())
        assertEquals(listOf("day-1", "season-1"), client.entitlementsOnDevice.map { it.resourceId }.sorted())
        assertEquals(mapOf("email" to ANNA), client.user!!.properties)
        assertTrue(client.device!!.resourceId.isNotEmpty())

        bluetoothOn()
        val handler = LibraryCaller.RecordingHandler()
        client.setRedemptionHandler(handler)
        val scans = await("scan") { activeScans().takeIf { it.isNotEmpty() } }
        assertEquals(listOf("9833e4b1-0000-0000-0000-000000000000", "74eb4560-60f4-11e4-9803-0800200c9a66"), scans.single())
        assertEquals(emptyList<String>(), handler.heard)
        client.onPause()
        assertEquals(emptyList<List<String>>(), await("scan stop") { activeScans().takeIf { it.isEmpty() } })
    }
}
