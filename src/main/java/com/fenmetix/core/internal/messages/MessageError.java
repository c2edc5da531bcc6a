/*
 * Codes that InternalMessage validation reports through MessageException.
 */
package com.fenmetix.core.internal.messages;

public enum MessageError {
    LOGIN_REQUEST_TICKET_MISSING,
    UUID_MISSING,
    TIMESTAMP_MISSING,
}
