package com.fenmetix.core.sdk.client.impl

import com.fenmetix.core.internal.logic.kiosk.TLVAdvertismentData
import com.fenmetix.core.sdk.client.ClientRedemptionContinuation

/**
 * Represents an advertised connection request from a kiosk client.
 * Includes the parsed TLV advertisement data and metadata needed to
 * attempt a connection.
 *
 * @param tagMap A map of TLV tags to their corresponding data parsed from the advertisement.
 * @param rssi The received signal strength indicator (RSSI) of the advertisement.
 * @param deviceId The identifier of the advertising device.
 * @param continuation An attempt continuation object used to control
 *                     connection attempts or cancellation if needed.
 */
data class Advertisement(
    val tagMap: Map<TLVAdvertismentData.TAG, TLVAdvertismentData> = emptyMap(),
    val rssi: Int = 0,
    val deviceId: String = "",
    val continuation: ClientRedemptionContinuation.AttemptContinuation = object :
        ClientRedemptionContinuation.AttemptContinuation {
        /**
         * The default continuation's connect and cancel do nothing, so an attempt built from an
         * Advertisement without its own continuation cannot actually connect or be cancelled.
         */
        override fun connect() {}
        override fun cancel() {}
    }
)
