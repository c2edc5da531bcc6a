/*
 * Response listing transactions, with each entry wrapping one transaction resource. The list
 * starts empty and can be filled through the live list from getEntries or replaced with
 * setEntries. Entries are built fluently with withTransactionResource, which sets the field and
 * returns the same entry.
 */
package com.fenmetix.core.internal.messages.json;

import com.fenmetix.core.sdk.common.model.TransactionResource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetTransactionsResponse extends ResponseMessage {

    private static final long serialVersionUID = 6322429370789093517L;

    private List<TransactionResponseEntry> entries = new ArrayList<>();

    /**
     * Prints only the entries, so the inherited uuid, timestamp and request uuid are left out.
     */
    @Override
    public String toString() {
        return "GetTransactionsResponse{" +
            "entries=" + entries +
            '}';
    }

    public static class TransactionResponseEntry implements Serializable {
        private static final long serialVersionUID = -5611024883680524905L;
        private TransactionResource transactionResource;

        public TransactionResource getTransactionResource() {
            return transactionResource;
        }

        public void setTransactionResource(TransactionResource transactionResource) {
            this.transactionResource = transactionResource;
        }

        /**
         * Returns this entry, so creating and filling it fit in one expression.
         */
        public TransactionResponseEntry withTransactionResource(TransactionResource transactionResource) {
            this.setTransactionResource(transactionResource);
            return this;
        }
    }

    public List<TransactionResponseEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<TransactionResponseEntry> entries) {
        this.entries = entries;
    }

}
