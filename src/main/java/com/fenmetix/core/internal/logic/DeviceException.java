/*
 * Wraps a DeviceError in an unchecked exception that reports itself through CoreError. The
 * category is fixed, and the numeric code comes from the wrapped error's ordinal.
 */
package com.fenmetix.core.internal.logic;

import com.fenmetix.core.internal.CoreError;
import com.fenmetix.core.internal.ErrorCategory;

/**
 * Unchecked, unlike FenmetixException; its category is always DEVICE_ERROR.
 */
public class DeviceException extends RuntimeException implements CoreError {

    private final DeviceError error;

    public DeviceException(String message, DeviceError error) {
        super(message);
        this.error = error;
    }

    public DeviceException(String message, DeviceError error, Throwable cause) {
        super(message, cause);
        this.error = error;
    }

    @Override
    public ErrorCategory getCategory() {
        return ErrorCategory.DEVICE_ERROR;
    }

    @Override
    public int getErrorCode() {
        // Throws NullPointerException if this exception was built with a null DeviceError.
        return error.errorCode();
    }
}
