package com.fenmetix.client.logic

/**
 * Callback functions to query or notify forwarding events.
 */
interface ForwardService {

    /**
     * Query user to confirm cancellation of the active call forwarding.
     *
     * @return true if to cancel the forwarding, false to keep it active
     */
    suspend fun queryCancelForwarding(): Boolean

    /**
     * Query a user alias for which no fenmetix account was found.
     *
     * @return true to try again, false to cancel the operation.
     */
    suspend fun queryInviteNonFenmetixUser(user: String): Boolean

    /**
     * Notify forwarding is now active
     *
     * @param receiver The alias of the call receiver
     */
    suspend fun notifyForward(receiver: String)

    /**
     * Notify an error while setting up the forward
     *
     * @param exception The error exception
     */
    suspend fun notifyError(exception: Exception)
}
