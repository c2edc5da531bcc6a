package com.fenmetix.client.logic

import android.app.AlertDialog
import com.fenmetix.client.KioskHost
import com.fenmetix.example.LibraryCaller
import com.fenmetix.example.LibraryCaller.Companion.ANNA
import com.fenmetix.example.LibraryCaller.Companion.BEN
import com.fenmetix.kmm.system.messages.backend.CancelForwardingRequest
import com.fenmetix.kmm.system.messages.backend.ConfirmForwardedTicketRequest
import com.fenmetix.kmm.system.messages.backend.ForwardTicketRequest
import com.fenmetix.kmm.system.messages.backend.ForwardTicketResponse.Status
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

/** Forwarding a ticket from Anna to Ben through the app's backend Api, with the forward service's dialogs. */
class TicketForwardTest : KioskHost() {
    /**
     * Built on first use, so each test instance gets its own caller.
     */
    private val caller by lazy { LibraryCaller(cognito, backend) }

    @After
    fun closePhone() = caller.close()

    @Test
    fun forwardConfirmAndCancel(): Unit = with(caller) {
        signIn(ANNA)
        assertEquals(Status.NO_FENMETIX_USER, call("forward") { forwardBackend.forward(ForwardTicketRequest("carl@example.com", "day-1")) }.status)
        // Pressing the negative button declines the invite, so the query yields false.
        assertEquals(false, answer(AlertDialog.BUTTON_NEGATIVE) { forwardService.queryInviteNonFenmetixUser("carl@example.com") }.second)
        assertEquals(Status.SUCCESS, call("forward") { forwardBackend.forward(ForwardTicketRequest(BEN, "day-1")) }.status)
        assertEquals(Status.SUCCESS, call("forward") { forwardBackend.forward(ForwardTicketRequest(BEN, "season-1")) }.status)
        // The positive button confirms the cancellation, and the cancel request then withdraws
        // season-1.
        assertEquals(true, answer(AlertDialog.BUTTON_POSITIVE) { forwardService.queryCancelForwarding() }.second)
        call("cancel") { forwardBackend.cancel(CancelForwardingRequest("season-1")) }

        signOut()
        signIn(BEN)
        val forwarded = call("list") { forwardBackend.getForwardedTickets() }.forwardedTickets
        // Only day-1 reaches Ben, because season-1 was cancelled.
        assertEquals(listOf("day-1" to ANNA), forwarded.map { it.purchaseResourceId to it.sender })
        call("confirm") { forwardBackend.confirm(ConfirmForwardedTicketRequest("day-1", ConfirmForwardedTicketRequest.Action.CONFIRM)) }
        // A confirmed ticket leaves the pending list.
        assertEquals(emptyList<Any>(), call("list") { forwardBackend.getForwardedTickets() }.forwardedTickets)

        // the ticket moved: Ben's phone (core login at sign-in) now syncs it, with tokens for its own AuthToken
        synchronize()
        // After the sync, the only entitlement on Ben's device is day-1.
        assertEquals(listOf("day-1"), client.entitlementsOnDevice.map { it.resourceId })
    }
}
