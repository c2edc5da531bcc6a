/*
 * Entitlement contract: backend entitlement data plus the transactions recorded against it.
 */
package com.fenmetix.core.sdk.common.model;

import java.util.List;

public interface Entitlement extends EntitlementBackend {
    int LOAD_TRANSACTIONS_FOR_ENTITLEMENTS = 3;

    List<Transaction> getTransactions();
}
