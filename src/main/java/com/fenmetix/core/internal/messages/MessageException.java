/*
 * Unchecked exception that InternalMessage.check throws when a validation condition fails. It
 * pairs the failing message, passed as this, with its MessageError code.
 */
package com.fenmetix.core.internal.messages;

public class MessageException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private Object triggerMessage;
    private MessageError error;

    public MessageException(Object triggerMessage, MessageError error) {
        this.triggerMessage = triggerMessage;
        this.error = error;
    }

    public Object getTriggerMessage() {
        return triggerMessage;
    }

    public MessageError getError() {
        return error;
    }

}
