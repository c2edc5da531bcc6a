package com.fenmetix.core.internal;

/**
 * Coarse grouping returned by CoreError.getCategory to pick user-facing handling.
 */
public enum ErrorCategory {

    /**
     * Server error occurred
     */
    SERVER_ERROR,

    /**
     * An error related to the network occurred. Device might be offline.
     */
    NETWORK_ERROR,

    DEVICE_ERROR


}
