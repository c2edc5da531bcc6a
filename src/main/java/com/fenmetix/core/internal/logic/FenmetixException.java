/*
 * Carries backend failures as a checked exception that exposes a category and an integer code
 * through CoreError. The public constants give numeric values for named failure conditions, to be
 * passed to the three-argument constructor.
 */
package com.fenmetix.core.internal.logic;

import com.fenmetix.core.internal.CoreError;
import com.fenmetix.core.internal.ErrorCategory;

/**
 * Exception for general Fenmetix Backend errors.
 */
public class FenmetixException extends Exception implements CoreError {

    public static final int AUTH_TOKEN_NOT_AVAILABLE = 204;
    public static final int CLIENT_AUTHENTICATION_FAILED = 202;
    public static final int NOT_REGISTERED = 200;
    public static final int KIOSK_AUTHENTICATION_FAILED = 203;
    public static final int FILTER_ERROR = 100;
    public static final int DISCONNECTED_BEFORE_FINISHED = 201;
    public static final int SYNC_IN_PROGRESS = 205;

    /**
     * Left null by the message-only constructor, and set to DEVICE_ERROR when wrapping another
     * exception.
     */
    private ErrorCategory category;
    /**
     * Stays 0 unless the three-argument constructor is used, and 0 matches none of the named
     * constants.
     */
    private int code;

    public FenmetixException(String message) {
        super(message);
    }

    public FenmetixException(int errorCode, ErrorCategory errorCategory, String message){
        super(message);
        this.category = errorCategory;
        this.code = errorCode;
    }

    /**
     * Records e as the cause but sets no code, so getErrorCode returns 0 for wrapped exceptions.
     */
    public FenmetixException(Exception e) {
        super(e);
        category = ErrorCategory.DEVICE_ERROR;
    }


    @Override public ErrorCategory getCategory() {
        return category;
    }

    @Override public int getErrorCode() {
        return code;
    }
}
