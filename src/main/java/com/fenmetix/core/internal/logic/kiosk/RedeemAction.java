/*
 * Lists what to redeem by pairing each chosen entitlement with application bytes;
 * KioskRedemptionContinuation.redeem takes it.
 */
package com.fenmetix.core.internal.logic.kiosk;

import com.fenmetix.core.internal.utils.ByteArray;
import com.fenmetix.core.sdk.common.model.Entitlement;

import java.util.List;

public class RedeemAction {

    private List<RedeemActionEntry> redeemActions;

    /**
     * Stores the given list as is, with no copy and no null check, so later changes by the caller
     * are visible through getRedeemActions.
     */
    public RedeemAction(List<RedeemActionEntry> redeemActions) {
        this.redeemActions = redeemActions;
    }

    public List<RedeemActionEntry> getRedeemActions() {
        return redeemActions;
    }

    /**
     * One redemption request: an entitlement plus the application bytes attached to it, both fixed
     * at construction.
     */
    public static class RedeemActionEntry {
        private final Entitlement entitlement;
        private final ByteArray applicationData;

        public RedeemActionEntry(Entitlement entitlement, ByteArray applicationData) {
            this.entitlement = entitlement;
            this.applicationData = applicationData;
        }

        public Entitlement getEntitlement() {
            return entitlement;
        }

        public ByteArray getApplicationData() {
            return applicationData;
        }
    }
}
