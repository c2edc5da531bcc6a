package com.fenmetix.core.sdk.kiosk

import com.fenmetix.core.internal.logic.kiosk.KioskRedemptionHandler
import com.fenmetix.core.internal.messages.tlv.EntitlementFilter
import com.fenmetix.core.sdk.android.common.FenmetixLib

/**
 * Fenmetix Core Implementation for Kiosks, POIs and Validator Apps.
 */
interface FenmetixKiosk : FenmetixLib {

    /**
     * Sets a Redemption Handler for the Fenmetix Kiosk service.
     * If the redemption handler is set the Kiosk Service will activate the BLE reader mode for
     * Virtual Guard communication and start handling the Redemption Process with the backend.
     * The result will be called back using the given redemption handler interface.
     * @param handler the redemption result interface.
     * @param timeout the handling timeout value.
     */
    fun setRedemptionHandler(
        handler: KioskRedemptionHandler,
        filter: EntitlementFilter,
        timeout: Int
    ): Boolean

    /**
     * Stops a running redemption; when none has been set up yet, only the BLE reader mode is
     * switched off.
     */
    fun cancelRedemptionHandler()

}
