/*
 * Runs ShopExample's MQTT walk-through under Robolectric and compares its transcript. After
 * connecting, a message published on a session topic reaches the subscriber. After unsubscribing,
 * a further publish delivers nothing.
 */
package com.fenmetix.shop.http

import com.fenmetix.example.ShopExample
import com.fenmetix.example.ShopExample.printed
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MqttClientTest {
    @Test
    fun connectsSubscribesPublishesAndUnsubscribes() {
        assertEquals("""
            connectToAWSIoT -> connected, isRunningSession=true
            subscribe + publish session/update/session-1 -> received {"properties":[{"first":"STATUS","second":"FINISHED"}]}
            unsubscribe + publish -> received 0 more
            """.trimIndent(), ShopExample.mqtt().printed())
    }
}
