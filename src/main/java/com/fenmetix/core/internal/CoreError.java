package com.fenmetix.core.internal;

/**
 * getCategory guides user-facing handling, while getErrorCode allows internal handling of an
 * error.
 */
public interface CoreError {

    /**
     * Returns the category of the error to help determine an appropriate user-facing handling.
     */
    public ErrorCategory getCategory();

    /**
     * An error code for the error that allows identification and internal handling.
     */
    public int getErrorCode();

    /**
     * Message of the error
     */
    public String getMessage();

    /**
     * Returns a cause if any
     */
    public Throwable getCause();

}
