package com.fenmetix.core.sdk.client

import com.fenmetix.core.internal.logic.GenericCallback
import com.fenmetix.core.sdk.android.common.FenmetixLib
import com.fenmetix.core.sdk.common.model.Entitlement
import java.io.Closeable

/**
 * Extends Closeable, so an instance can be released with close() or scoped in a use { } block.
 */
interface FenmetixClient : FenmetixLib, Closeable {

    /**
     * Forward the [Entitlement] from the backend to the given user or to a BLE device.
     * @param request request containing information on how to forward
     * @param callback callback for the forward
     */
    fun forwardEntitlement(request: ForwardEntitlementRequest, callback: ForwardEntitlementCallback?)

    /**
     * Pauses FenmetixClient.
     */
    fun onPause()

    /**
     * Resumes FenmetixClient and its communication.
     */
    fun onResume()

    /**
     * Set the [ClientRedemptionHandler] which will be used to interact with the [com.fenmetix.core.sdk.host.FenmetixHost]
     *
     * @param handler called while redeeming
     */
    fun setRedemptionHandler(handler: ClientRedemptionHandler)

    /**
     * Updates the Database
     *
     * @param callback called when the update has been handled
     */
    fun synchronizeDatabase(callback: GenericCallback)

    /**
     * Read-only list; entitlements arriving over BLE are accepted into it only as the policy
     * passed to setEntitlementReceivePolicy allows.
     */
    val entitlementsOnDevice: List<Entitlement>

    /**
     * Sets whether [Entitlement]s received over BLE should be accepted or not
     *
     * @param policy the policy to set receiving to
     * @param callback the callback for callback events
     */
    fun setEntitlementReceivePolicy(policy: EntitlementReceivePolicy, callback: ReceiveEntitlementCallback?)
}
