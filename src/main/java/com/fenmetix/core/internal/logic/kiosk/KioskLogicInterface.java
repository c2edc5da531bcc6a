/*
 * Lets a caller register a callback that is told the final status when a redemption finishes, and
 * cancel a redemption in progress.
 */
package com.fenmetix.core.internal.logic.kiosk;

import com.fenmetix.core.internal.logic.RedemptionStatus;

public interface KioskLogicInterface {

    interface StatusCallback {

        void redemptionFinished(RedemptionStatus status);
    }

    void setStatusCallback(StatusCallback statusCallback);

    void cancelRedemptionProcess();
}
