/*
 * Builds the ticket detail screen state from a Wish through a reducer handed to ReducerFeature,
 * starting from an empty, redeemed state. Each wish replaces the whole state. Through Utils, the
 * timestamp is formatted into separate date and time strings, and the QR payload is rendered to an
 * image. When a wish marks the ticket unredeemed, the reducer also launches a cloud-entitlements
 * check on the given scope without waiting for it.
 */
package com.fenmetix.kmm.apps.features

import com.fenmetix.kmm.apps.component.backend.Api
import com.fenmetix.kmm.apps.platform.Image
import com.fenmetix.kmm.apps.platform.utils.Utils
import com.fenmetix.kmm.system.messages.backend.CheckCloudEntitlementsRequest
import com.fenmetix.kmm.system.mvi.feature.ReducerFeature

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handles Business Logic and gives out ViewModel
 */
class TicketDetails(utils: Utils, api: Api, scope: CoroutineScope) :
    ReducerFeature<TicketDetails.Wish, TicketDetails.State, Nothing>(
        initialState = State(
            ticketName = "",
            imageUrl = null,
            invoiceId = "",
            buydate = "",
            buyTime = "",
            qrCode = null,
            redeemed = true,
        ),
        reducer = TicketDetailsReducer(utils, api, scope)
    ) {
    private class TicketDetailsReducer(
        private val utils: Utils,
        private val api: Api,
        private val scope: CoroutineScope

    ) : (State, Wish) -> State {
        override fun invoke(state: State, wish: Wish): State {
            // Unredeemed tickets trigger a refresh of the cloud entitlements
            if(wish.redeemed == false) {
                // The launch returns at once, so the new State is produced before the request
                // finishes, and its result is not used here.
                scope.launch {
                    api.checkCloudEntitelments(CheckCloudEntitlementsRequest())
                }
            }

            // A null redeemed flag maps to false here, but it does not trigger the check above,
            // which runs only for an explicit false.
            return State(
                ticketName = wish.name.orEmpty(),
                imageUrl = wish.imageUrl,
                invoiceId = wish.invoideId.orEmpty(),
                buydate = wish.buyTimestamp?.let { utils.formatToShortDate(it) } ?: "",
                buyTime = wish.buyTimestamp?.let { utils.formatToShortTime(it) } ?: "",
                qrCode = wish.qrCode?.let { utils.generateQrCode(it) },
                redeemed = wish.redeemed ?: false,

            )
        }
    }

    data class Wish(
        val name: String?,
        val invoideId: String?,
        val qrCode: String?,
        val buyTimestamp: Long?,
        val imageUrl: String?,
        val redeemed: Boolean?
    )

    /**
     * Everything to display
     */
    data class State(
        val ticketName: String,
        val imageUrl: String?,
        val invoiceId: String,
        val buydate: String,
        val buyTime: String,
        val qrCode: Image?,
        val redeemed: Boolean?
    )
}
