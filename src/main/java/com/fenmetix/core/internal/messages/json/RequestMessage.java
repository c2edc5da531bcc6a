/*
 * Base type for requests, adding nothing to the uuid and timestamp of InternalMessage.
 */
package com.fenmetix.core.internal.messages.json;

public class RequestMessage extends InternalMessage {
    private static final long serialVersionUID = -4006502715892002583L;

    public RequestMessage() {

    }
}
