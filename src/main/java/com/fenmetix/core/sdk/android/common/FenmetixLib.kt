package com.fenmetix.core.sdk.android.common

import com.fenmetix.core.internal.logic.GenericCallback
import com.fenmetix.core.internal.logic.ResultCallback
import com.fenmetix.core.internal.messages.json.GetTransactionsResponse
import com.fenmetix.core.sdk.common.model.Device
import com.fenmetix.core.sdk.common.model.Ticket
import com.fenmetix.core.sdk.common.model.Transaction
import com.fenmetix.core.sdk.common.model.User

/**
 * Base contract shared by the client; the FenmetixClient interface extends it and adds redemption
 * and forwarding calls.
 */
interface FenmetixLib {
    /**
     * Register the FenmetixClient for push notifications
     *
     * @param senderId sender id of the push notification service
     */
    fun registerPushNotificationService(senderId: String, callback: GenericCallback)

    val isRegistered: Boolean

    fun setUpdateUIListener(uiListener: UpdateUIListener)

    /**
     * Returns the list directly, while getTransactionsInBackground delivers a
     * GetTransactionsResponse through a ResultCallback instead.
     */
    fun getTransactions(): List<Transaction>

    fun getTransactionsInBackground(response: ResultCallback<GetTransactionsResponse>)

    fun login(ticket: Ticket, callback: GenericCallback)

    fun logout(callback: GenericCallback)

    /**
     * @return whether the device is online
     */
    val isOnline: Boolean

    val device: Device

    val user: User
}
