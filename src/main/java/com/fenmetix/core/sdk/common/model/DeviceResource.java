/*
 * Mutable, serializable Device that keeps its application data as a raw byte array and wraps it in
 * a ByteSlice when it is read through the Device interface. init fills it from any Device. equals,
 * hashCode and toString all work on the same three fields: resourceId, properties and the byte
 * contents.
 */
package com.fenmetix.core.sdk.common.model;

import com.fenmetix.core.internal.utils.ByteArray;
import com.fenmetix.core.internal.utils.ByteSlice;

import java.beans.Transient;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DeviceResource implements Serializable, Device {

    private static final long serialVersionUID = -2996054835189285773L;

    /**
     * Protected and replaceable through setProperties, so it can become null; getProperties,
     * hashCode and equals all handle that case.
     */
    protected Map<String, String> properties = new HashMap<>();
    private byte[] applicationData;
    private String resourceId;

    public DeviceResource init(Device device) {
        resourceId = device.getResourceId();
        // The new HashMap is filled from the source's entries, so later puts on either map do not
        // reach the other. A null map from the source makes the HashMap constructor throw.
        properties = new HashMap<>(device.getProperties());
        applicationData = device.getApplicationData() == null ? null : device.getApplicationData().toArray();
        return this;
    }

    @Override
    public Map<String, String> getProperties() {
        // Returns a read-only view of the live field, so changes made through the map passed to
        // setProperties still show here.
        return properties == null ? Collections.emptyMap() : Collections.unmodifiableMap(properties);
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    /**
     * Marked transient for java.beans introspection, so bean encoders skip it; the bytes are
     * carried by the ApplicationDataRaw getter and setter instead.
     */
    @Transient
    public ByteArray getApplicationData() {
        return ByteSlice.of(applicationData);
    }

    public void setApplicationDataRaw(byte[] applicationData) {
        this.applicationData = applicationData;
    }

    public byte[] getApplicationDataRaw() {
        return applicationData;
    }

    @Override
    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Uses the same fields as equals and hashes the byte contents rather than the array identity.
     * With null data, an empty map and a null id it gives 31 * (31 * (31 + 0) + 0) + 0 = 29791.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + Arrays.hashCode(applicationData);
        result = prime * result + (properties == null ? 0 : properties.hashCode());
        result = prime * result + (resourceId != null ? resourceId.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so a subclass instance never equals a plain
        // DeviceResource even when its fields match.
        if (getClass() != obj.getClass())
            return false;
        DeviceResource other = (DeviceResource) obj;
        if (!Arrays.equals(applicationData, other.applicationData))
            return false;
        if (properties == null) {
            if (other.properties != null)
                return false;
        } else if (!properties.equals(other.properties))
            return false;
        if (resourceId == null) {
            if (other.resourceId != null)
                return false;
        } else if (!resourceId.equals(other.resourceId))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "DeviceResource{" +
                "resourceId='" + resourceId + '\'' +
                ", properties=" + properties +
                ", applicationData=" + Arrays.toString(applicationData)
                + "}";
    }
}
