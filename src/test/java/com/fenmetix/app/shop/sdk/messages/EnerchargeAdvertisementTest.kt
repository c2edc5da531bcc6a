/*
 * Checks that EnerchargeAdvertisement.of parses a reserved advertisement and a session
 * advertisement, and that toBytes returns the same bytes. Cut-off or unknown input must yield the
 * NoEnerchargeAdvertisment object.
 */
package com.fenmetix.app.shop.sdk.messages

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class EnerchargeAdvertisementTest {
    @Test
    fun advertisementsRoundTripAndGarbageIsNone() {
        val reserved = byteArrayOf(2, 0, 3, 0, 50, 0, 30, 0, 160.toByte(), 0, 1, 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFE.toByte())
        val ad = EnerchargeAdvertisement.of(reserved) as ReservedAdvertisement
        assertEquals(3, ad.chargePointNumber)
        assertEquals(160, ad.maxCurrentThenthAmpere)
        // reservationId is a UInt: 4294967294 lies above Int's range, so a signed read would come
        // out negative.
        assertEquals(4294967294u, ad.reservationId)
        assertArrayEquals(reserved, ad.toBytes())
        val session = byteArrayOf(3) + "S-42".toByteArray() + ByteArray(6)
        assertArrayEquals(session, EnerchargeAdvertisement.of(session).toBytes())
        // assertSame checks identity, so of must return the one shared object, not a new instance.
        assertSame(NoEnerchargeAdvertisment, EnerchargeAdvertisement.of(byteArrayOf(2, 0, 3)))
        assertSame(NoEnerchargeAdvertisment, EnerchargeAdvertisement.of(byteArrayOf(9)))
    }
}
