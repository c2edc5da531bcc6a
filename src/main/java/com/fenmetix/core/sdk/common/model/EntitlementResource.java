/*
 * Mutable, serializable Entitlement that init fills from an EntitlementBackend plus a list of its
 * transactions. The application data is held as raw bytes and wrapped in a ByteSlice on read.
 * Transactions are kept as TransactionResource and exposed read-only as Transaction. equals and
 * hashCode cover the ids, the validity bounds, the flags and the byte contents, but not properties
 * or transactions.
 */
package com.fenmetix.core.sdk.common.model;

import com.fenmetix.core.internal.utils.ByteArray;
import com.fenmetix.core.internal.utils.ByteSlice;

import java.beans.Transient;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EntitlementResource implements Serializable, Entitlement {

    private static final long serialVersionUID = 2179685264951943134L;
    private int applicationId;
    private int serviceId;
    private String resourceId;
    private long notValidBefore;
    private long notValidAfter;
    /**
     * Flags and properties start empty but can be replaced, null included, through the setters.
     * init stores the backend's own set and map rather than copies.
     */
    private Set<EntitlementFlag> flags = new HashSet<>();
    private Map<String, String> properties = new HashMap<>();
    private byte[] applicationData;
    private List<TransactionResource> transactions = new ArrayList<>();

    public EntitlementResource init(EntitlementBackend entitlementBackend, List<TransactionResource> transactions) {
        setApplicationId(entitlementBackend.getApplicationId());
        setServiceId(entitlementBackend.getServiceId());
        setResourceId(entitlementBackend.getResourceId());
        setNotValidBefore(entitlementBackend.getNotValidBefore());
        setNotValidAfter(entitlementBackend.getNotValidAfter());
        setFlags(entitlementBackend.getFlags());
        // getApplicationData is dereferenced without a null check, so the backend must return a
        // ByteArray here.
        setApplicationDataRaw(entitlementBackend.getApplicationData().toArray());
        setProperties(entitlementBackend.getProperties());
        // The list is stored as given. It must not be null if getTransactions will be called,
        // because Collections.unmodifiableList rejects null.
        setTransactions(transactions);
        return this;
    }

    // Getters and setters -------------------
    @Override
    public int getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(int applicationId) {
        this.applicationId = applicationId;
    }

    @Override
    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    @Override
    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    @Transient
    public ByteArray getApplicationData() {
        return ByteSlice.of(applicationData);
    }

    public byte[] getApplicationDataRaw() {
        return applicationData;
    }

    public void setApplicationDataRaw(byte[] applicationData) {
        this.applicationData = applicationData;
    }

    @Override
    public Set<EntitlementFlag> getFlags() {
        // Returns the stored set itself, so callers can change the flags in place.
        return flags;
    }

    public void setFlags(Set<EntitlementFlag> flags) {
        this.flags = flags;
    }

    @Override
    public long getNotValidBefore() {
        return notValidBefore;
    }

    public void setNotValidBefore(long notValidBefore) {
        this.notValidBefore = notValidBefore;
    }

    @Override
    public long getNotValidAfter() {
        return notValidAfter;
    }

    public void setNotValidAfter(long notValidAfter) {
        this.notValidAfter = notValidAfter;
    }

    @Override
    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    @Override
    public List<Transaction> getTransactions() {
        // The wrapping widens List<TransactionResource> to List<Transaction>, which Java generics
        // would not allow directly, and it blocks writes. The view still reflects later changes to
        // the field's list.
        return Collections.unmodifiableList(transactions);
    }

    /**
     * Returns the backing list itself, for code that needs the concrete element type or has to add
     * transactions.
     */
    public List<TransactionResource> getTransactionList() {
        return transactions;
    }

    public void setTransactions(List<TransactionResource> transactions) {
        this.transactions = transactions;
    }

    // equals and hash code ---------------------
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EntitlementResource that = (EntitlementResource) o;

        // Primitive fields are compared first, then the nullable id and flags, and finally the
        // byte contents with Arrays.equals, which treats two null arrays as equal.
        if (applicationId != that.applicationId) return false;
        if (serviceId != that.serviceId) return false;
        if (notValidBefore != that.notValidBefore) return false;
        if (notValidAfter != that.notValidAfter) return false;
        if (resourceId != null ? !resourceId.equals(that.resourceId) : that.resourceId != null) return false;
        if (flags != null ? !flags.equals(that.flags) : that.flags != null) return false;
        return Arrays.equals(applicationData, that.applicationData);

    }

    @Override
    public int hashCode() {
        // Covers exactly the fields equals compares, so equal objects get equal hash codes.
        int result = applicationId;
        result = 31 * result + serviceId;
        result = 31 * result + (resourceId != null ? resourceId.hashCode() : 0);
        // Folds the 64-bit value into an int by XOR of its halves, the same as Long.hashCode. For
        // example, 4294967297 (0x100000001) XOR 1 is 0x100000000, which casts to 0.
        result = 31 * result + (int) (notValidBefore ^ (notValidBefore >>> 32));
        result = 31 * result + (int) (notValidAfter ^ (notValidAfter >>> 32));
        result = 31 * result + (flags != null ? flags.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(applicationData);
        return result;
    }

    @Override
    public String toString() {
        // Also prints properties and transactions, which equality ignores, and prints the bytes as
        // a decimal list via Arrays.toString.
        return "EntitlementResource{" +
                "applicationId=" + applicationId +
                ", serviceId=" + serviceId +
                ", resourceId='" + resourceId + '\'' +
                ", notValidBefore=" + notValidBefore +
                ", notValidAfter=" + notValidAfter +
                ", flags=" + flags +
                ", properties=" + properties +
                ", transactions=" + transactions +
                ", applicationData=" + Arrays.toString(applicationData) +
                '}';
    }
}
