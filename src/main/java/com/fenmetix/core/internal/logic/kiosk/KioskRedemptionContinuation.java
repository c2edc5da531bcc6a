/*
 * Handle given to a KioskRedemptionHandler to answer an offer or a message by redeeming
 * entitlements, cancelling or replying. The two subtypes add no methods and only mark which
 * callback supplied the handle.
 */
package com.fenmetix.core.internal.logic.kiosk;

import com.fenmetix.core.sdk.common.model.Message;

public interface KioskRedemptionContinuation {

    interface ReceivedEntitlementsContinuation extends KioskRedemptionContinuation {
    }

    interface ReceivedMessageContinuation extends KioskRedemptionContinuation {
    }

    void redeem(RedeemAction redeemAction);

    void cancel();

    void sendMessage(Message responseMessage);
}
