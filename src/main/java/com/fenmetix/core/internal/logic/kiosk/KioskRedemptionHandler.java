/*
 * Receives the events of a kiosk redemption. An entitlement offer or a message arrives with a
 * continuation used to answer it, the final RedemptionResult arrives through after, and failures
 * of either exception kind arrive through onError.
 */
package com.fenmetix.core.internal.logic.kiosk;

import com.fenmetix.core.internal.CoreError;
import com.fenmetix.core.internal.logic.RedemptionResult;
import com.fenmetix.core.sdk.common.model.Message;

public interface KioskRedemptionHandler {

    void receivedEntitlements(EntitlementsOffer offer, KioskRedemptionContinuation.ReceivedEntitlementsContinuation continuation);

    void receivedMessage(Message message, KioskRedemptionContinuation.ReceivedMessageContinuation continuation);

    void after(RedemptionResult status);

    /**
     * Accepts any CoreError, covering both FenmetixException and DeviceException.
     */
    void onError(CoreError error);
}
