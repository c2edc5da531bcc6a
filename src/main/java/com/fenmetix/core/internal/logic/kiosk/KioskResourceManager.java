package com.fenmetix.core.internal.logic.kiosk;

import com.fenmetix.core.internal.token.AuthToken;
import com.fenmetix.core.sdk.common.model.DeviceResource;
import com.fenmetix.core.sdk.common.model.UserResource;

import java.io.Closeable;

/**
 * Closeable, so close() may throw IOException and instances fit try-with-resources.
 */
public interface KioskResourceManager extends Closeable {

    /**
     * Get the AuthToken without renewing it
     * @return AuthToken
     */
    AuthToken getAuthToken();

    /**
     * This Method renews the AuthToken if necessary and returns the renewed AuthToken
     * @return AuthToken
     */
    AuthToken getAuthTokenAndRenew();

    DeviceResource getDeviceResource();

    UserResource getUserResource();
}
