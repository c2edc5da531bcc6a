package com.fenmetix.core.sdk.client

import com.fenmetix.core.internal.CoreError

/**
 * The error passed to onError may be null.
 */
interface ReceiveEntitlementContinuation {
    /**
     * Routine to finish the reception after the callback
     * @param accept whether the received entitlements are accepted
     */
    fun finish(accept: Boolean)

    /**
     * called when CoreError occurred
     */
    fun onError(error: CoreError?)
}
