/*
 * A single JUnit test checks the shop SDK's message formats. It covers the comma-separated BLE
 * session-init bytes, the Gson JSON of the metered-session, reservation and IoT kiosk messages,
 * and the MQTT topic names built from a UUID. Expected JSON is compared as exact text, so the test
 * pins field names and field order. Reordering or renaming a message field breaks it.
 */
package com.fenmetix.app.shop.sdk

import com.fenmetix.app.shop.sdk.messages.BLEmessages
import com.fenmetix.app.shop.sdk.messages.EnerchargeIotTerminalState
import com.fenmetix.app.shop.sdk.messages.EnerchargeSessionInitMessageBLE
import com.fenmetix.app.shop.sdk.messages.FinishedMeteredSessionRequest
import com.fenmetix.app.shop.sdk.messages.GetIotKioskDataResponse
import com.fenmetix.app.shop.sdk.messages.IotKioskType
import com.fenmetix.app.shop.sdk.messages.MeteredSessionStatus
import com.fenmetix.app.shop.sdk.messages.PropertyUpdateStrategy
import com.fenmetix.app.shop.sdk.messages.ReservationAcknowledgeRequest
import com.fenmetix.app.shop.sdk.messages.ReservationAcknowledgeResponse
import com.fenmetix.app.shop.sdk.messages.StartedMeteredSessionRequest
import com.fenmetix.app.shop.sdk.messages.UpdateIotKioskDataRequest
import com.fenmetix.app.shop.sdk.messages.UpdateMeteredSessionRequest
import com.fenmetix.app.shop.sdk.model.MqttSessionCfg
import com.fenmetix.app.shop.sdk.model.Reservation
import com.fenmetix.kmm.system.domain.MeteredUnit
import com.google.gson.Gson
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ShopSdkMessagesTest {
    // The messages carry no kotlinx @Serializable; the shop code sends its Message subclasses with Gson.
    private val gson = Gson()

    @Test
    fun bleSessionInitIotKioskMessagesAndMqttTopics() {
        val init = EnerchargeSessionInitMessageBLE("S-42", 7)
        // The session id and the number are joined by a comma and sent as bytes: "S-42" and 7 give
        // "S-42,7".
        assertArrayEquals("S-42,7".toByteArray(), init.toBytes())
        assertEquals(init, EnerchargeSessionInitMessageBLE.of(init.toBytes()))
        // of returns null when the comma part is missing, and also when the text after the comma
        // is not a number.
        assertNull(EnerchargeSessionInitMessageBLE.of("S-42".toByteArray()))
        assertNull(EnerchargeSessionInitMessageBLE.of("S-42,shop".toByteArray()))
        // The reply codes are the bytes 1 for redeem and 2 for cancel.
        assertArrayEquals(byteArrayOf(1, 2), byteArrayOf(BLEmessages.CLIENT_REPLY_REDEEM, BLEmessages.CLIENT_REPLY_CANCEL))
        assertEquals(EnerchargeIotTerminalState.RESERVED, EnerchargeIotTerminalState.of(2))

        // The channel id comes from MqttSessionCfg, so this also pins the update topic format
        // "session/update/<uuid>".
        assertEquals("""{"entitlementResourceId":"ent-1","sessionUpdateChannelId":"session/update/u-1","sessionResourceId":"ses-1"}""",
            gson.toJson(StartedMeteredSessionRequest("ent-1", MqttSessionCfg.getUpdateTopicFromUUID("u-1"), "ses-1")))
        assertEquals("""{"sessionResourceId":"ses-1","status":"CHARGING_FINISHED"}""",
            gson.toJson(UpdateMeteredSessionRequest("ses-1", MeteredSessionStatus.CHARGING_FINISHED)))
        val finished = FinishedMeteredSessionRequest("ses-1", 1234, mapOf(MeteredUnit.ENERGY to 15000L), mapOf("CONSUMED_WH" to "15000"))
        val finishedJson = gson.toJson(finished)
        // The map key is written by its enum name ("ENERGY"), and the consumption as an unquoted
        // number.
        assertEquals("""{"sessionResourceId":"ses-1","priceOverall":1234,"consumptions":{"ENERGY":15000},"sessionProperties":{"CONSUMED_WH":"15000"}}""", finishedJson)
        // Reading the JSON back must give an object equal to the one written, across all four
        // fields.
        assertEquals(finished, gson.fromJson(finishedJson, FinishedMeteredSessionRequest::class.java))
        assertEquals("""{"iotKioskProperties":{"PLUG_TYPE":"TYPE2"},"iotKioskPropertiesUpdateStrategy":"REPLACE","availableUnits":2}""",
            gson.toJson(UpdateIotKioskDataRequest(mapOf("PLUG_TYPE" to "TYPE2"), PropertyUpdateStrategy.REPLACE, 2)))
        val ack = ReservationAcknowledgeRequest(Reservation(1000, 61000, 99))
        // The reservation is only round-tripped, not compared as text, so its JSON layout is not
        // pinned.
        assertEquals(ack, gson.fromJson(gson.toJson(ack), ReservationAcknowledgeRequest::class.java))
        assertTrue(gson.fromJson("""{"successful":true}""", ReservationAcknowledgeResponse::class.java).successful)

        // communicationAddress is absent from this JSON, and the test expects it to read as null.
        val kiosk = gson.fromJson("""{"applicationId":3,"serviceIds":[11,12],"iotKioskType":"ENERCHARGE","shopId":8,
            "mainProduct":{"id":5,"name":"Charging"}}""", GetIotKioskDataResponse::class.java)
        // The JSON integers for serviceIds read back as Long values.
        assertEquals(listOf(11L, 12L), kiosk.serviceIds)
        assertEquals(IotKioskType.ENERCHARGE to 8L, kiosk.iotKioskType to kiosk.shopId)
        assertEquals("Charging", kiosk.mainProduct?.name)
        assertNull(kiosk.communicationAddress)

        // The update and command topics differ only in their middle segment.
        assertEquals("session/update/u-1" to "session/command/u-1",
            MqttSessionCfg.getUpdateTopicFromUUID("u-1") to MqttSessionCfg.getCommandTopicFromUUID("u-1"))
    }
}
