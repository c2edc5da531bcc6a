/*
 * Client-side entry point that refreshes the locally stored entitlement, device and user data from
 * the backend and enables redemption over a communication interface. synchronizeDatabase chains
 * three asynchronous backend calls: entitlements, then device data, then user data. Each call
 * starts from the success callback of the one before, and the syncInProgress flag makes
 * overlapping runs fail fast. setRedemptionHandler renews the auth token, builds a
 * CommunicationHandler and starts the interface with it. After that first success, onPause stops
 * the interface and onResume restarts it with the same handler.
 */
package com.fenmetix.core.sdk.client.impl

import android.content.Context
import com.fenmetix.core.internal.ErrorCategory
import com.fenmetix.core.internal.crypto.DeviceKeyManager
import com.fenmetix.core.internal.logic.FenmetixBackend
import com.fenmetix.core.internal.logic.FenmetixException
import com.fenmetix.core.internal.logic.DeviceError
import com.fenmetix.core.internal.logic.GenericCallback
import com.fenmetix.core.internal.logic.ResultCallback
import com.fenmetix.core.internal.messages.json.GetDeviceDataResponse
import com.fenmetix.core.internal.messages.json.GetEntitlementRequest
import com.fenmetix.core.internal.messages.json.GetEntitlementResponse
import com.fenmetix.core.internal.messages.json.GetUserDataResponse
import com.fenmetix.core.internal.token.AuthToken
import com.fenmetix.core.internal.utils.LoggerFactory
import com.fenmetix.core.sdk.android.common.impl.FenmetixLibImpl
import com.fenmetix.core.sdk.client.ClientRedemptionHandler
import com.fenmetix.core.sdk.client.FenmetixClient
import com.fenmetix.core.sdk.client.EntitlementReceivePolicy
import com.fenmetix.core.sdk.client.ForwardEntitlementCallback
import com.fenmetix.core.sdk.client.ForwardEntitlementRequest
import com.fenmetix.core.sdk.client.ReceiveEntitlementCallback
import com.fenmetix.core.sdk.client.impl.ble.ClientBleInterface
import com.fenmetix.core.sdk.common.model.Entitlement
import java.io.IOException
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

internal class FenmetixClientImpl : FenmetixLibImpl, FenmetixClient {
    private var communicationHandler: CommunicationHandler? = null
    /**
     * True from a successful compareAndSet in synchronizeDatabase until that run's success or
     * error callback fires; it is public, so outside code can read or reset it.
     */
    val syncInProgress = AtomicBoolean(false)
    /**
     * When null, setRedemptionHandler reports BLE_NA and onResume does nothing.
     */
    private var bleScannerInterface: ClientCommunicationInterface? = null

    constructor(context: Context) : super(context) {
        // By default we use the ClientBleInterface
        bleScannerInterface = ClientBleInterface.createBleInterface(context)
    }

    /**
     * Lets the caller supply both the backend and the communication interface instead of the
     * default BLE one.
     */
    constructor(context: Context, backend: FenmetixBackend, clientCommunicationInterface: ClientCommunicationInterface) : super(
        context,
        backend
    ) {
        bleScannerInterface = clientCommunicationInterface
    }

    override val entitlementsOnDevice: List<Entitlement> get() {
        // The returned list is a read-only view, and each access wraps whatever
        // allEntitlementResources holds at that moment.
        return Collections.unmodifiableList(resourceManager.allEntitlementResources)
    }

