package com.fenmetix.core.sdk.client

import com.fenmetix.core.internal.utils.ByteArray
import com.fenmetix.core.internal.utils.ByteSlice
import com.fenmetix.core.sdk.common.model.Entitlement

/**
 * advertisementData is the library's own ByteArray type, so the empty default wraps a zero-length
 * kotlin.ByteArray with ByteSlice.of.
 */
data class ConnectionAttempt constructor(
    val applicationId: Int? = null,
    val deviceId: String,
    val continuation: ClientRedemptionContinuation.AttemptContinuation,
    val rssi: Int,
    val lastAdvertisementTimestamp: Long,
    /**
     * [Entitlement]s available on the peer.
     * Can be used to steer whether to connect to a peer based on available [Entitlement] types.
     */
    val availableEntitlements: List<Entitlement> = emptyList(),
    /**
     * Advertisement data of the peer, empty by default.
     */
    val advertisementData: ByteArray = ByteSlice.of(kotlin.ByteArray(0))
)
