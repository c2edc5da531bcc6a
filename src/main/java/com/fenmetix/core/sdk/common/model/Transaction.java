/*
 * Read contract for a transaction record: its entitlement and two device resource ids, application
 * and service ids, a redemption date and application data.
 */
package com.fenmetix.core.sdk.common.model;

import com.fenmetix.core.internal.utils.ByteArray;

public interface Transaction extends Resource {
    String getEntitlementResourceId();

    String getClientDeviceResourceId();

    String getKioskDeviceResourceId();

    int getApplicationId();

    int getServiceId();

    long getRedemptionDate();

    ByteArray getApplicationData();
}
