/*
 * Mutable, serializable Transaction that init fills from any Transaction, storing the application
 * data as raw bytes wrapped in a ByteSlice on read. It also carries a TransactionType, which the
 * Transaction interface does not expose and init therefore does not set. There is no equals or
 * hashCode override, so two instances are equal only when they are the same object.
 */
package com.fenmetix.core.sdk.common.model;

import com.fenmetix.core.internal.utils.ByteArray;
import com.fenmetix.core.internal.utils.ByteSlice;

import java.beans.Transient;
import java.io.Serializable;

public class TransactionResource implements Serializable, Transaction {

    private static final long serialVersionUID = 4767790782360021785L;
    private String resourceId;
    private String entitlementResourceId;
    private String clientDeviceResourceId;
    private String kioskDeviceResourceId;
    private int applicationId;
    private int serviceId;
    private long redemptionDate;
    private byte[] applicationData;

    /**
     * Set only through setType. It is null on a new instance until then, and a call to init leaves
     * its current value unchanged.
     */
    private TransactionType type;

    public TransactionResource init(Transaction transaction) {
        setResourceId(transaction.getResourceId());
        setEntitlementResourceId(transaction.getEntitlementResourceId());
        setClientDeviceResourceId(transaction.getClientDeviceResourceId());
        setKioskDeviceResourceId(transaction.getKioskDeviceResourceId());
        setApplicationId(transaction.getApplicationId());
        setServiceId(transaction.getServiceId());
        setRedemptionDate(transaction.getRedemptionDate());
        // getApplicationData is dereferenced without a null check, so the source transaction must
        // return a ByteArray.
        setApplicationDataRaw(transaction.getApplicationData().toArray());
        return this;
    }

    @Override
    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public String getEntitlementResourceId() {
        return entitlementResourceId;
    }

    public void setEntitlementResourceId(String entitlementResourceId) {
        this.entitlementResourceId = entitlementResourceId;
    }

    @Override
    public String getClientDeviceResourceId() {
        return clientDeviceResourceId;
    }

    public void setClientDeviceResourceId(String clientDeviceResourceId) {
        this.clientDeviceResourceId = clientDeviceResourceId;
    }

    @Override
    public String getKioskDeviceResourceId() {
        return kioskDeviceResourceId;
    }

    public void setKioskDeviceResourceId(String kioskDeviceResourceId) {
        this.kioskDeviceResourceId = kioskDeviceResourceId;
    }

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
    public long getRedemptionDate() {
        return redemptionDate;
    }

    public void setRedemptionDate(long redemptionDate) {
        this.redemptionDate = redemptionDate;
    }

    /**
     * Marked transient for java.beans introspection, so bean tooling skips it; the raw getter and
     * setter below carry the same bytes.
     */
    @Transient
    public ByteArray getApplicationData() {
        return ByteSlice.of(applicationData);
    }

    public byte[] getApplicationDataRaw() {
        return applicationData;
    }

    /**
     * Stores the array reference as given; this field is what getApplicationData wraps.
     */
    public void setApplicationDataRaw(byte[] applicationData) {
        this.applicationData = applicationData;
    }

    public TransactionType getType() {
        return type;
    }

    public void setType(TransactionType type) {
        this.type = type;
    }
}
