/*
 * Read contract for entitlement data: application and service ids, notValidBefore and
 * notValidAfter bounds, flags, application data and properties.
 */
package com.fenmetix.core.sdk.common.model;

import com.fenmetix.core.internal.utils.ByteArray;

import java.util.Map;
import java.util.Set;

public interface EntitlementBackend extends Resource {
    int getApplicationId();

    int getServiceId();

    long getNotValidBefore();

    long getNotValidAfter();

    Set<EntitlementFlag> getFlags();

    ByteArray getApplicationData();

    Map<String, String> getProperties();
}
