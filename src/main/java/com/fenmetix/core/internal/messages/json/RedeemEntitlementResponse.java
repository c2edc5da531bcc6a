/*
 * Response to a redemption, holding one transaction resource per redeemed entry, an overall
 * redemption status and the client device resource. Entries start as an empty list, while the
 * status and device stay null until set.
 */
package com.fenmetix.core.internal.messages.json;

import com.fenmetix.core.internal.logic.RedemptionStatus;
import com.fenmetix.core.sdk.common.model.DeviceResource;
import com.fenmetix.core.sdk.common.model.TransactionResource;

import java.util.ArrayList;
import java.util.List;

public class RedeemEntitlementResponse extends ResponseMessage {

    private static final long serialVersionUID = 7685031932237146863L;

    private List<RedeemEntitlementResponseEntry> entries = new ArrayList<>();

    /**
     * Single status for the whole response, kept apart from the per-entry transactions.
     */
    private RedemptionStatus redemptionStatus;

    private DeviceResource clientDevice;

    /**
     * Entry with only a transaction resource and no fluent setter, so it is filled with
     * setTransactionResource after construction.
     */
    public static class RedeemEntitlementResponseEntry {
        private TransactionResource transactionResource;

        public TransactionResource getTransactionResource() {
            return transactionResource;
        }

        public void setTransactionResource(TransactionResource transactionResource) {
            this.transactionResource = transactionResource;
        }
    }

    /**
     * Returns the live list, so adding to it changes this response.
     */
    public List<RedeemEntitlementResponseEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<RedeemEntitlementResponseEntry> entries) {
        this.entries = entries;
    }

    public RedemptionStatus getRedemptionStatus() {
        return redemptionStatus;
    }

    public void setRedemptionStatus(RedemptionStatus redemptionStatus) {
        this.redemptionStatus = redemptionStatus;
    }

    public DeviceResource getClientDevice() {
        return clientDevice;
    }

    public void setClientDevice(DeviceResource clientDevice) {
        this.clientDevice = clientDevice;
    }

    /**
     * Prints entries, status and device, but not the inherited uuid, timestamp or request uuid.
     */
    @Override
    public String toString() {
        return "RedeemEntitlementResponse{" +
            "entries=" + entries +
            ", redemptionStatus=" + redemptionStatus +
            ", clientDevice=" + clientDevice +
            '}';
    }
}
