/*
 * Holds the outcome of one redemption: its status, the transactions it produced and the device
 * involved, all fixed at construction.
 */
package com.fenmetix.core.internal.logic;

import com.fenmetix.core.sdk.common.model.Device;
import com.fenmetix.core.sdk.common.model.Transaction;

import java.util.Collections;
import java.util.List;

public class RedemptionResult {

    private final RedemptionStatus status;
    private final List<Transaction> transactions;
    private final Device device;

    public RedemptionResult(RedemptionStatus status, List<Transaction> transactions, Device device) {
        this.status = status;
        // A null list becomes an empty list, so getTransactions never returns null. Otherwise an
        // unmodifiable view is kept, so later changes to the caller's list still show through it.
        this.transactions = (transactions == null) ? Collections.<Transaction>emptyList() : Collections.unmodifiableList(transactions);
        this.device = device;
    }

    public RedemptionStatus getStatus() {
        return status;
    }

    public List<Transaction> getTransactions() {
        return transactions;
    }

    public Device getDevice() {
        return device;
    }
}
