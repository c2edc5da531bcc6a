package com.fenmetix.client

import android.os.Looper
import android.widget.TextView
import com.fenmetix.core.internal.logic.RedemptionStatus
import com.fenmetix.kmm.system.messages.backend.GetKioskUserResponse
import com.fenmetix.kmm.system.messages.backend.MobileTerminal
import com.fenmetix.stubs.backend.BackendStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The main screen's first tab: redemption with a customer's phone over BLE, and the head count. */
class RedemptionTabTest : KioskHost() {
    @Test
    fun phoneRedeemsTicket() {
        backend.addArea("1", 5)
        signIn()
        run("click redemption_btn")
        val phone = customerPhone("Anna", listOf(1))
        bringNear(phone)
        assertTrue(screen().contains("Anna wants to redeem") && screen().contains("Day ticket 1"))
        run("click button1")
        assertEquals("Redemption successful.", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(RedemptionStatus.SUCCESS), phone.results)
        assertEquals(1, backend.area("1").first)
        // the next search starts before the last one's reader teardown has run: the reader stays on
        listOf("wait 1", "click redemption_btn").forEach(::run)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // KioskRadio.open is the GATT server opened last, which is the reader of the new search.
        assertFalse(KioskRadio.open!!.isClosed)
    }

    @Test
    fun ticketSignedByAnotherKeyIsRefused() {
        signIn()
        run("click redemption_btn")
        bringNear(customerPhone("Mallory", listOf(1), issuer = BackendStandIn(0, "other")))
        assertTrue(screen().contains("Redemption failed"))
    }

    @Test
    fun headCountUpAndDown() {
        // manualCheckinResourceId "hall" ties the counter and the up and down buttons to area
        // "hall". With captureContactDetails set, each check-in asks for a name and a contact.
        backend.addKioskUser(USER, GetKioskUserResponse(applicationId = 7, shopName = "Valley station", shopId = 5, manualCheckinResourceId = "hall",
            captureContactDetails = true), listOf(MobileTerminal("Terminal 1", "Valley station", resourceId = "t1")))
        backend.addArea("hall", 1)
        signIn()
        assertEquals("0/1", counter())
        run("click button_up")
        listOf("type dialog_edit_name Anna", "type dialog_edit_contact anna@example.com", "click dialog_btn_checkin").forEach(::run)
        assertEquals("1/1", counter())
        run("click button_up")
        // The hall holds one place and Anna has it, so Ben's check-in is refused.
        listOf("type dialog_edit_name Ben", "type dialog_edit_contact ben@example.com", "click dialog_btn_checkin").forEach(::run)
        // The area is a pair of the count and the recorded contact details, and only Anna's
        // details are there.
        assertEquals(1 to listOf(mapOf("name" to "Anna", "contact" to "anna@example.com")), backend.area("hall"))
        run("click button_down")
        assertEquals("0/1", counter())
    }

    @Test
    fun hallRedemptionTakesAPlaceAndIsRefusedWhenTheHallIsFull() {
        // This user's area has two places, as the "1/2" below shows.
        signIn(HALL_USER, "Hall entrance")
        run("click redemption_btn")
        run("phone Ben 3")
        run("click button1")
        assertEquals(listOf(RedemptionStatus.SUCCESS), phone!!.results)
        assertEquals("1/2", counter())
        listOf("click button_up", "type dialog_edit_name Anna", "type dialog_edit_contact anna@example.com", "click dialog_btn_checkin").forEach(::run)
        // Anna's manual check-in filled the hall, so Carl's redemption does not succeed; "phone
        // away" takes Ben's phone out of range first.
        listOf("phone away", "phone Carl 3", "click button1").forEach(::run)
        assertEquals("2/2", counter())
        assertTrue(phone!!.results.toString(), RedemptionStatus.SUCCESS !in phone!!.results)
        // The refused redemption took no place in the hall.
        assertEquals(2, backend.area("hall").first)
    }

    private fun counter() = (find("tv_counter") as TextView).text.toString()
}