    override fun synchronizeDatabase(callback: GenericCallback) {
        // The registration check comes before the flag is taken, so an unregistered call never
        // leaves syncInProgress set.
        if (!isRegistered) {
            callback.onError(
                FenmetixException(
                    200,
                    ErrorCategory.DEVICE_ERROR,
                    "The device has no valid authentication, login is required first"
                )
            )
            return
        }

        // Only one synchronization may run at a time. Every path below must reset the flag to
        // false, or later calls keep failing with SYNC_IN_PROGRESS.
        if (!syncInProgress.compareAndSet(false, true)) {
            callback.onError(
                FenmetixException(
                    FenmetixException.SYNC_IN_PROGRESS,
                    ErrorCategory.DEVICE_ERROR,
                    "Synchronization of the local database is already in progress"
                )
            )
            return
        }

        backend.getEntitlements(GetEntitlementRequest(),
            object : ResultCallback<GetEntitlementResponse> {
                override fun onSuccess(result: GetEntitlementResponse) {
                    // Check if any entitlement is missing its auth token

                    val missingAuth = result.entries.any {
                        it.tokenState ==
                                GetEntitlementResponse.EntitlementResponseEntry.TokenState.AUTH_TOKEN_MISSING
                    }

                    if (missingAuth) {
                        // Update the device data first, then synchronize again
                        resourceManager.updateDeviceData(null, object : GenericCallback {
                            override fun onSuccess() {
                                // The flag is cleared before calling again because the recursive
                                // call would otherwise hit the in-progress guard and fail with
                                // SYNC_IN_PROGRESS.
                                syncInProgress.set(false)
                                synchronizeDatabase(callback)
                            }

                            override fun onError(exception: FenmetixException?) {
                                syncInProgress.set(false)
                                callback.onError(exception)
                            }
                        })
                        return
                    }

                    // The stored entitlement tokens are cleared and refilled from this response
                    // before device and user data are requested. If a later request fails, these
                    // entries stay stored while the error is reported.
                    resourceManager.deleteAllEntitlementToken()
                    resourceManager.insertEntitlementEntries(result.entries)



                    // Device data and user data are fetched one after the other. A failure at
                    // either step clears the flag and passes the backend's exception through
                    // unchanged.
                    backend.getDeviceData(object : ResultCallback<GetDeviceDataResponse> {
                        override fun onSuccess(result: GetDeviceDataResponse) {
                            resourceManager.deviceResource = result.deviceResource

                            backend.getUserData(object :
                                ResultCallback<GetUserDataResponse> {
                                override fun onSuccess(result: GetUserDataResponse) {
                                    resourceManager.userResource = result.userResource
                                    // The flag is cleared before the listener and callback run, so
                                    // a sync started from inside them is not rejected with
                                    // SYNC_IN_PROGRESS.
                                    syncInProgress.set(false)
                                    // Only a full successful run notifies the UI listener, and
                                    // only if one is set.
                                    updateUIListener?.update()
                                    callback.onSuccess()
                                }

                                override fun onError(exception: FenmetixException?) {
                                    syncInProgress.set(false)
                                    callback.onError(exception)
                                }
                            })
                        }

                        override fun onError(exception: FenmetixException?) {
                            syncInProgress.set(false)
                            callback.onError(exception)
                        }
                    })
                }

                override fun onError(exception: FenmetixException?) {
                    syncInProgress.set(false)
                    callback.onError(exception)
                }
            })
    }

    override fun setRedemptionHandler(handler: ClientRedemptionHandler) {
        // Preconditions are checked in order: registration (code 200) first, then the presence of
        // an interface (BLE_NA ordinal and name).
        if (!isRegistered) {
            handler.onError(
                FenmetixException(
                    200,
                    ErrorCategory.DEVICE_ERROR,
                    "The device has no valid authentication, login is required first"
                )
            )
            return
        } else if (bleScannerInterface == null) {
            handler.onError(
                FenmetixException(
                    DeviceError.BLE_NA.ordinal,
                    ErrorCategory.DEVICE_ERROR,
                    DeviceError.BLE_NA.name
                )
            )
            return
        }
        // The token is renewed before the interface starts. Each successful call builds a new
        // CommunicationHandler, which replaces the one onResume would reuse.
        resourceManager.getAuthTokenAndRenewAsync(object: ResultCallback<AuthToken> {
            override fun onSuccess(result: AuthToken) {
                this@FenmetixClientImpl.communicationHandler =
                    CommunicationHandler(
                        handler,
                        this@FenmetixClientImpl.keyStoreManager as DeviceKeyManager,
                        this@FenmetixClientImpl.resourceManager
                    )
                bleScannerInterface!!.start(this@FenmetixClientImpl.communicationHandler)

                LOG.debug("Redemption over BLE enabled")
            }
            override fun onError(exception: FenmetixException) {
                // The renewal error itself is not forwarded; the handler always gets code 200 with
                // a fixed message.
                handler.onError(
                    FenmetixException(
                        200,
                        ErrorCategory.DEVICE_ERROR,
                        "The device has no valid Authtoken, login is required first"
                    )
                )
            }})
         }

    override fun forwardEntitlement(
        request: ForwardEntitlementRequest,
        callback: ForwardEntitlementCallback?
    ) {
    }

    override fun setEntitlementReceivePolicy(
        policy: EntitlementReceivePolicy,
        callback: ReceiveEntitlementCallback?
    ) {
    }

    override fun onResume() {
        // Restarting needs an earlier successful setRedemptionHandler, because
        // communicationHandler is only set there. The token is renewed before the interface starts
        // again.
        if (communicationHandler != null && bleScannerInterface != null) {
            resourceManager.getAuthTokenAndRenewAsync(object: ResultCallback<AuthToken> {
                override fun onSuccess(result: AuthToken) {
                    bleScannerInterface!!.start(communicationHandler)
                }

                override fun onError(exception: FenmetixException) {
                    // Errors are ignored here
                }
            })
        }
    }

    override fun onPause() {
        // Only the interface is stopped. communicationHandler is kept, so the next onResume can
        // restart with it.
        bleScannerInterface?.stop()
    }

    @Throws(IOException::class)
    override fun close() {
        // Only the resource manager is closed here; the interface is stopped separately through
        // onPause.
        resourceManager.close()
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(FenmetixClientImpl::class.java)
    }
}
