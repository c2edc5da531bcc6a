/*
 * Kinds a TransactionResource can be tagged with through setType: redeemed, expired or deleted.
 */
package com.fenmetix.core.sdk.common.model;

public enum TransactionType {
    REDEEMED,
    EXPIRED,
    DELETED
}
