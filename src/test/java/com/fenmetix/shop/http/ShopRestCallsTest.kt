/*
 * Drives ShopExample's REST walk-through with KioskHost's cognito and compares the printed
 * transcript. A kiosk login lets the device, terminal and kiosk-user calls succeed. When the
 * stored token has expired, updateDevice still succeeds, the stored expiry is renewed and no
 * logout is broadcast. A login without a kiosk user gets Access Forbidden from getKioskUserData,
 * and after sign-out updateDevice fails with Login required. Each of these two failures adds one
 * logout broadcast.
 */
package com.fenmetix.shop.http

import com.fenmetix.client.KioskHost
import com.fenmetix.example.ShopExample
import com.fenmetix.example.ShopExample.printed
import org.junit.Assert.assertEquals
import org.junit.Test

class ShopRestCallsTest : KioskHost() {
    @Test
    fun callsTheBackendRenewsAStaleTokenAndBroadcastsLogoutOnAuthFailures() {
        assertEquals("""
            loginUser kiosk@example.com -> {"accessToken":"JWT(kiosk@example.com)","expirationDate":<ms>}
            updateDevice -> {"successful":true}
            getMobileTerminals -> {"terminals":[{"name":"Terminal 1","assignedPos":"Valley station","inUse":false,"resourceId":"t1"},{"name":"Terminal 2","assignedPos":"Top station","inUse":false,"resourceId":"t2"}]}
            selectMobileTerminal t1 -> {"successful":true}
            getKioskUserData -> {"applicationId":7,"mobileTerminalName":"Terminal 1","merchantName":"Lift company","serviceIdFilter":[1],"shopName":"Valley station","shopId":5,"captureContactDetails":false}
            updateDevice, stored token expired -> {"successful":true}
            stored expiration renewed -> true
            logout broadcasts so far -> 0
            loginUser guest@example.com (no kiosk user) -> {"accessToken":"JWT(guest@example.com)","expirationDate":<ms>}
            getKioskUserData -> error: Access Forbidden
            logout broadcasts -> 1
            updateDevice, signed out -> error: Login required
            logout broadcasts -> 2
            """.trimIndent(), ShopExample.restCalls(cognito).printed())
    }
}
