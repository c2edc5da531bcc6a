/*
 * Provides the kiosk redemption entry point on top of the shared library base.
 * setRedemptionHandler checks registration and BLE availability, claims a one-session flag, then
 * on a background thread fetches an auth token and builds a KioskCommunicationHandler that runs
 * the session. That handler reports back through redemptionFinished, which drops the logic and
 * releases the flag so a new handler can be set. cancelRedemptionHandler cancels the active logic,
 * or only disables reader mode when none exists.
 */
package com.fenmetix.core.sdk.kiosk.impl

import android.content.Context
import androidx.annotation.RestrictTo
import com.fenmetix.core.internal.ErrorCategory
import com.fenmetix.core.internal.crypto.DeviceKeyManager
import com.fenmetix.core.internal.logic.FenmetixBackend
import com.fenmetix.core.internal.logic.FenmetixException
import com.fenmetix.core.internal.logic.DeviceError
import com.fenmetix.core.internal.logic.RedemptionStatus
import com.fenmetix.core.internal.logic.kiosk.KioskCommunicationHandler
import com.fenmetix.core.internal.logic.kiosk.KioskCommunicationInterface
import com.fenmetix.core.internal.logic.kiosk.KioskLogicInterface
import com.fenmetix.core.internal.logic.kiosk.KioskRedemptionHandler
import com.fenmetix.core.internal.logic.kiosk.KioskResourceManager
import com.fenmetix.core.internal.messages.tlv.EntitlementFilter
import com.fenmetix.core.internal.utils.LoggerFactory
import com.fenmetix.core.sdk.android.common.impl.FenmetixLibImpl
import com.fenmetix.core.sdk.kiosk.FenmetixKiosk
import com.fenmetix.core.sdk.kiosk.impl.ble.KioskBleInterface
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

class FenmetixKioskImpl : FenmetixLibImpl, FenmetixKiosk, KioskLogicInterface.StatusCallback {

    //Attributes
    private var kioskLogic: KioskLogicInterface?= null
    /**
     * One worker thread, so token fetches and handler construction from successive calls run one
     * after another.
     */
    private val backgroundTaskQueue = Executors.newSingleThreadExecutor()
    /**
     * True from a successful claim until redemptionFinished or a failed token fetch resets it,
     * blocking a second handler meanwhile.
     */
    private val redemptionHandlerSet = AtomicBoolean()
    private var bleInterface: KioskCommunicationInterface? = null


    /**
     * the Android Context e.g. an activity or main fragment
     * @param context the Context
     */
    constructor(context: Context) :
            super(context) {
        // setRedemptionHandler reports BLE_NA whenever bleInterface is null.
        this.bleInterface = KioskBleInterface.newInstance(context)
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    internal constructor(
            context: Context,
            backend: FenmetixBackend,
            bleInterface: KioskCommunicationInterfaceAndroid?)
            : super(context, backend) {
        // Injected backend and interface replace the production ones; a null interface leads to
        // BLE_NA errors.
        this.bleInterface = bleInterface
    }


    @Synchronized
    override fun setRedemptionHandler(
        handler: KioskRedemptionHandler,
        filter: EntitlementFilter,
        timeout: Int
    ): Boolean {
        LOG.entering(handler, filter, timeout)
        var res = false

        when {
            !this.isRegistered -> {
                handler.onError(FenmetixException(200, ErrorCategory.DEVICE_ERROR, "The device has no valid authentication, login is required first"))
            }
            (bleInterface == null) -> handler.onError(FenmetixException(DeviceError.BLE_NA.ordinal, ErrorCategory.DEVICE_ERROR, DeviceError.BLE_NA.name))
            // Only the caller that flips false to true proceeds; while a session is claimed, no
            // branch matches, the result is false and the handler gets no callback.
            redemptionHandlerSet.compareAndSet(false, true) -> {

                backgroundTaskQueue.execute {
                    // Runs asynchronously, so later failures reach the caller only through
                    // handler.onError.
                    resourceManager.getAuthTokenAndRenew()?.let {

                        this.kioskLogic = KioskCommunicationHandler(
                            kioskRedemptionHandler = handler,
                            entitlementFilter = filter,
                            initMessageTimeout = timeout,
                            keyManager = keyStoreManager as DeviceKeyManager,
                            fenmetixBackend = backend,
                            resourceManager = resourceManager as KioskResourceManager,
                            kioskCommInt = this.bleInterface!!,
                            applicationAdvData = null
                        )
                        // Routes the end of the session back to redemptionFinished.
                        kioskLogic!!.setStatusCallback(this)
                    } ?: run {
                        // Releases the claim so a later call can try again.
                        redemptionHandlerSet.set(false)
                        handler.onError(
                            FenmetixException(
                                204,
                                ErrorCategory.DEVICE_ERROR,
                                "No Auth-Token can be obtained."
                            )
                        )
                    }
                }
                // True means the request was accepted and queued, not that a token was obtained.
                res = true
            }
        }

        LOG.exiting(res)
        return res
    }

    override fun cancelRedemptionHandler() {
        LOG.entering()
        // With no logic yet, including while the token fetch is still pending, only reader mode is
        // turned off.
        kioskLogic?.cancelRedemptionProcess() ?: run {
            bleInterface?.disableReaderMode()
        }
        LOG.exiting()
    }

    /**
     * Handling the callback from the Kiosk Redemption Handler.
     */
    @Synchronized
    override fun redemptionFinished(redemptionStatus: RedemptionStatus) {
        // Cleared together with the flag so the next setRedemptionHandler starts a fresh handler.
        kioskLogic = null
        redemptionHandlerSet.set(false)
    }
    
    companion object {
        private val LOG = LoggerFactory.getLogger(FenmetixKioskImpl::class.java)
    }
}
